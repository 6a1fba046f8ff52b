/*
 * Lazily created singleton with MaterialDialog helpers: a builder preset with the shared button
 * colour, simple OK and OK/Cancel alerts that pass MaterialDialog button callbacks on to
 * DialogInterface.OnClickListener, and an indeterminate progress dialog that cannot be cancelled.
 * The alert helpers build and show in one call and return nothing, so only needShowProgress hands
 * its dialog back to the caller. The alert helpers show nothing when the context or message is
 * null, and the progress helper shows nothing when the activity is null or finishing.
 */
package org.mimerel.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class DialogHelper {

    /**
     * Holds the single instance once getInstance has created it.
     */
    private static DialogHelper instance = null;

    public static DialogHelper getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and the second read inside the lock stops two threads that both saw null from each
        // creating an instance.
        DialogHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (DialogHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DialogHelper();
                }
            }
        }
        return localInstance;
    }

    /**
     * Sets only the three button colours; callers add the title, content and buttons.
     */
    public MaterialDialog.Builder createGeneralBuilder(Context context) {
        return new MaterialDialog.Builder(context)
                .positiveColor(0xffc55959)
                .negativeColor(0xffc55959)
                .neutralColor(0xffc55959);
    }

    public void needShowAlert(Context context, String message, final DialogInterface.OnClickListener onPositive) {
        // The alert is titled with the localised app name.
        showDialog(context, LocaleController.getString("AppName", R.string.AppName), message, onPositive);
    }

    public void showDialog(Context context, String title, String message, final DialogInterface.OnClickListener dialogClickListener) {
        // A null message or context shows nothing, and the listener is never called; a null title
        // is passed on to the builder as is.
        if (message == null || context == null) {
            return;
        }

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveColor(0xffc55959)
                .positiveText(LocaleController.getString("OK", R.string.OK))
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive(MaterialDialog dialog) {
                                  if (dialogClickListener != null) {
                                      // BUTTON_POSITIVE is passed as the which argument, so one
                                      // OnClickListener shared across dialogs can tell the buttons
                                      // apart.
                                      dialogClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                  }
                              }
                          }
                )
                .show();
    }

    public void showDialogOKCancel(Context context, String title, String message, final DialogInterface.OnClickListener okClickListener,
                                            final DialogInterface.OnClickListener cancelClickListener) {
        if (message == null || context == null) {
            return;
        }

        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveColor(0xffc55959)
                .negativeColor(0xffc55959)
                .positiveText(LocaleController.getString("OK", R.string.OK))
                .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                              @Override
                              public void onPositive(MaterialDialog dialog) {
                                  if (okClickListener != null) {
                                      okClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                  }
                              }

                              @Override
                              public void onNegative(MaterialDialog dialog) {
                                  if (cancelClickListener != null) {
                                      // BUTTON_NEGATIVE tells a shared listener that this call
                                      // came from Cancel.
                                      cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                  }
                              }
                          }
                )
                .show();
    }


    public MaterialDialog needShowProgress(Activity activity, String formattedDialogMessage, MaterialDialog dialog) {
        // A non-null dialog passed in is returned untouched, so callers can pass their current
        // progress dialog on each call without stacking new ones. A null or finishing activity
        // also returns the argument, which may be null.
        if (activity == null || activity.isFinishing() || dialog != null) {
            return dialog;
        }

        MaterialDialog progressDialog;

        // progress(true, 0) makes the dialog indeterminate, and the message is shown as its title.
        progressDialog = new MaterialDialog.Builder(activity)
                .title(formattedDialogMessage)
                .progress(true, 0)
                .build();

        // Neither outside touches nor the back button cancel it, so the caller must dismiss the
        // returned dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // The finishing check is repeated just before show; the dialog is returned even when it
        // was not shown.
        if (!activity.isFinishing()) {
            progressDialog.show();
        }

        return progressDialog;
    }
}
