package org.galrotor.interfaces;

/**
 * Switches the keyboard between numeric and alpha views and sets its output.
 */
public interface KeyboardDelegate {

    /**
     * Sets the text shown as the keyboard output
     */
    void setOutputText(String output);

    /**
     * Shows the numeric keyboard view
     */
    void showNumericKeyboard();

    /**
     * Shows the alpha keyboard view
     */
    void showAlphaKeyboard();
}
