/*
 * View contract for a gift card details screen that adds a success dialog to the shared presenter
 * view calls.
 */
package org.mimerel.presentation.interfaces;

import android.content.Context;

public interface IGiftCardDetailsPresenterView extends IPresenterView {
    Context getContext();
    void showSuccessDialog();
}
