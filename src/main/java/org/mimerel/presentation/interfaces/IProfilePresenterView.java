/*
 * View contract for a profile screen that adds a notice of a successful invite.
 */
package org.mimerel.presentation.interfaces;

import android.content.Context;

public interface IProfilePresenterView extends IPresenterView {
    Context getContext();
    void showInviteSuccess();
}
