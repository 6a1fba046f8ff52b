/*
 * Holds one contact's names, photo source, phone number and a Bundle of extra values. Every name
 * passes through capsFirst, so stored names are trimmed and each word starts upper case. Equality
 * and hashing use only the display name, which is the full name, and the short phone number. Two
 * Users that differ only in photo or extras are therefore equal.
 */
package org.galrotor.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.galrotor.interfaces.IUser;

/**
 * Represents single contact
 */

public class User implements IUser {

    private String mFullName;
    private String mFirstName;
    private String mLastName;
    private String mThumbnailPhotoUri;
    private int mThumbnailResourceId;
    private PhoneNumber mPhoneNumber;
    /**
     * Free-form extras set by the putExtra methods; the type to read a key back with depends on
     * which overload stored it.
     */
    private Bundle mAdditionalDataBundle = new Bundle();

    public User(String fullName,
                String firstName,
                String lastname) {
        this(fullName, firstName, lastname, null, null);
    }

    public User() {
    }

    User(String fullName,
         String firstName,
         String lastname,
         String thumbnailPhotoUri,
         PhoneNumber phoneNumbers) {
        setFullName(fullName);
        setFirstName(firstName);
        setLastName(lastname);
        mThumbnailPhotoUri = thumbnailPhotoUri;
        // A null number leaves the field unset; getPhoneNumber then returns null, while
        // getSubtitle requires a number to be set.
        if(phoneNumbers != null) {
            mPhoneNumber = phoneNumbers;
        }
    }

    public User(String fullName,
                String firstName,
                String lastname,
                PhoneNumber phoneNumber) {
        this(fullName, firstName, lastname, null, phoneNumber);
    }

    @Override
    public String getDisplayName() {
        return mFullName;
    }

    @Override
    public String getSubtitle() {
        // Builds "<type> +<formatted short number>" using the platform PhoneNumberUtils
        // formatting.
        return String.format("%s +%s", mPhoneNumber.getType(), PhoneNumberUtils.formatNumber(mPhoneNumber.getShortPhone()));
    }

    @Override
    public Uri getThumbnailPhotoUri() {
        return mThumbnailPhotoUri == null ? null : Uri.parse(mThumbnailPhotoUri);
    }

    public String getPhoneNumber() {
        return mPhoneNumber == null ? null : mPhoneNumber.getShortPhone();
    }

    void setFullName(String fullName) {
        mFullName = capsFirst(fullName);
    }

    void setFirstName(String firstName) {
        mFirstName = capsFirst(firstName);
    }

    void setLastName(String lastName) {
        mLastName = capsFirst(lastName);
    }

    void setThumbnailPhotoUri(String thumbnailPhotoUri) {
        this.mThumbnailPhotoUri = thumbnailPhotoUri;
    }

    @Override
    public String toString() {
        return "User{" +
                "mFullName='" + mFullName + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mThumbnailPhotoUri='" + mThumbnailPhotoUri + '\'' +
                ", mThumbnailResourceId=" + mThumbnailResourceId +
                ", mPhoneNumber=" + mPhoneNumber +
                ", mAdditionalDataBundle=" + mAdditionalDataBundle +
                '}';
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public Bundle getAdditionalDataBundle() {
        return mAdditionalDataBundle;
    }

    public int getThumbnailResourceId() {
        return mThumbnailResourceId;
    }

    public void setThumbnailResourceId(int mThumbnailResourceId) {
        this.mThumbnailResourceId = mThumbnailResourceId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        // result starts true and is only ever cleared, so both checks below must pass for
        // equality; a null display name or number matches only null.
        if (this == o) result = true;
        else if (o == null || getClass() != o.getClass()) result = false;
        else {
            User user = (User) o;
            if (getDisplayName() != null) {
                if (!getDisplayName().equals(user.getDisplayName())) result = false;
            } else if (user.getDisplayName() != null) result = false;

            if (getPhoneNumber() != null) {
                if (!getPhoneNumber().equals(user.getPhoneNumber())) result = false;
            } else if (user.getPhoneNumber() != null) result = false;
        }
        return result;
    }

    /**
     * Returns the first letter of each word capitalized in the given name string
     */
    private static String capsFirst(String text) {
        // Null or empty input returns null. Example: "  john  smith " is trimmed to "john  smith",
        // and splitting gives "john", "", "smith". The empty piece is skipped, giving "John
        // Smith". Only the first letter of each word changes, so "mcDONALD" becomes "McDONALD".
        String result = null;
        if( !TextUtils.isEmpty(text) ) {
            String trimmed = text.trim();
            try {
                String s[] = trimmed.split(" ");
                StringBuilder ret = new StringBuilder();
                for(int i = 0; i < s.length; i++)
                {
                    if(!TextUtils.isEmpty(s[i]) && !TextUtils.isEmpty(s[i].trim())) {
                        ret.append(Character.toUpperCase(s[i].charAt(0)));
                        ret.append(s[i].substring(1));
                        if(i < s.length - 1) ret.append(' ');
                    }
                }
                result = ret.toString();
            } catch (Exception e) {
                // Any failure while splitting is rethrown unchecked, with the trimmed name in the
                // message.
                throw new RuntimeException(String.format("Unknown user name format '%s'", trimmed));
            }
        }
        return result;
    }

    public void putExtraBoolean(String key, boolean value) {
        mAdditionalDataBundle.putBoolean(key, value);
    }

    public void putExtraString(String key, String value) {
        mAdditionalDataBundle.putString(key, value);
    }

    /**
     * Despite the name, this stores a double under the key, so it must be read back as a double.
     */
    public void putExtraString(String key, Double value) {
        mAdditionalDataBundle.putDouble(key, value);
    }

    public void putExtraLong(String key, Long value) {
        // Unboxes the value, so a null value throws NullPointerException.
        mAdditionalDataBundle.putLong(key, value.longValue());
    }

    public void putExtraLong(String key, Integer value) {
        // Stores an int, not a long, so the value must be read back as an int.
        mAdditionalDataBundle.putInt(key, value);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals with the usual multiply-by-31 mix, so equal Users get
        // equal hash codes.
        int result = getDisplayName() != null ? getDisplayName().hashCode() : 0;
        result = 31 * result + (getPhoneNumber() != null ? getPhoneNumber().hashCode() : 0);
        return result;
    }
}
