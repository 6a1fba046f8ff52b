/*
 * PIN dialog contract: setDelegate returns the dialog so it can be chained before show, and the
 * delegate receives each entered PIN together with its input field.
 */
package org.mimerel.getgems;

import android.widget.EditText;

public interface IPinCodeDialog {
    interface PinDialogDelegate {
        void onPin(String pin, EditText v);
    }

    public IPinCodeDialog setDelegate(PinDialogDelegate delegate);

    public void stopProgress(boolean isSuccess);

    public void animateProgress();

    public void alertVerifyFailed();

    public void dismiss();

    public void show();
}
