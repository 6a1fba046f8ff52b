/*
 * A log-out screen that makes the user retype their recovery phrase before signing out. The done
 * button decrypts the stored BTC passphrase through the PIN flow and compares it with the typed
 * text, ignoring surrounding spaces and letter case. Only on a match does it call
 * GetGems.logout(true); otherwise it shows an error alert. Tapping the title opens a confirmation
 * dialog, then a second PIN decryption, and then shows the phrase on a recovery screen. createView
 * builds the view once and reuses it, and onResume depends on the field that createView sets.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.interfaces.IPassphraseDecoder;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.BaseGemsDialog;
import org.mimerel.ui.dialogs.DoNotShowPassphraseDialog;
import org.mimerel.util.GemsAdapterUtil;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.android.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsLogOutPassphraseActivity extends BaseFragment {

    private EditText passphraseField;

    /**
     * Menu item id registered in createView and matched again in the click handler to tell the
     * done button apart from the back action.
     */
    private final static int DONE_BUTTON = 1;

    /**
     * Passes an empty Bundle, and nothing in this class reads arguments from it.
     */
    public static GemsLogOutPassphraseActivity newInstance(){
        return new GemsLogOutPassphraseActivity(new Bundle());
    }

    public GemsLogOutPassphraseActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(final Context context) {

        // The first call builds the view. Later calls return the same view, first detaching it
        // from its old parent, because an Android view cannot be added to a second parent while it
        // still has one.
        if (fragmentView == null) {
            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);
            actionBar.setTitle(LocaleController.getString("LogOut", R.string.LogOut));
            ActionBarMenu menu = actionBar.createMenu();
            menu.addItemWithWidth(DONE_BUTTON, R.drawable.ic_done, AndroidUtilities.dp(56));
            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    // Id -1 is handled as the back action and simply closes the fragment.
                    if (id == -1) {
                        finishFragment();
                    } else if (id == DONE_BUTTON) {

                        // The decryption is reported through callbacks. onVerifyingPin shows the
                        // progress indicator, and both the success and the failure paths hide it
                        // before showing their result.
                        GetGems.getPassphraseDecoder().decryptPassphraseUsingPin(GemsAdapterUtil.getAppUser(), Wallet.btc(), getParentActivity(), new IPassphraseDecoder.DecryptPassphraseUsingPinCallback() {

                                    @Override
                                    public void onVerifyingPin() {
                                        needShowProgress();
                                    }

                                    @Override
                                    public void onDecryptSuccess(String passphrase, byte[] seed, String encryptionKey, String pin) {

                                        needHideProgress();

                                        // Both sides are trimmed and lower-cased before comparing.
                                        // For example, a stored "Apple Banana" matches a typed "
                                        // apple banana ", but "apple  banana" with two inner
                                        // spaces does not match.
                                        if (passphrase.trim().toLowerCase().equals(passphraseField.getText().toString().trim().toLowerCase())) {
                                            GetGems.logout(true);
                                        } else {
                                            needShowErrorAlert(LocaleController.getString("GemsPassphraseDidntMatch", org.mimerel.getgems.R.string.GemsPassphraseDidntMatch));
                                        }
                                    }

                                    @Override
                                    public void onDecryptFailure(String failureMessage) {
                                        needHideProgress();
                                        needShowErrorAlert(failureMessage);
                                    }
                                }
                        );
                    }
                }
            });

            fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_log_out_layout, null);

            TextView textViewTitle = (TextView) fragmentView.findViewById(R.id.textViewTitle);

            // The highlighted word is inserted into the full sentence by formatString. The
            // translated sentence must contain it so that indexOf finds where to start the spans.
            String segment = LocaleController.getString("GemsRecoveryPhrase", org.mimerel.getgems.R.string.GemsRecoveryPhrase);
            String fullText = LocaleController.formatString("GemsEnterRecoveryPhrase", org.mimerel.getgems.R.string.GemsEnterRecoveryPhrase, segment);
            Spannable wordSpan = new SpannableString(fullText);
            // Both spans cover the first occurrence of the segment. The span is exclusive at both
            // ends, so text inserted at either edge is not coloured or underlined.
            wordSpan.setSpan(new ForegroundColorSpan(0xffE77B7B), fullText.indexOf(segment), fullText.indexOf(segment) + segment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordSpan.setSpan(new UnderlineSpan(), fullText.indexOf(segment), fullText.indexOf(segment) + segment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textViewTitle.setText(wordSpan);

            // The listener is on the whole title view, not only on the highlighted word.
            textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The passphrase is decrypted only after the dialog's positive button is
                    // pressed. The user object here comes from the cached client user converted by
                    // GemsAdapterUtil, not from getAppUser as in the done-button path.
                    new DoNotShowPassphraseDialog(context).setListener(new BaseGemsDialog.PositiveClickListener() {
                        @Override
                        public void onPositive() {
                            TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
                            GetGems.getPassphraseDecoder().decryptPassphraseUsingPin(GemsAdapterUtil.convert(user), Wallet.btc(), getParentActivity(), new IPassphraseDecoder.DecryptPassphraseUsingPinCallback() {

                                        @Override
                                        public void onVerifyingPin() {
                                            needShowProgress();
                                        }

                                        @Override
                                        public void onDecryptSuccess(String passphrase, byte[] seed, String encryptionKey, String pin) {
                                            needHideProgress();
                                            // The decrypted plain-text passphrase is handed to the
                                            // next screen as its argument.
                                            presentFragment(GemsRecoveryPassphraseActivity.newInstance(passphrase));
                                        }

                                        @Override
                                        public void onDecryptFailure(String failureMessage) {
                                            needHideProgress();
                                            needShowErrorAlert(failureMessage);
                                        }
                                    }
                            );
                        }
                    }).show();
                }
            });


            // onResume dereferences this field, so createView must run before the fragment
            // resumes.
            passphraseField = (EditText) fragmentView.findViewById(R.id.editTextPassphrase);

            // Applied only when the inflated root is a ScrollView. Returning true consumes the
            // touch events that reach the scroll view's own listener.
            if (fragmentView instanceof ScrollView) {
                ((ScrollView) fragmentView).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    @Override
    public void onResume() {


        // Set focus
        passphraseField.requestFocus();

        // Focus and show keyboard
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Posted to run 100 ms later on the UI thread, so the keyboard is requested only
                // after requestFocus above has run.
                AndroidUtilities.showKeyboard(passphraseField);
            }
        }, 100);
    }
}
