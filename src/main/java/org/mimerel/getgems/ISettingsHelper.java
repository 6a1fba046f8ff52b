package org.mimerel.getgems;

/**
 * Lets the shared code query the display preference through isBitsDisplay.
 */
public interface ISettingsHelper {
    /**
     * Returns true if we should display bits mode
     *
     * @return true if bits
     */
    boolean isBitsDisplay();
}
