/*
 * Whenever the view's size or its text changes, the view measures the text with a copy of its
 * paint, trying sizes one pixel smaller each time from the size read at construction. It applies
 * the first size whose width and line height fit inside the padding.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text, from the size it was created with down to 8sp at
 * most, until the text fits its width and height.
 */
public class AutoResizeTextView extends TextView {

    private final float mMaxTextSize;
    private final TextPaint mPaint = new TextPaint();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This upper bound is read once, so the smaller sizes that resizeText sets later never
        // lower it, and longer text can grow back up to it.
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    /**
     * Does nothing before the view has a size.
     */
    private void resizeText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        String text = getText().toString();
        // Trial sizes go on a copy, so measuring neither changes the drawn paint nor triggers a
        // layout.
        mPaint.set(getPaint());
        float size = mMaxTextSize;
        while (size > minTextSize) {
            mPaint.setTextSize(size);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            if (mPaint.measureText(text) <= availableWidth && metrics.descent - metrics.ascent <= availableHeight) {
                break;
            }
            size -= 1;
        }
        // When the size already matches, it is not set again, which spares a relayout.
        if (size != getTextSize()) {
            // The loop can step below the floor. For example, with a maximum of 40px and a floor
            // of 16.5px, it ends at 16 and is clamped to 16.5. A maximum below the floor skips the
            // loop and is raised to the floor.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
        }
    }
}
