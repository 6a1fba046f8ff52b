/*
 * Follows the same flow as TgChannel.open, but resolves a username to a user and opens a private
 * GemsChatActivity keyed by user_id. Progress shows first. Success pushes the chat screen on the
 * UI thread. Failure hides progress and shows a network error alert if the fragment still has an
 * activity.
 */
package org.mimerel.util;

import android.os.Bundle;

import org.mimerel.getgems.R;
import org.mimerel.ui.GemsChatActivity;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import rx.functions.Action1;

public class TgChat {

    public static void open(final BaseFragment fragment, final String name) {
        fragment.needShowProgress();
        TelegramUserUtil
            .getUnsolicitedUserObservable(name)
            .subscribe(new Action1<TLRPC.User>() {
                    @Override
                    public void call(final TLRPC.User user) {
                        fragment.needHideProgress();
                        final Bundle args = new Bundle();
                        // The user_id key opens a one-to-one chat, where TgChannel passes chat_id.
                        args.putInt("user_id", user.id);
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                fragment.presentFragment(new GemsChatActivity(args));
                            }
                        });
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override public void run() {
                                fragment.needHideProgress();
                                // No alert is shown once the fragment has lost its activity.
                                if (fragment.getParentActivity() == null) {
                                    return;
                                }
                                fragment.needShowErrorAlert(fragment.getParentActivity().getString(R.string.GeneralNetworkError));
                            }
                        });
                    }
                });
    }

}
