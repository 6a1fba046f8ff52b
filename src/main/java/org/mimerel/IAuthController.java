/*
 * Defines authentication control: callers register AuthenticationCallback listeners, start
 * authenticate or firstAuthenticate, and then receive progress updates, the bot exchange steps,
 * and finally either a success Data or a failure error and code.
 */
package org.mimerel;

import android.os.Bundle;

import java.io.Serializable;

public interface IAuthController {

    void removeAuthenticationCallback(AuthenticationCallback callback);

    void firstAuthenticate();

    void authenticate();

    void addAuthenticationCallback(AuthenticationCallback callback);

    interface AuthenticationCallback {
        void onSuccess(Data data);
        void onFailure(String error,String code);
        void inProgress(String status);
        void onBotRequestSent();
        void onBotChallengeReceived();
    }

    /**
     * Serializable so it can be passed between components; os defaults to android and
     * walletAddress to an empty string, while the other strings start as null.
     */
    class Data implements Serializable {
        public String deviceAuth;
        public String os = "android";
        public String phoneNumber;
        public String walletAddress = "";
        public String gemsUserId;
        public String jwt;
        public String appVersion;
        public boolean isNewUser;
        public boolean firstAuthentication;
        public String telegramUsername;

        @Override
        public String toString() {
            return "Data{, deviceAuth='" + deviceAuth + "', phoneNumber='" + phoneNumber +
                    "', walletAddress='" + walletAddress + "', gemsUserId='" +
                    gemsUserId + "', telegramUsername" + telegramUsername + "}";
        }

        /**
         * Copies only four fields into the Bundle; jwt, gemsUserId, os, appVersion and both flags
         * are left out, so a receiver must get those elsewhere.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("deviceAuth", deviceAuth);
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("walletAddress", walletAddress);
            bundle.putString("telegramUsername", telegramUsername);
            return bundle;
        }
    }

}
