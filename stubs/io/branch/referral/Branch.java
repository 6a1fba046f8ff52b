// Stand-in for Branch deep links (io.branch.referral), offline: sessions start at once with empty
// referring parameters and no error; the identity is kept in memory.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {
    private static Branch sInstance;
    private String mIdentity;

    private Branch() {
    }

    public static synchronized Branch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    /** The instance made by an earlier getInstance(Context), or null. */
    public static synchronized Branch getInstance() {
        return sInstance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        if (callback != null) {
            callback.onInitFinished(new JSONObject(), null);
        }
        return true;
    }

    public void closeSession() {
    }

    public synchronized void setIdentity(String identity) {
        mIdentity = identity;
    }

    public synchronized void logout() {
        mIdentity = null;
    }

    /** The install's first referring parameters: none offline, so an empty object. */
    public JSONObject getFirstReferringParams() {
        return new JSONObject();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
