/*
 * Draws a rectangle filled with the builder's color and puts white, light sans-serif text at its
 * center. Builder collects the text, color, size and upper-casing, and buildRect turns them into a
 * drawable. The text size is recomputed from the current bounds on every draw, so one drawable
 * scales to whatever size it is given.
 */
package org.galrotor.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A colored rectangle with centered white text (a contact's initials when there is no photo).
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;
    private final int mWidth;
    private final int mHeight;

    private TextDrawable(Builder builder) {
        super(new RectShape());
        getPaint().setColor(builder.mColor);
        // Upper-casing happens once, here, so later draws never change the stored text.
        mText = builder.mToUpperCase ? builder.mText.toUpperCase() : builder.mText;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text is half the shorter side, so bounds of 100x60 give 30px text.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the glyphs' vertical middle sits on the rectangle's center.
        float baseline = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, r.exactCenterX(), baseline, mTextPaint);
    }

    /**
     * Builder defaults width and height to -1, which Drawable reads as no intrinsic size, so the
     * rectangle fills whatever bounds it gets.
     */
    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    public static class Builder {
        private String mText = "";
        private int mColor;
        private int mWidth = -1;
        private int mHeight = -1;
        private boolean mToUpperCase;

        /**
         * beginConfig and endConfig return the builder unchanged and only group chained calls.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder toUpperCase() {
            mToUpperCase = true;
            return this;
        }

        /**
         * Text and color are set here rather than through setters, so every build must name both.
         */
        public TextDrawable buildRect(String text, int color) {
            mText = text;
            mColor = color;
            return new TextDrawable(this);
        }
    }
}
