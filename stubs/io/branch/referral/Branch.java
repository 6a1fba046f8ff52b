// Stand-in for Branch deep links (io.branch.referral), offline: sessions start at once with no error;
// the referring parameters are the query parameters of the link the activity was opened with (the
// links BranchShortLinkBuilder makes), the first ones kept as the install's; the identity is kept in memory.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class Branch {
    private static Branch sInstance;
    private String mIdentity;
    private JSONObject mFirstParams = new JSONObject();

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
        JSONObject params = new JSONObject();
        if (data != null && data.isHierarchical()) {
            try {
                for (String key : data.getQueryParameterNames()) {
                    params.put(key, data.getQueryParameter(key));
                }
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        synchronized (this) {
            if (mFirstParams.length() == 0) {
                mFirstParams = params;
            }
        }
        if (callback != null) {
            callback.onInitFinished(params, null);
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

    /** The install's first referring parameters (an empty object when no link opened the app). */
    public synchronized JSONObject getFirstReferringParams() {
        return mFirstParams;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
