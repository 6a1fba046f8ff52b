/*
 * Builds the text of a send message from a currency code and an amount string.
 */
package org.mimerel;

public interface IServiceMessenger {
    String generateSendString(String currencyCode, String amount);
}
