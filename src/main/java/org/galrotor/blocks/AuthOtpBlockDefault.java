/*
 * Builds and drives a one-time-code entry screen. onCreateViewHolder stacks a lock image, an HTML
 * title and an OtpCodeView vertically, styling them from AuthOtpBlockAttributesDefault when those
 * attributes are present, and onBindViewHolder wires input into the code view. Characters reach
 * the code view from two sources: the block's key listener, and onOtpCode, which feeds a received
 * code in one character at a time. When the code view reports a finished code through its
 * delegate, the code is written into the OtpAuthData from getAuthData and handed to setResult.
 * onBindViewHolder must run before onOtpCode, because only binding stores the holder in
 * mViewHolder.
 */
package org.galrotor.blocks;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galrotor.attributes.AuthOtpBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.entities.OtpAuthData;
import org.galrotor.recievers.OtpListener;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.otpcodeview.OtpCodeView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AuthOtpBlockDefault extends AuthOtpBlock implements OtpListener.OnOtpCodeListener {

    /**
     * Set on each bind and read by onOtpCode, which has no holder argument of its own.
     */
    private ViewHolder mViewHolder;

    @Override
    protected Block.ViewHolder onCreateViewHolder(Context context) {

        LinearLayout mainView = new LinearLayout(context);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        mainView.addView(imageView, ViewUtil.createLinear(WRAP_CONTENT,WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        TextView textView = new TextView(context);
        mainView.addView(textView, ViewUtil.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 5, 0, 0));
        textView.setGravity(Gravity.CENTER);

        OtpCodeView pinCodeView = new OtpCodeView(context);
        mainView.addView(pinCodeView, ViewUtil.createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 5, 0, 0));
        pinCodeView.setGravity(Gravity.CENTER);

        // Without these attributes the code view is not initialised here, and the image and title
        // keep their defaults.
        if (getAttributes() != null && getAttributes() instanceof AuthOtpBlockAttributesDefault) {
            int length = ((AuthOtpBlockAttributesDefault) getAttributes()).getLength();
            pinCodeView.init(length);

            imageView.setImageResource(((AuthOtpBlockAttributesDefault) getAttributes()).getLockResourceId());
            textView.setTextColor(((AuthOtpBlockAttributesDefault) getAttributes()).getTextColor());
            textView.setTextSize(((AuthOtpBlockAttributesDefault) getAttributes()).getTextSize());
            textView.setTypeface(((AuthOtpBlockAttributesDefault) getAttributes()).getTextTypeface());
            // The title resource is flattened to a plain string and then parsed as HTML, so tags
            // written in the resource text are rendered as formatting.
            CharSequence charSequence = context.getText(((AuthOtpBlockAttributesDefault) getAttributes()).getOtpTitleResource());
            textView.setText(Html.fromHtml(charSequence.toString()));

            // Background colour is applied only when the attributes object also implements
            // DefaultAttributes.
            if (getAttributes() instanceof DefaultAttributes) {
                mainView.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }
        return new ViewHolder(mainView, pinCodeView, textView);
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder holder) {
        mViewHolder = (ViewHolder) holder;

        final OtpAuthData authData = (OtpAuthData) getAuthData();

        // The code view is initialised again with the configured length on every bind, not only
        // when the view was created.
        if (getAttributes() != null && getAttributes() instanceof AuthOtpBlockAttributesDefault) {
            int length = ((AuthOtpBlockAttributesDefault) getAttributes()).getLength();
            mViewHolder.mOtpCodeView.init(length);
        }

        // Both callbacks reuse the authData instance captured at bind time.
        mViewHolder.mOtpCodeView.setDelegate(new OtpCodeView.Delegate() {
            @Override
            public void onCode(String code) {
                authData.setCode(code);
                setResult(authData);
            }
        });

        setOnInputListener(new InputKeyBlock.OnInputListener() {
            @Override
            public void onAppend(String text) {
                mViewHolder.mOtpCodeView.append(text);
            }

            // Space presses are ignored; only appended text and backspace change the code.
            @Override
            public void onSpace() {

            }

            @Override
            public void onBackSpace() {
                mViewHolder.mOtpCodeView.backspace();
            }
        });
    }

    @Override
    public void setKeyboardLayout() {
        showAlphaKeyboard();
    }

    @Override
    public void onOtpCode(String code) {
        // Null or empty codes are ignored. Otherwise each character is appended separately, so
        // "1234" results in four append calls of "1", "2", "3" and "4", as if typed.
        if (!TextUtils.isEmpty(code)) {
            for (int i = 0; i < code.length(); i++) {
                mViewHolder.mOtpCodeView.append(String.valueOf(code.charAt(i)));
            }
        }
    }

    protected class ViewHolder extends Block.ViewHolder {

        private final OtpCodeView mOtpCodeView;
        private final TextView mTextView;

        public ViewHolder(View view, OtpCodeView pinCodeView, TextView textView) {
            super(view);
            mTextView = textView;
            mOtpCodeView = pinCodeView;
        }
    }
}
