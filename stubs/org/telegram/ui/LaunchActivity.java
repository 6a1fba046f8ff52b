// Stand-in for the host messenger app: the launcher activity. Its content is an ActionBarLayout
// holding the stack of screens; the activity passes its lifecycle, back presses and results on.
package org.telegram.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.ui.GemsInviteContactsActivity;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

public class LaunchActivity extends Activity {

    protected ActionBarLayout actionBarLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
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

    /**
     * Left for the start logic of the app.
     */
    public void showPromotionDialogs() {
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
