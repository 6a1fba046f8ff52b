/*
 * PIN dialog whose uppercased title becomes the styled hint of the PIN input, with an optional
 * message line below it. The title and message are read when initBuilder builds the layout; a
 * later setMessage reaches the screen only through updateMessage, which subclasses call after
 * recomputing their text. The title-only constructor turns the message line off entirely.
 */
package org.mimerel.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.TypefaceSpan;

public class MessagePinCodeDialog extends PinCodeDialog {

    String mTitle;
    protected String mMessage;
    protected TextView mMessageTextView;
    /**
     * Set only by the title-only constructor; every other constructor leaves it false, so the
     * message view is added even when the message is null.
     */
    private boolean mNoMessage;

    public MessagePinCodeDialog(Context context, String title) {
        this(context, title, null);
        // The flag is set after delegating because this(...) must be the first statement in the
        // constructor.
        mNoMessage = true;
    }

    public MessagePinCodeDialog(Context context, String title, String message) {
        super(context);
        mMessage = message;
        mTitle = title;
        // Dialogs built with a title can be cancelled; the context-only constructor leaves the
        // base default.
        setCancelable(true);
    }

    /**
     * setTitle must be called before the layout is built, because createPinEditText uppercases the
     * title and would throw on null.
     */
    public MessagePinCodeDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * The new title affects only a layout built afterwards; it does not change an input that
     * already exists.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    protected void initBuilder(MaterialDialog.Builder builder) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        View pinEditText = createPinEditText(mTitle);
        linearLayout.addView(pinEditText);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pinEditText.getLayoutParams();
        params.topMargin = AndroidUtilities.dp(15);

        // The view is created even when it is not added, so updateMessage and subclasses always
        // have an instance; in the no-message case its text is never shown.
        mMessageTextView = new TextView(mContext);
        if (!mNoMessage) {
            linearLayout.addView(mMessageTextView);
            mMessageTextView.setGravity(Gravity.CENTER);
            mMessageTextView.setTextSize(16);
            mMessageTextView.setText(mMessage);
            mMessageTextView.setPadding(AndroidUtilities.dp(30), 0, AndroidUtilities.dp(30), 0);
        }

        builder.negativeText(LocaleController.getString("Cancel", R.string.Cancel)).negativeColor(mContext.getResources().getColor(R.color.pressed_gems))
                .customView(linearLayout, false);
    }

    protected void updateMessage() {
        // The null check covers calls made before initBuilder has created the view.
        if (mMessageTextView != null) {
            mMessageTextView.setText(mMessage);
        }
    }

    @Override
    protected View createPinEditText(String title) {
        // toUpperCase uses the default locale, so the hint casing follows the device language.
        title = title.toUpperCase();
        View v = super.createPinEditText(title);
        SpannableString ss = new SpannableString(title);
        // The hint is drawn at 0.55 of the input's text size.
        ss.setSpan(new RelativeSizeSpan(0.55f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The medium typeface span covers the whole title, on top of the size span.
        ss.setSpan(new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf")), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The styled hint is set after the base call, so it replaces any hint the base put on
        // mInput.
        mInput.setHint(ss);
        mInput.setHintTextColor(mContext.getResources().getColor(R.color.pressed_header));
        // A transparent background leaves only the text and hint drawn.
        mInput.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }
}
