/*
 * Draws a currency marker to the left of the centred text of a TextView. By default the marker is
 * a decoded drawable; after setCurrencyText it is a short string drawn at a fraction of the text
 * size. Full, 75% and 50% copies of the bitmap are made once per resource, and onDraw picks one by
 * comparing the current text size with the size captured at construction.
 */
package org.mimerel.presentation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.mimerel.getgems.R;

public class BalanceTextView extends TextView {
    private static final String TAG = BalanceTextView.class.getSimpleName();
    private final Paint mPaint = new Paint();
    private Paint mSmallPaint;
    private final Rect mTextBounds = new Rect();
    private String mCurrencyString;
    private Bitmap bitmap, bitmap_75, bitmap_50;
    /**
     * Text size the view had when constructed, after super applied any XML attributes; getBitmap
     * uses it as the 100% reference.
     */
    private float maxTextSize;

    public BalanceTextView(Context context) {
        super(context);
        setupPaint();
        setupAttributes();
    }

    public BalanceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
        setupAttributes();
    }

    public BalanceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaint();
        setupAttributes();
    }

    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        float textSize = super.getTextSize();
        mPaint.setColor(this.getCurrentTextColor());
        mPaint.setTextSize(textSize);
        mPaint.setFlags(super.getPaintFlags());
        mPaint.setTypeface(super.getTypeface());

        mSmallPaint.setColor(this.getCurrentTextColor());
        mSmallPaint.setTextSize(textSize);
        mSmallPaint.setFlags(super.getPaintFlags());
        mSmallPaint.setTypeface(super.getTypeface());

        String text = super.getText().toString();
        // Bounds are measured with the TextView's own paint, so they match the text super.onDraw
        // just drew.
        super.getPaint().getTextBounds(text, 0, text.length(), this.mTextBounds);

        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // bitmap is ready
            float x = (this.getWidth() - this.mTextBounds.width()) * .5f - bitmap.getWidth() - dp(6);
            float y = this.getHeight() - this.mTextBounds.height() - dp(13);

            canvas.drawBitmap(bitmap, x, y, mPaint);
        } else {
            // mCurrencyString is ready
            float textSizeCurrency = textSize / (mCurrencyString.length() == 1 ? 3 : 4);
            mSmallPaint.setTextSize(textSizeCurrency);
            float hCurrency = mSmallPaint.measureText(mCurrencyString);
            float x = (this.getWidth() - this.mTextBounds.width()) * .5f - hCurrency - dp(7);
            // drawText places text by its baseline, so adding the small text size moves the
            // baseline down below the computed top offset.
            float y = this.getHeight() - this.mTextBounds.height() - dp(15) + textSizeCurrency;

            canvas.drawText(mCurrencyString, x, y, mSmallPaint);
        }

    }

    private float dp(int dpi) {
        return dpi * getResources().getDisplayMetrics().density;
    }

    private Bitmap getBitmap() {
        // An exactly equal size uses the original and a ratio in [0.75, 1) the 75% copy; any other
        // ratio, including one above 1, gets the 50% copy. Example: 30 px against 40 px is 0.75,
        // so bitmap_75. After setCurrencyText all three copies are null, so this returns null.
        float scale = super.getTextSize() / maxTextSize;

        if (super.getTextSize() == maxTextSize) {
            return bitmap;
        } else if (scale < 1.0f && scale >= 0.75) {
            return bitmap_75;
        } else {
            return bitmap_50;
        }
    }

    private Bitmap scaleBitmap(float scaleBy) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (int)(width * scaleBy);
        int newHeight = (int)(height * scaleBy);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    private void setupPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // save max text size
        this.maxTextSize = super.getTextSize();
        // set default bitmap resource
        setCurrencyResource(R.drawable.ic_currency_gems_round);

        mSmallPaint = new Paint();
    }

    /**
     * Both copies are rebuilt from the new original, so bitmap must be assigned first because
     * scaleBitmap reads that field.
     */
    public void setCurrencyResource(int resource) {
        bitmap = BitmapFactory.decodeResource(getResources(), resource);
        bitmap_75 = scaleBitmap(0.75f);
        bitmap_50 = scaleBitmap(0.5f);
    }

    /**
     * Nulling every bitmap makes getBitmap return null, which sends onDraw to the string branch
     * until setCurrencyResource is called again.
     */
    public void setCurrencyText(String currency) {
        bitmap = null;
        bitmap_75 = null;
        bitmap_50 = null;
        mCurrencyString = currency;
    }

    private void setupAttributes() {
        // onDraw places the marker on the assumption that the text is centred horizontally.
        this.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
