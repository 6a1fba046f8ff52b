/*
 * Builds Facebook-related actions. One shares a referral link through ShareUtil. The other returns
 * an intent that opens the app's Facebook page in the Facebook app when it is installed, or on the
 * web otherwise.
 */
package org.mimerel.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.getgems.R;

public class FacebookHelper {
    private static final String TAG = FacebookHelper.class.getSimpleName();

    private static FacebookHelper instance = null;
    /**
     * Lazy singleton created under a class lock; the instance keeps no state.
     */
    public static FacebookHelper getInstance() {
        FacebookHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (FacebookHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FacebookHelper();
                }
            }
        }
        return localInstance;
    }

    /**
     * Share the referral url to facebook
     * @param activity current activity
     * @param analyticsEvent event triggered to be tracked
     */
    public void postToFacebook(Activity activity, ShareEvent analyticsEvent) {
        // The share text is the localized prefix, a space, then the referral URL.
        String referralUrl = activity.getString(R.string.GemsFacebookShareText) + " " + ReferralLinkUseCases.getFacebookReferralUrl(activity);
        ShareUtil.contactShare(activity, referralUrl, analyticsEvent);
    }

    public static Intent openGetGemsPage(Activity activity) {
        Intent intent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, and the catch below
            // turns that into the web fallback.
            PackageInfo info = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            //here we specify the ID of the page
            if (info != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + GemsConstants.FACEBOOK_PAGE_ID));
            } else {
                intent = openGetGemsPageHttp();
            }
        } catch (Exception e) {
            intent = openGetGemsPageHttp();
        }
        return intent;
    }

    /**
     * Web fallback; this URL addresses the page by name, not by FACEBOOK_PAGE_ID.
     */
    public static Intent openGetGemsPageHttp() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplewallet"));
    }

}
