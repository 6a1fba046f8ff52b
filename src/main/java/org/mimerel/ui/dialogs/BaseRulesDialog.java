/*
 * Base for dialogs that report a positive or negative choice to one optional DialogClickListener.
 * Subclasses implement show and call the notify methods, which do nothing while no listener is
 * set.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseRulesDialog {

    private final Class mClazz;

    private DialogClickListener mDialogClickListener;

    public BaseRulesDialog(Class clz) {
        mClazz = clz;
    }

    public abstract MaterialDialog show(Context context);

    /**
     * Returns this, so the listener can be set in a chain before show.
     */
    public BaseRulesDialog setDialogClickListener(DialogClickListener dialogClickListener) {
        mDialogClickListener = dialogClickListener;
        return this;
    }

    /**
     * Notify external listener
     */
    protected void notifyPositiveClick() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onPositiveClick();
        }
    }

    /**
     * Notify external listener
     */
    protected void notifyNegativeClick() {
        if (mDialogClickListener != null) {
            mDialogClickListener.onNegativeClick();
        }
    }

    /**
     * The empty default methods let a listener override just one of the two callbacks.
     */
    public static abstract class DialogClickListener {
        public void onPositiveClick() {}
        public void onNegativeClick() {}
    }

}
