/*
 * Describes a dialog's title and buttons for whatever code builds the dialog. Subclasses supply
 * the title view and the positive-click handling, and pass a result of type T to the registered
 * Callback.
 */
package org.mimerel.presentation.ui.dialogs.configurations;

import android.content.Context;
import android.widget.TextView;

public abstract class DialogConfiguration<T> {

    protected final Context mContext;

    /**
     * Empty by default, so subclasses can upper-case the title even when none was set.
     */
    protected String mTitle = "";

    protected Callback<T> mCallback;

    public DialogConfiguration(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setCallback(Callback<T> callback) {
        mCallback = callback;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    protected String getTitle() {
        return mTitle;
    }

    /**
     * By default there is no positive button, the negative button is shown, and the dialog
     * auto-dismisses and is cancelable; subclasses override these.
     */
    public boolean hasPositiveButton() {
        return false;
    }

    public int getPositiveText() {
        return 0;
    }

    public boolean hasNegativeButton() {
        return true;
    }

    public boolean isAutoDismiss() {
        return true;
    }

    public boolean isCancelable() {
        return true;
    }

    public abstract void onPositiveClick(TextView view);

    public abstract TextView getTitleView();

    public interface Callback<T> {
        void onPositiveClick(T result);

        void onNegativeClick();
    }

}
