/*
 * Declares one operation that builds an outgoing string from a message and a shared secret.
 */
package org.mimerel.interfaces;

public interface IServiceMessenger {
    String generateSendString(String message, String commonSecret);
}
