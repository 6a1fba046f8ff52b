/*
 * Builds PIN dialogs on top of MessagePinDialog, plus a plain MaterialDialog confirmation whose OK
 * button leads into PIN validation. Each PIN method sets up a PinConfig and attaches a callback
 * that reads the entered PIN. That callback either moves to the next step, dismisses, or shakes
 * the dialog, and then the dialog is built. setNewPinCode and showValidatePinCodeDialog show the
 * result through the fragment, while migrationPinCode and createBitcoinDisable return it for the
 * caller to show. The confirmation dialog chains into the validation dialog, so the caller's
 * onValidPin runs only after the PIN has matched the stored one.
 */
package org.mimerel.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.presentation.ui.dialogs.configurations.DialogConfiguration;
import org.mimerel.presentation.ui.dialogs.configurations.MessagePinConfig;
import org.mimerel.presentation.ui.dialogs.configurations.PinConfig;
import org.mimerel.ui.dialogs.pinCode.MessagePinDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class PincodeDialogUtil {
    private static final String TAG = PincodeDialogUtil.class.getSimpleName();

    /**
     * PIN entry takes two steps: the first PIN is stored and the hint switches to the confirm
     * text, and the second must equal it. Only a match reaches callback.onPinSelected and closes
     * the dialog.
     */
    public static void setNewPinCode(final BaseFragment baseFragment, final Callback callback) {
        final Context context = baseFragment.getParentActivity();
        PinConfig configuration = new MessagePinConfig(context, context.getString(R.string.SetNewPinCode)) {
            @Override
            public boolean dontHideKeyboard() {
                return true;
            }
        };
        final MessagePinDialog dialog = new MessagePinDialog(configuration);
        dialog.setNoMessage(true);

        // A one-element array lets the anonymous callback change the held first PIN; it starts
        // empty, and empty marks the first step.
        final String[] pincodes = new String[]{""};
        configuration.setCallback(new PinConfig.PinCallback() {
            @Override
            public void onPositiveClick() {
            }
            @Override
            public void onPin(PinConfig.PinData result) {
                // An empty stored PIN means step one, so an empty entry keeps the dialog in the
                // first step.
                if(TextUtils.isEmpty(pincodes[0])) {
                    pincodes[0] = result.getPin();
                    TextView textView = result.getView();
                    MessagePinConfig.setHint(context.getString(R.string.ConfirmNewPinCode),textView);
                }else {
                    // On a mismatch the first PIN is kept, so the user retries only the
                    // confirmation: entering 1234 then 1243 shakes the view, and a later 1234
                    // completes.
                    if(pincodes[0].equals(result.getPin())){
                        // The callback runs before dismiss, with the confirmed PIN.
                        if(callback != null)
                            callback.onPinSelected(result.getPin());
                        dialog.dismiss();
                    }else {
                        dialog.animateInvalidPin(result.getView());
                    }
                }
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        baseFragment.showDialog(dialog.build());
    }

    /**
     * Returns the dialog without showing it. It cannot be cancelled and has only an OK button, so
     * submitting a PIN is the way out. The PIN is passed on without being checked against
     * anything.
     */
    public static MaterialDialog migrationPinCode(Context context, boolean isRemove, final Callback callback) {

        PinConfig configuration = new MessagePinConfig(context, "Enter Your Pin") {
            @Override
            public boolean hasPositiveButton() {
                return true;
            }

            @Override
            public int getPositiveText() {
                return org.telegram.messenger.R.string.OK;
            }

            @Override
            public boolean hasNegativeButton() {
                return false;
            }

            @Override
            public boolean isCancelable() {
                return false;
            }

            // With auto-dismiss off, the dialog closes only through the explicit dismiss in
            // onPositiveClick.
            @Override
            public boolean isAutoDismiss() {
                return false;
            }

            // Paired with the DialogConfiguration.Callback below, whose onPositiveClick receives
            // the PinData instead of an onPin call.
            @Override
            public boolean returnPinOnPositiveClick() {
                return true;
            }

			@Override
			public boolean dontHideKeyboard() {
				return true;
			}
        };

        final MessagePinDialog dialog = new MessagePinDialog(configuration);
        dialog.setNoMessage(true);

        configuration.setCallback(new DialogConfiguration.Callback<PinConfig.PinData>() {
            @Override
            public void onPositiveClick(PinConfig.PinData result) {
                // Dismisses first, then hands over the PIN; a null callback just closes the
                // dialog.
                dialog.dismiss();
                if(callback != null)
                    callback.onPinSelected(result.getPin());
            }

            @Override
            public void onNegativeClick() {
            }
        });
        return dialog.build();
    }


    /**
     * Checks each entered PIN against SecuredPreference. A match calls onValidPin and closes; a
     * miss shakes the view and leaves the dialog open for another try. Cancel closes without
     * calling back.
     */
    public static void showValidatePinCodeDialog(final BaseFragment baseFragment, final ValidateCallback callback) {
        Context context = baseFragment.getParentActivity();

        PinConfig configuration = new MessagePinConfig(context) {
            @Override
            public boolean dontHideKeyboard() {
                return true;
            }
        };

        final MessagePinDialog dialog = new MessagePinDialog(configuration);
        configuration.setCallback(new PinConfig.PinCallback() {
            @Override
            public void onPositiveClick() {
            }
            @Override
            public void onPin(PinConfig.PinData result) {
                if(SecuredPreference.getInstance().isPinCodeMatch(result.getPin())){
                    if(callback != null)
                        callback.onValidPin();
                    dialog.dismiss();
                }else {
                    dialog.animateInvalidPin(result.getView());
                }
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        baseFragment.showDialog(dialog.build());
    }

    /**
     * The logout flag only picks the body text. OK opens the PIN validation dialog and forwards a
     * valid PIN to callback.onValidPin, the neutral button calls onShowPassphrase, and Cancel just
     * closes through auto-dismiss. The dialog is built but not shown.
     */
    public static Dialog createBitcoinDisable(final BaseFragment fragment, boolean logout, final BitcoinCallback callback) {
        final Context context = fragment.getParentActivity();

        return new MaterialDialog.Builder(context)
                .positiveText(org.telegram.messenger.R.string.OK)
                .negativeText(org.telegram.messenger.R.string.Cancel)
                .neutralText(R.string.DisableBitcoinShowPhraseButtonTitle)
                .title(R.string.DisableBitcoinTitle)
                .content(logout ? R.string.BitcoinLogoutDialogText : R.string.DisableBitcoinMessage)
                .autoDismiss(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        showValidatePinCodeDialog(fragment, new ValidateCallback() {
                            @Override
                            public void onValidPin() {
                                if(callback != null)
                                    callback.onValidPin();
                            }
                        });
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        if(callback != null)
                            callback.onShowPassphrase();
                    }
                })
                .build();
    }


    /**
     * Abstract with an empty default, so an anonymous subclass needs no body when it ignores the
     * PIN.
     */
    public static abstract class Callback {
        public void onPinSelected(String pin) {

        }
    }

    public interface BitcoinCallback {
        void onValidPin();
        void onShowPassphrase();

    }

    public interface ValidateCallback {
        void onValidPin();
    }
}
