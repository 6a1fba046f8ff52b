/*
 * Draws a currency symbol beside a horizontally centered number in a text view. After the normal
 * text is drawn, onDraw measures the shown text, scales the symbol to a fraction of the text size
 * and places it left of the text near its top or right of it near its bottom, depending on the
 * symbol gravity. The setters change the symbol string, color, gravity and size ratio but don't
 * invalidate the view, so changes appear on the next draw.
 */
package org.galrotor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

public class BalanceTextView extends InputTextView {
    private static final String TAG = BalanceTextView.class.getSimpleName();
    private final Paint mPaint = new Paint();
    private final Rect mTextBounds = new Rect();
    private Paint mSmallPaint;
    private String mCurrencyString = "$";
    private int mSymbolGravity = Gravity.START | Gravity.TOP;
    private int mSymbolTextColor;
    private float mSymbolSizeRatio = 0.3f;

    public BalanceTextView(final Context context) {
        super(context);
        setupPaint();
        setupAttributes();
    }

    public BalanceTextView(final Context context,
                           final AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
        setupAttributes();

    }

    public BalanceTextView(final Context context,
                           final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupPaint();
        setupAttributes();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final float textSize = super.getTextSize();
        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(textSize);
        mPaint.setFlags(super.getPaintFlags());
        mPaint.setTypeface(super.getTypeface());

        mSmallPaint.setColor(mSymbolTextColor);

        mSmallPaint.setTextSize(textSize);
        mSmallPaint.setFlags(super.getPaintFlags());
        mSmallPaint.setTypeface(super.getTypeface());

        final String text = super.getText().toString();
        // Bounds come from the view's own paint, so the symbol is placed against the text as
        // actually rendered.
        super.getPaint().getTextBounds(text, 0, text.length(), mTextBounds);

        // For example, 60px text with the default 0.3 ratio gives an 18px symbol.
        final float smallTextSize = textSize * mSymbolSizeRatio;

        mSmallPaint.setTextSize(smallTextSize);

        final float smallTextWidth = mSmallPaint.measureText(mCurrencyString);

        float currencyStartX = 0;
        float currencyStartY = 0;

        // The X math assumes centered text, which setupAttributes enforces. At density 2, with
        // width 400, text 200 wide and symbol 20 wide, START|TOP gives x = 100 - 20 - 14 = 66 and
        // END|BOTTOM gives x = 100 + 200 + 14 = 314. Only these two exact combinations are
        // handled; any other value draws at (0, 0).
        if (mSymbolGravity == (Gravity.START | Gravity.TOP)) {
            currencyStartX = ((getWidth() - mTextBounds.width()) * 0.5f)
                    - smallTextWidth - dp(7);
            // Y is the baseline, set one text height above the view's bottom edge.
            currencyStartY = getHeight() - mTextBounds.height() - dp(0);
        } else if (mSymbolGravity == (Gravity.END | Gravity.BOTTOM)) {
            currencyStartX = (getWidth() - mTextBounds.width()) * 0.5f
                    + mTextBounds.width() + dp(7);
            // The baseline sits at the bottom edge of the vertically centered text.
            currencyStartY = (getHeight() - mTextBounds.height())
                    / 2 + mTextBounds.height();
        }
        canvas.drawText(mCurrencyString, currencyStartX, currencyStartY, mSmallPaint);

    }

    /**
     * Converts dp to pixels with the display density, e.g. 7 at density 2 gives 14.
     */
    private float dp(final int i) {
        return getResources().getDisplayMetrics().density * i;
    }

    private void setupPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mSmallPaint = new Paint();
        // Captures the text color at construction; later text color changes leave the symbol alone
        // unless setSymbolTextColor is called.
        mSymbolTextColor = getCurrentTextColor();
    }

    public void setCurrencyText(final String s) {
        mCurrencyString = s;
    }

    private void setupAttributes() {
        // Centering is required by the symbol placement in onDraw.
        super.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setSymbolGravity(final int symbolGravity) {
        this.mSymbolGravity = symbolGravity;
    }

    public void setSymbolTextColor(final int symbolTextColor) {
        this.mSymbolTextColor = symbolTextColor;
    }

    public void setSymbolSizeRatio(final float symbolSizeRatio) {
        this.mSymbolSizeRatio = symbolSizeRatio;
    }
}
