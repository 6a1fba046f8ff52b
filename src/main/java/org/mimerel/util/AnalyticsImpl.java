/*
 * Implements the analytics delegate. At construction it starts Crashlytics and Answers through
 * Fabric and, outside debug builds, also obtains Firebase Analytics. Each tracked event is logged
 * at debug level. When Firebase is active and the current app user has a non-empty gems user id,
 * user identity properties are set before the event is sent, including the first non-loopback IPv4
 * address. Flush, alias and logout only write debug log lines.
 */
package org.mimerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.util.adapters.UserObject;

public class AnalyticsImpl implements Analytics.Delegate {

    /**
     * Uses the simple name of Analytics, so log lines appear under "Analytics" rather than
     * "AnalyticsImpl".
     */
    public static final String TAG = Analytics.class.getSimpleName();

    /**
     * Stays null in debug builds, which turns trackMixpanel into a no-op.
     */
    private FirebaseAnalytics mAnalytics;

    public AnalyticsImpl(Context context, boolean isDebug) {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .build();

        final Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(core)
                .build();

        final Answers answers = new Answers();

        final Fabric.Builder fabricBuilder = new Fabric.Builder(context).kits(crashlyticsKit, answers);

        // Fabric is initialised in every build, debug included; only Firebase is gated by isDebug.
        Fabric.with(fabricBuilder.build());

        if (!isDebug) {
            mAnalytics = FirebaseAnalytics.getInstance(context);
        }

    }

    @Override
    public void track(BaseEvent params) {

        // Null events are ignored without logging.
        if (params == null) {
            return;
        }

        String eventName = params.getName();

        Logger.debug(TAG, String.format("'%s' %s", eventName, params.getProperties().toString()));

        trackMixpanel(params);

    }


    /**
     * Despite its name, this sends to Firebase Analytics. User properties are re-sent on every
     * event, and ip() scans the network interfaces each time, so every call repeats that work.
     */
    private void trackMixpanel(BaseEvent params) {
        if (mAnalytics != null) {

            UserObject userData = TelegramUserUtil.getAppUser();

            if (userData != null) {
                String userId = userData.getGemsUserId();
                if (TextUtils.isEmpty(userId) == false) {
                    String userName = userData.getUsername();

                    // assign userId to user so future events also have userId associated
                    mAnalytics.setUserId(userId);

                    // register firebase user properties
                    mAnalytics.setUserProperty("FirstName", userData.getFullname());
                    // LastName is always blank because the full name goes into FirstName.
                    mAnalytics.setUserProperty("LastName", "");
                    mAnalytics.setUserProperty("Phone", userData.mPhone);
                    mAnalytics.setUserProperty("GemUsername", userName);
                    mAnalytics.setUserProperty("GemUserId", userId);
                    InetAddress inetAddress = ip();
                    if (inetAddress != null) {
                        mAnalytics.setUserProperty("ip", inetAddress.getHostAddress());
                    }
                }
            }

            // The event is still logged when no user or user id is available, just without any
            // user properties.
            mAnalytics.logEvent(params.getName(), params.getPropertiesBundle());
        }
    }


    @Override
    public void flush() {
        Logger.debug(TAG, "FLUSHED");
    }

    @Override
    public void alias(String idAlias) {

        Logger.debug(TAG, "alias user " + idAlias);
    }

    @Override
    public void logout() {
        Logger.debug(TAG, "LOGOUT");
    }

    /**
     * Returns the first IPv4 address of an interface that is up and not a loopback.
     */
    static InetAddress ip() {
        try {
            // Interfaces are visited in the order the platform reports them, and the first one
            // that qualifies wins.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if(!intf.isLoopback()&&intf.isUp()) {
                    for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) {
                        InetAddress inetAddress = interfaceAddress.getAddress();
                        // A 4-byte raw address means IPv4, so IPv6 addresses on the same interface
                        // are skipped.
                        if (inetAddress.getAddress().length==4) {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // no address available
        }
        // Reached when no interface qualifies or enumeration throws SocketException; the caller
        // then leaves out the ip property.
        return null;
    }
}
