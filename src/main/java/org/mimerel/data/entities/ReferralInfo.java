/*
 * Holds a referral's user id, username and registration timestamp exactly as passed in; only the
 * id and username have getters.
 */
package org.mimerel.data.entities;

public class ReferralInfo{
    private String mTelegramUserId = null;
    private String mTelegramUsername = null;
    private String mRegistrationTimestamp = null;

    public ReferralInfo(String telegramUserId, String telegramUsername, String registrationTimestamp) {
        this.mTelegramUserId = telegramUserId;
        this.mTelegramUsername = telegramUsername;
        this.mRegistrationTimestamp = registrationTimestamp;
    }

    public String getTelegramUserId() {
        return mTelegramUserId;
    }

    public String getTelegramUsername() {
        return mTelegramUsername;
    }
}
