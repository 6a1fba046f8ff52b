/*
 * Sends plain text through the custom share chooser after logging the click and tracking the given
 * analytics event; the text defaults to the general invite string.
 */
package org.mimerel.util;

import android.app.Activity;
import android.content.Intent;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.getgems.R;

public class ShareUtil {
    private static final String TAG = ShareUtil.class.getSimpleName();

    public static void contactShare(Activity activity, final ShareEvent shareEvent) {
        contactShare(activity, ReferralLinkUseCases.getInviteGeneralString(activity), shareEvent);
    }

    public static void contactShare(Activity activity, String body, final ShareEvent shareEvent) {
        Logger.info(TAG, "ON Contacts Button Click");
        Analytics.track(shareEvent);
        // Exceptions raised while building or starting the chooser are logged and not rethrown.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, body);
            ShareIntentHelper.getInstance(activity).openIntent(i, activity.getString(R.string.ShareAnInviteText));
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }
}
