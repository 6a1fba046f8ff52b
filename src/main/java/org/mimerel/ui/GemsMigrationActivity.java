/*
 * A migration screen with two actions and a summary text whose HTML links can be tapped. Proceed
 * asks for a yes/no confirmation, then logs out locally and sends a request to reset the account's
 * authorizations, re-registering for push when that request returns. Show-passphrase decrypts the
 * BTC passphrase through the PIN flow and opens the recovery screen with it. Unlike the other
 * fragments here, createView inflates a new view on every call.
 */
package org.mimerel.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.interfaces.IPassphraseDecoder;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.GemsAdapterUtil;
import org.telegram.android.LocaleController;
import org.telegram.android.MessagesController;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.R;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsMigrationActivity extends BaseFragment {
    @Override
    public View createView(final Context context) {

        actionBar.setTitle(LocaleController.getString("GemsMigrationTitle", R.string.GemsMigrationTitle));

        fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_migration_layout, null);


        Button proceedButton = (Button) fragmentView.findViewById(R.id.proceedTextView);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needShowGeneralYesNoAlert(

                        LocaleController.getString("LogOut", R.string.LogOut),
                        LocaleController.getString("GemsAreYouSureProceedMigration", R.string.GemsAreYouSureProceedMigration),
                        new DialogClickListener() {
                            @Override
                            public void onPositive() {
                                // The local logout runs first, and the reset request is sent
                                // afterwards from terminateAllSessions.
                                GetGems.logout(true);
                                terminateAllSessions();
                            }
                        }
                );
            }
        });

        Button showPassphraseButton = (Button) fragmentView.findViewById(R.id.showPassphraseTextView);
        showPassphraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user is looked up by the client user id and converted before
                // decryption. Progress is shown while the PIN is verified and hidden on both
                // outcomes.
                TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
                GetGems.getPassphraseDecoder().decryptPassphraseUsingPin(GemsAdapterUtil.convert(user), Wallet.btc(), getParentActivity(), new IPassphraseDecoder.DecryptPassphraseUsingPinCallback() {

                            @Override
                            public void onVerifyingPin() {
                                needShowProgress();
                            }

                            @Override
                            public void onDecryptSuccess(String passphrase, byte[] seed, String encryptionKey, String pin) {
                                needHideProgress();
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
        });

        TextView textView= (TextView) fragmentView.findViewById(R.id.summaryTextView);
        // LinkMovementMethod lets the links produced from the HTML below respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the markup in the string resource into spans, with anchors becoming
        // clickable URL spans.
        Spanned spanned = Html.fromHtml(LocaleController.getString("GemsMigrationText", R.string.GemsMigrationText));
        textView.setText(spanned);


        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Sends TL_auth_resetAuthorizations through the connections manager and does the push
     * re-registration in the reply delegate.
     */
    private void terminateAllSessions() {

        TLRPC.TL_auth_resetAuthorizations req = new TLRPC.TL_auth_resetAuthorizations();

        // The delegate reads neither response nor error, so the same push steps run whatever the
        // server answers.
        ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {

                // Both registration flags are cleared and saved before registerForPush is called
                // again with the stored push string, and the push connection is then set up again.
                UserConfig.registeredForPush = false;
                UserConfig.registeredForInternalPush = false;
                UserConfig.saveConfig(false);

                MessagesController.getInstance().registerForPush(UserConfig.pushString);
                ConnectionsManager.getInstance().initPushConnection();
            }
        });
    }
}
