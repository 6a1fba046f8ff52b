/*
 * Mutable holder for a user's ids, names, phone, bot flag and access hash. The access hash is kept
 * as a string, and the name helpers skip empty parts.
 */
package org.mimerel.util.adapters;

import android.text.TextUtils;

public class UserObject {

    public int mTelegramId;

    public String mUsername;

    public String mFirstName;

    public String mLastName;

    public String mPhone;

    private String mGemsUserId;

    private boolean mIsBot;

    public String mAccessHash;

    public UserObject(String gemsUserId) {
        // A user known only by its gems id gets -1 as mTelegramId, empty names, username and
        // phone, and "-1" as its access hash.
        this(-1, "", "", "", "", -1);
        setGemsUserId(gemsUserId);
    }

    public UserObject(int telegramId, String username, String firstName, String lastName, String phone, long accessHash) {

        mTelegramId = telegramId;
        mUsername = username;
        mFirstName = firstName;
        mLastName = lastName;
        mPhone = phone;
        // The numeric hash is stored as its decimal string, so 123 becomes "123".
        mAccessHash = String.valueOf(accessHash);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. First and last name give "First Last", first
     * only gives "First", last only gives " Last" with a leading space, and neither gives an empty
     * string.
     */
    public String getFullname() {
        String fullName = "";

        if (!TextUtils.isEmpty(mFirstName)) {
            fullName = mFirstName;
        }
        if (!TextUtils.isEmpty(mLastName)) {
            fullName += " " + mLastName;
        }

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

    /**
     * Falls back to the last name when the first name is null or empty.
     */
    public String getFirstName() {
        return TextUtils.isEmpty(mFirstName) ? mLastName : mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setGemsUserId(String gemsUserId) {
        mGemsUserId = gemsUserId;
    }

    /**
     * Names First and Last, username user and id 42 give "First Last (user:42)".
     */
    @Override
    public String toString() {
        return String.format("%s (%s:%s)", getFullname(), getUsername(), getTelegramId());
    }

    public void setIsBot(boolean isBot) {
        mIsBot = isBot;
    }

    public boolean isBot() {
        return mIsBot;
    }

    public String getAccessHash() {
        return mAccessHash;
    }

    public void setTelegramId(int id) {
        mTelegramId = id;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setAccessHash(String accessHash) {
        mAccessHash = accessHash;
    }
}
