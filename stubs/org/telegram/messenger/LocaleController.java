// Stand-in for the host messenger app: texts from the app's string resources.
package org.telegram.messenger;

import android.content.Context;
import android.icu.text.PluralRules;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleController {

    public static boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return ApplicationLoader.applicationContext.getString(res, args);
    }

    /** The string resource key_one, key_other ... for the count's plural form, formatted with it. */
    public static String formatPluralString(String key, int count) {
        Context context = ApplicationLoader.applicationContext;
        String form = PluralRules.forLocale(Locale.getDefault()).select(count);
        int res = context.getResources().getIdentifier(key + "_" + form, "string", context.getPackageName());
        if (res == 0) {
            res = context.getResources().getIdentifier(key + "_other", "string", context.getPackageName());
        }
        return context.getString(res, count);
    }
}
