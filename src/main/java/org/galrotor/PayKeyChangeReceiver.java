/*
 * Turns input-method-changed broadcasts into analytics events. If the SDK reports its input method
 * as current, it sends "switched_to_paykey". If the previously stored input method was this app's
 * package and the current one differs, it sends "switched_from_paykey". It then stores the current
 * input method package as the last selected one, so the next broadcast compares against it.
 */
package org.galrotor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import org.mimerel.util.SharedPrefUtil;

/**
 * This Class is receiving notification when the user select new keyboard.
 */
public class PayKeyChangeReceiver extends BroadcastReceiver {
    private final IAnalyticsEventTracker mAnalytics;

    public PayKeyChangeReceiver(IAnalyticsEventTracker analytics) {
        mAnalytics = analytics;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A broadcast with a null action would throw here.
        if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
            Event e = null;
            PayKeySDK sdk = PayKeySDK.getInstance();
            // Without an SDK instance nothing is tracked or stored.
            if (sdk != null) {
                String lastLocale = SharedPrefUtil.readString(context,
                        "pklib-shared", "last-opened-locale", "unknown");
                String lastIme = SharedPrefUtil.readString(context,
                        "pklib-shared", "last-selected-ime", null);
                String currentIme = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                if (!TextUtils.isEmpty(currentIme)) {
                    // The setting holds a flattened component name, package/class; keeping the
                    // package lets it be compared with getPackageName.
                    currentIme = currentIme.split("/")[0];
                }

                if (sdk.isInputMethodCurrent()) {
                    e = new Event("switched_to_paykey")
                            .putAttribute("locale", lastLocale)
                            .putAttribute("keyboard", lastIme);
                } else if (context.getPackageName().equals(lastIme) && !lastIme.equals(currentIme)) {
                    e = new Event("switched_from_paykey")
                            .putAttribute("locale", lastLocale)
                            .putAttribute("keyboard", currentIme);
                }

                if (e != null) {
                    mAnalytics.onEvent(e);
                }

                SharedPrefUtil.saveString(context, "pklib-shared",
                        "last-selected-ime", currentIme);
            }
        }
    }
}
