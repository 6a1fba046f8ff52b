/*
 * Holds one user's profile as loaded from Telegram, plus a Gems user id and an mDEviceAuht value
 * that are set separately through setters. The fields are public and can also be read through the
 * getters.
 */
package org.mimerel.getgems.objectAdapters;

import android.text.TextUtils;

public class UserObject {

    private String mGemsUserId;
    private String mDEviceAuht;

    public int mTelegramId;
    public String mUsername;
    public String mFirstName;
    public String mLastName;
    public String mPhone;
    public long mAccessHash;

    /**
     * Builds a user known only by Gems id. The Telegram id and access hash become -1, and the
     * username, name and phone fields become empty strings.
     */
    public UserObject(String gemsUserId) {
        this(-1, "", "", "", "", -1);

        setGemsUserId(gemsUserId);
    }

    public UserObject(int aTelegramId, String aUsername, String aFirstName, String aLastName, String aPhone, long aAccessHash) {
        
        mTelegramId = aTelegramId;
        mUsername   = aUsername;
        mFirstName  = aFirstName;
        mLastName   = aLastName;
        mPhone      = aPhone;
        mAccessHash = aAccessHash;
    }

    /**
     * Appends the first name and then the last name with no separator, skipping null or empty
     * parts. For example, first "Ann" and last null gives "Ann", and both empty gives "".
     */
    public String getFullname() {

        String fullName = "";
        if (!TextUtils.isEmpty(mFirstName))
            fullName += mFirstName;
        if (!TextUtils.isEmpty(mLastName))
            fullName += mLastName;

        return fullName;
    }

    public String getGemsUserId() {
        return mGemsUserId;
    }

    public int getTelegramId() {
        return mTelegramId;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setGemsUserId(String aGemsUserId) {
        this.mGemsUserId = aGemsUserId;
    }

    /**
     * Lists every field except mDEviceAuht.
     */
    @Override
    public String toString() {
        return "UserObject{" +
                "mGemsUserId='" + mGemsUserId + '\'' +
                ", mTelegramId=" + mTelegramId +
                ", mUsername='" + mUsername + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mAccessHash=" + mAccessHash +
                '}';
    }

    /**
     * Neither constructor sets this value, so it stays null until this setter is called.
     */
    public void setDEviceAuht(String aDEviceAuht) {
        this.mDEviceAuht = aDEviceAuht;
    }

    public String getDEviceAuht() {
        return mDEviceAuht;
    }

}
