/*
 * Turns the dialog title into a numeric, masked PIN field limited to four digits, and returns the
 * entered PIN as PinData. Typing the fourth digit delivers the PIN from the text watcher. A
 * positive click either checks the length or, for a PinCallback, only signals the click.
 * getTitleView must run first, because it creates the field the other methods use.
 */
package org.mimerel.presentation.ui.dialogs.configurations;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.mimerel.getgems.R;
import org.mimerel.util.Utils;

public class PinConfig extends DialogConfiguration<PinConfig.PinData> {

    private static final String TAG = PinConfig.class.getSimpleName();

    private static final int PIN_CODE_LENGTH = 4;

    /**
     * Created anew on each getTitleView call; later calls replace the field the other methods act
     * on.
     */
    private EditText mInput;

    public PinConfig(Context context) {
        this(context, context.getString(R.string.GemsEnterPinToConfirm));
    }

    public PinConfig(Context context, String title) {
        super(context);
        setTitle(title);
    }

    @Override
    public TextView getTitleView() {
        mInput = new EditText(mContext);
        // The title is placed as the field's text; MessagePinConfig later clears it to show the
        // title as a hint instead.
        mInput.setText(getTitle());
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInput.setTextSize(30);
        mInput.setGravity(Gravity.CENTER);
        mInput.setCursorVisible(false);
        // The length filter caps input at four digits, so a length of four means a complete PIN.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_CODE_LENGTH)});
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Fires on each edit that leaves exactly four characters, including retyping after
                // a deletion.
                if (s.length() == PIN_CODE_LENGTH) {
                    String pin = mInput.getText().toString();
                    final PinData result = new PinData(pin, mInput);

                    if (dontHideKeyboard()) {
                        // A PinCallback receives the typed PIN through onPin; any other callback
                        // receives it as a positive click.
                        if (mCallback instanceof PinCallback) {
                            ((PinCallback) mCallback).onPin(result);
                        } else {
                            mCallback.onPositiveClick(result);
                        }
                    } else {
                        // Hides the keyboard, then delivers the PIN after a 300 ms delay through
                        // Utils.runOnUIThread.
                        Utils.hideKeyboard(mInput);
                        Utils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback instanceof PinCallback) {
                                    ((PinCallback) mCallback).onPin(result);
                                } else {
                                    mCallback.onPositiveClick(result);
                                }
                            }
                        }, 300);
                    }
                }
            }
        });
        return mInput;
    }

    @Override
    public void onPositiveClick(TextView view) {
        // A PinCallback gets null here, which its base class routes to the no-argument
        // onPositiveClick, because its PIN arrives through onPin.
        if (mCallback instanceof PinCallback) {
            mCallback.onPositiveClick(null);
        } else {
            // Otherwise the click is accepted only with exactly four digits; "123" shakes the
            // field and clears it.
            if (view.length() == PIN_CODE_LENGTH) {
                if (mCallback != null) {
                    mCallback.onPositiveClick(new PinData(view.getText().toString(), mInput));

                }
            } else {
                animateInvalidPin();
            }
        }
    }

    public void animateInvalidPin() {
        Animation shake = AnimationUtils.loadAnimation(mInput.getContext(), R.anim.shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing after the shake leaves an empty field to retype into.
                mInput.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mInput.startAnimation(shake);
    }

    /**
     * Subclasses return true to keep the keyboard open and deliver the PIN without delay.
     */
    public boolean dontHideKeyboard() {
        return false;
    }

    public boolean returnPinOnPositiveClick() {
        return false;
    }

    /**
     * Lets a caller handle the typed PIN in onPin and a bare positive click separately.
     */
    public abstract static class PinCallback implements Callback<PinData> {

        @Override
        public void onPositiveClick(PinData data) {
            onPositiveClick();
        }

        public abstract void onPositiveClick();

        public abstract void onPin(final PinData data);

    }

    /**
     * Pairs the PIN with the field it came from, so the receiver can act on that field, for
     * example by clearing it.
     */
    public static class PinData {
        String mPin;
        TextView mView;

        public PinData(String pin, TextView view) {
            mPin = pin;
            mView = view;
        }

        public String getPin() {
            return mPin;
        }

        public TextView getView() {
            return mView;
        }
    }


}
