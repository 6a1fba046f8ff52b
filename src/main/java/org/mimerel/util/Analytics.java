/*
 * Routes app analytics events through one static, replaceable delegate. Each public method either
 * forwards a call directly or builds a named BaseEvent with string, number or boolean properties
 * and passes it to track. When no delegate has been installed through setDelegate, every call is
 * silently dropped, so events raised before setup are lost rather than queued. The delegate field
 * is a plain static with no synchronization, so it should be set at startup before other threads
 * start tracking.
 */
package org.mimerel.util;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.util.Locale;

import org.mimerel.GetGemsLib;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.Currency;
import org.json.JSONObject;

public class Analytics {

    /**
     * Contract an analytics backend implements; Analytics only forwards to it and adds no
     * behaviour of its own.
     */
    public interface Delegate {
        void track(BaseEvent params);
        void flush();
        void logout();
        void alias(String id);
    }

    /**
     * Package-visible, so code in the same package can read or replace it directly without going
     * through setDelegate.
     */
    static Delegate sDelegate = null;

    public static void track(BaseEvent params) {
        if (sDelegate != null) {
            sDelegate.track(params);
        }
    }

    public static void flush() {
        if (sDelegate != null) {
            sDelegate.flush();
        }
    }

    public static void logout() {
        if (sDelegate != null) {
            sDelegate.logout();
        }
    }

    public static void alias(String id) {
        if (sDelegate != null) {
            sDelegate.alias(id);
        }
    }

    public static void setDelegate(Delegate delegate) {
        sDelegate = delegate;
    }

    /**
     * Throws if currency or its name is null. toUpperCase() uses Locale.ROOT, not the default locale.
     */
    @NonNull
    private static String getCurrencyString(Currency currency) {
        return currency.getName().toUpperCase(Locale.ROOT);
    }


    /**
     * The event carries the address and the upper-cased currency name; currency must be non-null
     * because getCurrencyString dereferences it.
     */
    public static void trackAddressCopied(String address, Currency currency) {
        track(new BaseEvent("address_copied")
                .put("address", address)
                .put("asset_type", getCurrencyString(currency)));
    }

    /**
     * Ignores all three arguments. It fires only when the stored "notify_gg_opened" flag is true,
     * then clears that flag, so the event is sent once each time the flag is set. It needs
     * GetGemsLib.sContext to be set.
     */
    public static void trackAppOpened(long btcBalance, long gemBalance, JSONObject params) {
        if (SharedPrefUtil.readBoolean(GetGemsLib.sContext, GemsConstants.GEM_SHARED, "notify_gg_opened", false)) {
            track(new BaseEvent("gg_after_login_opened"));
            SharedPrefUtil.saveBoolean(GetGemsLib.sContext, GemsConstants.GEM_SHARED, "notify_gg_opened", false);
        }
    }

    /**
     * requestedAmount is converted to double, so very large or very precise amounts lose
     * precision; a null amount or currency throws.
     */
    public static void trackChatSendMoneyEvent(BigDecimal requestedAmount, Currency currency,
                                               String chat_type, String source) {
        Analytics.track(new BaseEvent("chat_send_money")
                .put("value", requestedAmount.doubleValue())
                .put("currency", getCurrencyString(currency))
                .put("chat_type", chat_type)
                .put("source", source));

    }


    public static void trackViewIntro() {
        Analytics.track(new BaseEvent("view_intro"));
    }

    /**
     * The id is sent as a string, so 42 becomes "42".
     */
    public static void trackUnsolicitedMessage(int id) {
        Analytics.track(new BaseEvent("unsolicited_message")
                .put("telegram_id", String.valueOf(id)));
    }

    /**
     * Same shape as trackLogin apart from the event name; the version code is sent as a string.
     */
    public static void trackSingup(boolean success, int versionCode) {
        Analytics.track(new BaseEvent("user_signup")
                .put("success", success)
                .put("version", String.valueOf(versionCode)));
    }

    public static void trackLogin(boolean success, int versionCode) {
        Analytics.track(new BaseEvent("user_login")
                .put("success", success)
                .put("version", String.valueOf(versionCode)));
    }

    public static void trackChatViewed(String type, int chatId, String title) {
        Analytics.track(new BaseEvent("chat_viewed")
                .put("type", type)
                .put("id", String.valueOf(chatId))
                .put("name", title));
    }

    public static void trackGiftCardViewed(String slug) {
        Analytics.track(new BaseEvent("gift_card_details_viewed")
                .put("name", slug));
    }
}
