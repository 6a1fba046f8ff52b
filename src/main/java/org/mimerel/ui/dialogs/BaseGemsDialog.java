/*
 * Template for MaterialDialog-based dialogs. Subclasses supply the content view through
 * createView, may adjust the builder through initBuilder(builder), and may react to closing
 * through onDialogDismiss. build assembles a builder from DialogHelper's general builder, wires
 * button and dismiss callbacks to an optional PositiveClickListener, and stores the result in
 * mDialog; show calls build and then displays the dialog. The callbacks read the listener field
 * when they fire, so setListener can be called any time before a button is pressed.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract  class BaseGemsDialog {

    protected final Context mContext;
    protected MaterialDialog mDialog;

    private final int mPositiveTextId;
    private final int mNegativeTextId;

    private MaterialDialog.Builder builder;
    private PositiveClickListener listener;

    public BaseGemsDialog(Context context, int positiveTextId, int negativeTextId) {
        mContext = context;
        mPositiveTextId = positiveTextId;
        mNegativeTextId = negativeTextId;
    }

    public static abstract class PositiveClickListener {
        /**
         * All three methods are empty, so a listener overrides only the events it needs.
         */
        public void onPositive() {};
        public void onNegative() {};
        public void onDismiss() {};
    }

    protected abstract View createView(Context context);

    private void initBuilder() {
        builder = DialogHelper.getInstance()
                .createGeneralBuilder(mContext);

        // createView runs on each build, so every build gets a new content view.
        builder.customView(createView(mContext), false);

        // The subclass hook runs before the button texts are applied, so a positive or negative
        // text it sets is replaced whenever the matching id is non-zero.
        initBuilder(builder);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (listener != null) {
                    listener.onPositive();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });

        // An id of 0 means no button of that kind is added.
        if (mPositiveTextId != 0) {
            builder.positiveText(mPositiveTextId);
        }

        if (mNegativeTextId != 0) {
            builder.negativeText(mNegativeTextId);
        }

        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener !=  null) {
                    listener.onDismiss();
                }

                // The external listener is told about the dismissal first, then the subclass hook
                // runs.
                onDialogDismiss();
            }
        });
    }

    protected void onDialogDismiss() { }

    protected void initBuilder(MaterialDialog.Builder builder) { }

    public BaseGemsDialog setListener(PositiveClickListener listener) {
        this.listener = listener;
        return this;
    }

    public MaterialDialog build() {
        initBuilder();
        // Each build replaces mDialog, so dismiss acts only on the most recently built dialog.
        mDialog = builder.build();
        return mDialog;
    }

    public MaterialDialog show() {
        build().show();
        return mDialog;
    }

    public void dismiss() {
        // Does nothing if build has not run yet.
        if (mDialog != null) mDialog.dismiss();
    }
}
