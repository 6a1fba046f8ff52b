/*
 * Shows a fixed-length one-time code as a horizontal row of TextViews, with one character per cell
 * and "_" in each empty cell. Styling is read from attributes first, and then init builds the
 * cells from it. append, backspace and clear edit the code string and redraw the row. When the
 * code reaches full length it is passed to the delegate, and further input is then ignored until a
 * character is removed.
 */
package org.galrotor.views.otpcodeview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galrotor.R;
import org.galrotor.views.pincodeview.PinCodeView;

public class OtpCodeView extends LinearLayout {
    @SuppressWarnings("unused")
    private static final String TAG = PinCodeView.class.getSimpleName();

    /**
     * Must be set before the code can fill up, because append calls it without a null check.
     */
    Delegate mDelegate;
    private String mCode = "";
    private List<TextView> mImageViews;
    private int mLength;
    private int mItemMargin;
    private int mItemColor;
    private int mItemPadding;
    private float mItemSize;

    public OtpCodeView(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public OtpCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public OtpCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
    }

    @TargetApi(21)
    public OtpCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpCodeView, defAttr, 0);
        // Margin and padding are read as plain integers and used as pixels. Only their defaults
        // are converted from dp here.
        mItemMargin = a.getInt(R.styleable.OtpCodeView_item_margin, dp(1));
        mItemPadding = a.getInt(R.styleable.OtpCodeView_item_padding, dp(4));
        mItemColor = a.getColor(R.styleable.OtpCodeView_item_color, Color.WHITE);
        mItemSize = a.getDimension(R.styleable.OtpCodeView_item_size, 28);
        a.recycle();
        // Runs after the fields above are set, because init copies them into every cell.
        init();
    }

    public void init() {
        init(4);
    }

    /**
     * Rebuilds all cells but keeps mCode, so an existing longer code shows only its first length
     * characters.
     */
    public void init(int length) {
        mImageViews = new ArrayList<>();
        removeAllViews();
        this.mLength = length;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mLength; i++) {
            TextView imageView = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(mItemMargin, mItemMargin, mItemMargin, mItemMargin);
            imageView.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
            imageView.setTextColor(mItemColor);
            imageView.setTextSize(mItemSize);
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
        if (mCode.length() == mLength) {
            return;
        }
        // Example with length 4: mCode "12" plus "345" becomes "12345", is cut to "1234", and
        // onCode("1234") fires once.
        mCode += code;
        if (mCode.length() > mLength) {
            mCode = mCode.substring(0, mLength);
        }
        if (mCode.length() == mLength) {
            mDelegate.onCode(mCode);
        }
        // The redraw comes after the delegate call, so if the delegate clears the code, the
        // cleared state is what gets drawn.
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

    private void updateView() {
        int length = mCode.length();
        for (int i = 0; i < mLength; i++) {
            if (i < length) {
                mImageViews.get(i).setText(String.valueOf(mCode.charAt(i)));
            } else {
                mImageViews.get(i).setText("_");
            }
        }
    }

    private int dp(int value) {
        // Truncates toward zero, so at density 2.75 dp(1) is 2 pixels.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    public interface Delegate {
        void onCode(String code);
    }
}
