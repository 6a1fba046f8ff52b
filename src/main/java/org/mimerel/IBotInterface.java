/*
 * Registers a bot reply listener, removes it, and builds an authentication string from a MAC
 * address.
 */
package org.mimerel;

public interface IBotInterface {

    interface OnBotReplyListener {
        void onBotReply(String message, boolean success);
    }

    void register(OnBotReplyListener listener);
    void unregister();

    String createAuthenticateString(String macAddress);
}
