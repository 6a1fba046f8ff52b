/*
 * Base for dialogs shown until a subclass marks them shown. The preference key is built from the
 * given class's simple name. show calls innerShow only while that key is absent, and returns null
 * otherwise. Nothing here calls shown; subclasses must call it.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import org.mimerel.util.SharedPrefUtil;

public abstract class RuleOneTimeDialog extends BaseRulesDialog {

    private final String mKey;

    public RuleOneTimeDialog(Class clz) {
        super(clz);
        mKey = "one_time_" + clz.getSimpleName();
    }

    @Override
    public MaterialDialog show(Context context) {
        return needToShow(context) ? innerShow(context) : null;
    }

    public void shown(final Context context) {
        // Only the presence of the key is checked, so the stored false value is never read.
        SharedPrefUtil.saveBoolean(context, "gem-shared", mKey, false);
    }

    protected boolean needToShow(final Context context) {
        return !SharedPrefUtil.has(context, "gem-shared", mKey);
    }

    protected abstract MaterialDialog innerShow(Context context);
}
