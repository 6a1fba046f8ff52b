/*
 * Presents a PIN entry screen and reports the finished PIN as the block's result.
 * onCreateViewHolder stacks a lock image, an HTML title and a PinCodeView vertically, sizing and
 * styling them from AuthPinCodeBlockAttributesDefault when present. onBindViewHolder connects key
 * input to the PinCodeView and sets its delegate. The delegate stores the completed code in the
 * PinCodeAuthData from getAuthData and passes it to setResult. A retry bind marks the view as not
 * matching and clears it, and setKeyboardLayout asks for the numeric keyboard.
 */
package org.galrotor.blocks;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galrotor.attributes.AuthPinCodeBlockAttributesDefault;
import org.galrotor.attributes.DefaultAttributes;
import org.galrotor.entities.PinCodeAuthData;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.pincodeview.PinCodeView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AuthPinCodeBlockDefault extends AuthPinCodeBlock {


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

        PinCodeView pinCodeView = new PinCodeView(context);
        mainView.addView(pinCodeView, ViewUtil.createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
        pinCodeView.setGravity(Gravity.CENTER);

        // The PIN length is applied here only; onBindViewHolder does not set it again.
        if (getAttributes() != null && getAttributes() instanceof AuthPinCodeBlockAttributesDefault) {
            int length = ((AuthPinCodeBlockAttributesDefault) getAttributes()).getLength();
            pinCodeView.init(length);

            imageView.setImageResource(((AuthPinCodeBlockAttributesDefault) getAttributes()).getLockResourceId());
            textView.setTextColor(((AuthPinCodeBlockAttributesDefault) getAttributes()).getTextColor());
            textView.setTextSize(((AuthPinCodeBlockAttributesDefault) getAttributes()).getTextSize());
            textView.setTypeface(((AuthPinCodeBlockAttributesDefault) getAttributes()).getTextTypeface());
            // getText's result is turned into a plain string and reparsed as HTML, so markup
            // inside the title resource text is rendered.
            CharSequence charSequence = context.getText(((AuthPinCodeBlockAttributesDefault) getAttributes()).getOtpTitleResource());
            textView.setText(Html.fromHtml(charSequence.toString()));

            if (getAttributes() instanceof DefaultAttributes) {
                mainView.setBackgroundColor(((DefaultAttributes) getAttributes()).getBackgroundColor());
            }
        }
        return new AuthPinCodeBlockDefault.ViewHolder(mainView, pinCodeView, textView);
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder holder) {
        final AuthPinCodeBlockDefault.ViewHolder viewHolder = (AuthPinCodeBlockDefault.ViewHolder) holder;
        final PinCodeAuthData authData = (PinCodeAuthData) getAuthData();

        // The delegate is the only path to setResult; each completed code overwrites the pin code
        // stored in authData.
        viewHolder.mPinCodeView.setDelegate(new PinCodeView.Delegate() {
            @Override
            public void onPinCode(String code) {
                authData.setPinCode(code);
                setResult(authData);
            }
        });
        setOnInputListener(new InputKeyBlock.OnInputListener() {
            @Override
            public void onAppend(String text) {
                viewHolder.mPinCodeView.append(text);
            }

            // Space presses are ignored; only appended text and backspace reach the PIN view.
            @Override
            public void onSpace() {
            }

            @Override
            public void onBackSpace() {
                viewHolder.mPinCodeView.backspace();
            }
        });
        // On a retry the view gets noMatch and then clear, in that order, before any new digits
        // arrive.
        if (authData.isRetry()) {
            viewHolder.mPinCodeView.noMatch();
            viewHolder.mPinCodeView.clear();
        }
    }

    @Override
    public void setKeyboardLayout() {
        // PIN entry uses the numeric layout, unlike the alphabetic layout of the other blocks.
        showNumericKeyboard();
    }

    protected class ViewHolder extends Block.ViewHolder {

        private final PinCodeView mPinCodeView;
        private final TextView mTextView;

        public ViewHolder(View view, PinCodeView pinCodeView, TextView textView) {
            super(view);
            mPinCodeView = pinCodeView;
            mTextView = textView;
        }
    }
}
