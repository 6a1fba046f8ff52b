/*
 * Auto-resizing text view that draws a currency mark to the left of its centered text, either a
 * gem icon or a short currency string. The gem bitmap and its 75% and 50% copies are built up
 * front. onDraw picks the copy that matches how far the text has shrunk from the size seen at
 * construction, or scales the currency string's font the same way. It then pads both sides by the
 * mark's width and draws the text itself.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

import org.telegram.messenger.R;

public class GemsTextView extends AutoResizeTextView {

    private static final String TAG = GemsTextView.class.getSimpleName();
    private final Paint mPaint = new Paint();
    private final Paint mSmallPaint = new Paint();
    private final Rect mTextBounds = new Rect();
    private Bitmap bitmap;
    private Bitmap bitmap_75;
    private Bitmap bitmap_50;
    private String mCurrencyString;
    /**
     * Text size captured during construction, used as the reference for the shrink ratio in onDraw
     * and getBitmap.
     */
    private float maxTextSize;

    public GemsTextView(final Context context) {
        super(context);
        setupPaint();
        setupAttributes();
    }

    public GemsTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
        setupAttributes();
    }

    public GemsTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupPaint();
        setupAttributes();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Bitmap drawBitmap;
        int wSpace = 0;
        float left, top;
        float textSize = super.getTextSize();
        String text = super.getText().toString();


        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(textSize);
        mPaint.setFlags(super.getPaintFlags());
        mPaint.setTypeface(super.getTypeface());

        mSmallPaint.setColor(getCurrentTextColor());
        mSmallPaint.setTextSize(textSize);
        mSmallPaint.setFlags(super.getPaintFlags());
        mSmallPaint.setTypeface(super.getTypeface());

        super.getPaint().getTextBounds(text, 0, text.length(), mTextBounds);

        if (bitmap != null) {
            drawBitmap = getBitmap();
            // Places the icon just left of the centered text: half of the width left over after
            // the text, minus the icon width.
            left = (super.getWidth() - mTextBounds.width()) * 0.5f - drawBitmap.getWidth();
            top = super.getHeight() - mTextBounds.height() + dp(1);
            canvas.drawBitmap(drawBitmap, left, top, mPaint);
            wSpace = drawBitmap.getWidth();
            // Equal padding on both sides reserves room for the mark while keeping the text
            // centered.
            super.setPadding(wSpace, 0, wSpace, 0);
        } else {
            float targetTextSize = super.getTextSize();

            float k = targetTextSize / maxTextSize;

            // Single-character symbols get a quarter of the text size and longer ones a fifth,
            // scaled by the shrink ratio; for example, text at 40 with max 40 gives 10 for "$" and
            // 8 for "BTC".
            float smallSize = textSize / (mCurrencyString.length() == 1 ? 4 : 5) * k;
            mSmallPaint.setTextSize(smallSize);

            float currencyWidth = mSmallPaint.measureText(mCurrencyString);

            left = (super.getWidth() - mTextBounds.width()) * 0.5f - currencyWidth + (mCurrencyString.length() == 1 ? 0 : dp(5));
            // Both sizes come from getTextSize, so k here equals textSize divided by maxTextSize.
            top = super.getHeight() - mTextBounds.height() - dp(5) + smallSize;
            canvas.drawText(mCurrencyString, left, top, mSmallPaint);
            wSpace = (int) currencyWidth;
            super.setPadding(wSpace, 0, wSpace, 0);
        }


        // mPaint is center-aligned, so x is the text's center, shifted right by the mark width.
        canvas.drawText(text, (super.getWidth()) * 0.5f + wSpace, super.getHeight() - dp(5), mPaint);
    }

    private float dp(int value) {
        return this.getResources().getDisplayMetrics().density * value;
    }

    private Bitmap getBitmap() {
        float targetTextSize = super.getTextSize();
        float k = targetTextSize / maxTextSize;

        // Example with max 40: size 40 returns the full icon, 32 (k 0.8) returns the 75% copy, and
        // 20 (k 0.5) returns the 50% copy. Any ratio outside 0.75 to 1 falls through to the 50%
        // copy.
        if (super.getTextSize() == maxTextSize) {
            return this.bitmap;
        } else {
            if (k < 1f && k >= 0.75) {
                return this.bitmap_75;
            }
            return this.bitmap_50;
        }
    }

    private Bitmap scaleBitmap(float scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    private void setupPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Runs after the superclass constructor, so this records the text size the view started
        // with.
        maxTextSize = super.getTextSize();
        setCurrencyResource(R.drawable.ic_currency_gem);
    }

    /**
     * Decodes the drawable and immediately derives the two scaled copies, so all three bitmaps
     * come from the same resource.
     */
    public void setCurrencyResource(final int bitmap) {
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), bitmap);
        this.bitmap_75 = this.scaleBitmap(0.75f);
        this.bitmap_50 = this.scaleBitmap(0.50f);
    }

    public void setCurrencyText(String currency) {
        // Clearing the bitmap switches onDraw to the text branch, which needs mCurrencyString to
        // be non-null.
        this.bitmap = null;
        mCurrencyString = currency;
    }

    private void setupAttributes() {
        super.setGravity(Gravity.CENTER_HORIZONTAL);
    }

}
