/*
 * Masked PIN entry drawn as a horizontal row of ImageViews, with a full icon for each entered
 * digit and an empty icon for each remaining slot. The constructors read both icons from
 * attributes before init builds the cells, so the chosen icons apply from the first draw. append,
 * backspace and clear change the code and redraw the row, and reaching full length passes the code
 * to the delegate. noMatch signals a rejected PIN with a vibration and a shake, then clears the
 * entry when the shake ends.
 */
package org.galrotor.views.pincodeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.galrotor.R;

public class PinCodeView extends LinearLayout {

    private static final String TAG = PinCodeView.class.getSimpleName();
    /**
     * Defaults used when the layout does not set empty_icon or full_icon.
     */
    private int mEmptyIcon = R.drawable.circle_pass_code_empty;
    private int mFullIcon = R.drawable.circle_pass_code_full;

    /**
     * Needs to be set before the PIN can fill up, because append invokes onPinCode without a null
     * check.
     */
    Delegate mDelegate;
    private String mCode = "";
    private List<ImageView> mImageViews;
    private int mPinLength;

    public PinCodeView(Context context) {
        super(context);
        initAttrs(null);
        init();
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
        init();
    }

    @TargetApi(21)
    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinCodeView);
            int N = typedArray.getIndexCount();
            // Only attributes actually present in the layout are visited, so an unset icon keeps
            // its default.
            for (int i = 0; i < N; ++i) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.PinCodeView_empty_icon) {
                    mEmptyIcon = typedArray.getResourceId(attr, R.drawable.circle_pass_code_empty);
                } else if (attr == R.styleable.PinCodeView_full_icon) {
                    mFullIcon = typedArray.getResourceId(attr, R.drawable.circle_pass_code_full);
                }
            }
            typedArray.recycle();
        }
    }

    public void init() {
        init(4);
    }

    /**
     * Cells get 8dp margins and 3dp padding. mCode is not reset, so after a rebuild to a shorter
     * length only the first length digits show as full.
     */
    public void init(int length) {
        mImageViews = new ArrayList<>();
        removeAllViews();
        this.mPinLength = length;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mPinLength; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dp(8), dp(8), dp(8), dp(8));
            imageView.setPadding(dp(3), dp(3), dp(3), dp(3));
            addView(imageView, layoutParams);
            mImageViews.add(imageView);
        }
        updateView();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void append(String code) {
        //There are no more empty slots remaining
        if (mCode.length() == mPinLength) {
            return;
        }
        // Example with length 4: "12" plus "345" becomes "1234" after truncation and
        // onPinCode("1234") fires. Further appends return early until backspace or clear.
        mCode += code;
        if (mCode.length() > mPinLength) {
            mCode = mCode.substring(0, mPinLength);
        }
        if (mCode.length() == mPinLength) {
            mDelegate.onPinCode(mCode);
        }
        updateView();
    }

    public void backspace() {
        int length = mCode.length();
        if (length == 0) {
            return;
        } else {
            mCode = mCode.substring(0, length - 1);
            updateView();
        }
    }

    public void clear() {
        mCode = "";
        updateView();
    }

    /**
     * The dots stay filled while the shake plays, because the code is cleared only from the
     * animation's end callback.
     */
    public void noMatch() {
        vibrateError();
        animateNotMatch();
    }

    /**
     * Redraws purely from mCode, and runs after every change so the icons always match the code
     * length.
     */
    private void updateView() {
        int length = mCode.length();
        for (int i = 0; i < mPinLength; i++) {
            if (i < length) {
                mImageViews.get(i).setImageResource(mFullIcon);
            } else {
                mImageViews.get(i).setImageResource(mEmptyIcon);
            }
        }
    }

    private void animateNotMatch() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void vibrateError() {
        try {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 300 ms. Any failure, such as a missing permission or an absent service,
            // is logged instead of thrown.
            v.vibrate(300);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Converts dp to pixels, dropping any fractional part.
     */
    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    public interface Delegate {
        void onPinCode(String code);
    }
}
