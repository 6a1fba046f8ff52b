/*
 * Callbacks through which a rate-the-app dialog reports the user's choices.
 */
package org.mimerel.presentation.ui.dialogs;

public interface RateAppDialogDelegate {
    void onRatingSelected(int rating);
    void onOpenAppStore();
    void onEmailSupport();
    void onDismiss();

}
