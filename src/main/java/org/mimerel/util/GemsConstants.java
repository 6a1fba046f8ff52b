/*
 * Shared string values used by other classes: SharedPreferences file names and keys, a broadcast
 * action name, a support address, a Facebook page ID and a bot name.
 */
package org.mimerel.util;

public class GemsConstants {
    /**
     * Preferences file that Analytics and KeepAliveUtil use for their flag and timestamp.
     */
    public static final String GEM_SHARED = "gem-shared";
    public static final String SPV_SHARED = "spv-shared";
    public static final String CONTACTS_SYNC_TIMESTAMP_KEY = "contacts-timestamp";
    public static final String GEM_TX_SYNC_TIMESTAMP_KEY = "timestamp";
    public static final String FIRST_AD_SYNC_UPDATE = "first-ad-sync-update";
    public static final String ACTION_BTC_SYNC_OPTION_CHANGED = "org.mimerel.getgems.bitcoin.sync_state";
    public static final String SUPPORT_EMAIL = "support@wallet.example";
    public static final String FACEBOOK_PAGE_ID = "FACEBOOK_PAGE_ID_PLACEHOLDER";
    public static final String APP_RATE_NO_DIALOG_KEY = "force-no-dialog";
    public static final String GEM_SHARED_APP_RATE = "gem-shared-app-rate";
    public static final String PRIME_DICE_BOT_NAME = "PrimeDiceBot";
}
