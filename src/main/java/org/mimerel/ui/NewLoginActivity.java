/*
 * Extends the login screen so that, when the login flow reports it can finish, the app's own
 * authentication runs through the shared auth controller. needFinishActivity shows progress, marks
 * next as pressed, registers an AuthCallback and only then starts firstAuthenticate. On success
 * the callback stores the username, opens the main screen, shows promotion dialogs and schedules a
 * dialog reload. On failure it flags a retry and shows the error. Every page shown and every auth
 * error is also reported to analytics.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.mimerel.GetGemsLib;
import org.mimerel.IAuthController;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.Analytics;
import org.mimerel.util.INextPressed;
import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginActivity;

public class NewLoginActivity extends LoginActivity {
    private static final String TAG  = NewLoginActivity.class.getSimpleName();
    @Override
    public void needFinishActivity(INextPressed nextPressed) {
        needShowProgress();
        authenticateUser(nextPressed);
    }

    /**
     * Holds the launch activity and the next-press flag for one authentication attempt. Its UI
     * work is posted with runOnUIThread, while state resets and analytics calls run directly on
     * the calling thread.
     */
    private final class AuthCallback implements IAuthController.AuthenticationCallback {

        private final INextPressed mINextPressed;
        private final LaunchActivity mActivity;

        public AuthCallback(LaunchActivity activity, INextPressed iNextPressed) {
            mINextPressed = iNextPressed;
            mActivity =  activity;
        }

        @Override
        public void inProgress(String message) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NewLoginActivity.this.needShowProgress();
                }
            });
        }

        @Override
        public void onSuccess(IAuthController.Data data) {
            // Login state is cleared and the registration success is reported before any UI update
            // is posted.
            NewLoginActivity.this.clearCurrentState();

            GetGems.getInstance().onRegistrationSuccess();

            Logger.info(TAG, "Auth Success");

            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NewLoginActivity.this.needHideProgress();

                    TLRPC.User currentUser = UserConfig.getCurrentUser();
                    // The username is saved only when a current user with a username exists, under
                    // key "telegram-username" in the "gem-shared" preferences.
                    if(currentUser != null && currentUser.username != null){
                        SharedPrefUtil.saveString(GetGemsLib.sContext, "gem-shared", "telegram-username", currentUser.username);
                    }
                    Bundle args = new Bundle();
                    // The main screen receives "from-login-view" set to true in its arguments.
                    args.putBoolean("from-login-view", true);
                    NewLoginActivity.this.presentFragment(GemMainActivity.newInstance(args), true, true);
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.mainUserInfoChanged);

                    mActivity.showPromotionDialogs();
                }
            });

            // The dialogs reload notification is posted 2000 ms later, after the main screen has
            // been presented.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.dialogsNeedReload);
                }
            }, TimeUnit.SECONDS.toMillis(2));
            // already_had_account is the negation of isNewUser. The same flag then chooses between
            // a signup event and a login event.
            Analytics.track(new BaseEvent("register_signed_up").put("already_had_account", !data.isNewUser));

            if (data.isNewUser) {
                Analytics.trackSingup(true, 519);
            } else {
                Analytics.trackLogin(true, 519);
            }
        }

        @Override
        public void onFailure(final String error, final String errorCode) {
            // The retry flag is set straight away on the callback's thread. The next-pressed flag
            // is reset on the UI thread along with hiding progress, so the user can press next
            // again.
            mINextPressed.setNeedToRetryAuth(true);

            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mINextPressed.setNextPressed(false);
                    NewLoginActivity.this.needHideProgress();
                    NewLoginActivity.this.needShowErrorAlert(error);
                    NewLoginActivity.this.trackAnalytics(errorCode);
                }
            });
        }

        @Override
        public void onBotChallengeReceived() {
            Analytics.track(new BaseEvent("register_bot_response_received"));
        }

        @Override
        public void onBotRequestSent() {
            Analytics.track(new BaseEvent("register_bot_request_sent"));
        }
    }

    private void authenticateUser(final INextPressed iNextPressed) {
        iNextPressed.setNextPressed(true);
        final IAuthController authController = GetGemsLib.getInstance().getAuthController();
        // A new callback is added on every call. The parent activity must be a LaunchActivity or
        // the cast throws ClassCastException.
        authController.addAuthenticationCallback(new AuthCallback((LaunchActivity) getParentActivity(), iNextPressed));
        authController.firstAuthenticate();
    }

    @Override
    public View createView(Context context) {
        View parent = super.createView(context);
        // Tracks the page shown first; setPage tracks each later page change.
        trackAnalytics(currentViewNum);
        return parent;
    }

    @Override
    public void setPage(int page, boolean animated, Bundle params, boolean back) {
        super.setPage(page, animated, params, back);
        trackAnalytics(page);
    }

    private void trackAnalytics(final int currentPage) {
        // Pages 0 to 4 each map to their own view event; any other page number tracks nothing.
        switch (currentPage) {
            case 0:
                Analytics.track(new BaseEvent("view_register_enter_phone"));
                break;
            case 1:
                Analytics.track(new BaseEvent("view_register_verify_phone"));
                break;
            case 2:
                Analytics.track(new BaseEvent("view_register_enter_displayname"));
                break;
            case 3:
                Analytics.track(new BaseEvent("view_register_password_view"));
                break;
            case 4:
                Analytics.track(new BaseEvent("view_register_recover_password_view"));
                break;
        }
    }

    /**
     * This String overload is chosen by argument type from onFailure and reports the auth error
     * code as "reason" on a "register-error" event.
     */
    private void trackAnalytics(final String reason) {
        Analytics.track(new BaseEvent("register-error")
                .put("reason", reason));
    }
}
