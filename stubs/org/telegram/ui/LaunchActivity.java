// Stand-in for the host messenger app: the launcher activity. Its content is an ActionBarLayout
// holding the stack of screens; the activity passes its lifecycle, back presses and results on.
// At start it shows the login screen, or the home screen when the user is registered, and the
// login screen again after a log out. The bitcoin-received notification's action opens the BTC wallet,
// a tapped notification of the add-on its message screen, whose "chat" answer opens that chat
// and whose "invite" answer opens invite friends.
package org.telegram.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.keyboard.KeyboardPromotionDialog;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.GemMainActivity;
import org.mimerel.ui.GemsChatActivity;
import org.mimerel.ui.GemsInviteContactsActivity;
import org.mimerel.ui.GemsWalletActivity;
import org.mimerel.ui.GemsNotifyMessageActivity;
import org.mimerel.ui.NewLoginActivity;
import org.mimerel.ui.dialogs.AdChannelsPromotionDialog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

public class LaunchActivity extends Activity implements NotificationCenter.NotificationCenterDelegate {

    private static final int NOTIFY_MESSAGE_REQUEST = 7001;

    protected ActionBarLayout actionBarLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        GetGems.getInstance().onActivityCreate();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.appDidLogout);
        showStartScreen();
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromIntent(intent);
    }

    /** The bitcoin-received notification's intent opens the BTC wallet; a tapped notice of the add-on its message screen. */
    private void openFromIntent(Intent intent) {
        if (intent != null && "org.mimerel.messenger.openwallet.btc".equals(intent.getAction()) && GemsUserConfig.isClientActivated()) {
            presentFragment(GemsWalletActivity.newInstance(GetGems.btc()));
        } else if (intent != null && "org.mimerel.messenger.push".equals(intent.getAction()) && intent.getStringExtra("type") != null) {
            startActivityForResult(GemsNotifyMessageActivity.createIntent(this, intent.getStringExtra("type"), intent.getExtras()),
                    NOTIFY_MESSAGE_REQUEST);
        }
    }

    private void showStartScreen() {
        if (GemsUserConfig.isClientActivated()) {
            presentFragment(GemMainActivity.newInstance(new Bundle()));
        } else {
            presentFragment(new NewLoginActivity());
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // The start screen goes on top first: removing the only screen would finish the activity.
        ArrayList<BaseFragment> signedOut = new ArrayList<>(actionBarLayout.fragmentsStack);
        showStartScreen();
        for (BaseFragment fragment : signedOut) {
            actionBarLayout.removeFragment(fragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GetGems.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetGems.getInstance().onActivityResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GetGems.getInstance().onActivityPause();
        actionBarLayout.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GetGems.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.appDidLogout);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOTIFY_MESSAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            String action = data.getStringExtra("action");
            if ("chat".equals(action)) {
                Bundle args = new Bundle();
                args.putInt("user_id", data.getIntExtra("telegram_id", 0));
                presentFragment(new GemsChatActivity(args));
                return;
            }
            if ("invite".equals(action)) {
                openInviteFriends(new ShareEvent().originNotification());
                return;
            }
        }
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        actionBarLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void presentFragment(BaseFragment fragment) {
        actionBarLayout.presentFragment(fragment, false, true);
    }

    public void openInviteFriends(ShareEvent shareEvent) {
        presentFragment(new GemsInviteContactsActivity(shareEvent));
    }

    /** After sign-in: the keyboard promotion, or else the ad channels promotion, when it may show. */
    public void showPromotionDialogs() {
        KeyboardPromotionDialog keyboardPromotion = new KeyboardPromotionDialog(this);
        if (keyboardPromotion.canShow()) {
            keyboardPromotion.show();
            return;
        }
        AdChannelsPromotionDialog channelsPromotion = new AdChannelsPromotionDialog(this);
        if (channelsPromotion.canShow()) {
            channelsPromotion.show();
        }
    }

    public void needShowProgress() {
        needHideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void needHideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void needShowErrorAlert(String message, BaseFragment.DialogClickListener listener) {
        BaseFragment.createAlert(this, LocaleController.getString("AppName", R.string.AppName), message, listener).show();
    }
}
