/*
 * Builds a send string from a recipient address and an amount.
 */
package org.mimerel.getgems;

public interface IServiceMessenger {
    public String generateSendString(String recipientAddr, String amount);
}
