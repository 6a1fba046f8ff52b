/*
 * Draws a drawable in place of a run of text and ties it to a Phrase and an optional item of type
 * T. setDrawable sizes the drawable to its intrinsic bounds. draw shifts the canvas so the
 * drawable's bottom sits on the line bottom, lifting it by the font descent when baseline-aligned
 * text contains a letter or digit. equals and hashCode use only the phrase and the item, so spans
 * that differ only in their drawable compare equal.
 */
package org.mimerel.stickermessage.core.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.style.DynamicDrawableSpan;

import org.mimerel.stickermessage.core.Phrase;

/**
 * Class to render images
 */
public class SMSpan<T> extends DynamicDrawableSpan {

    /**
     * Package-private; read by draw and getDrawable.
     */
    Drawable mDrawable;

    private T mItem;
    private Phrase mPhrase;

    public SMSpan(Drawable drawable, Phrase phrase) {
        setDrawable(drawable);
        mPhrase = phrase;
    }

    public SMSpan(Drawable drawable, T item, Phrase phrase) {
        setDrawable(drawable);
        mItem = item;
        mPhrase = phrase;
    }

    /**
     * Must be called with a non-null drawable. A negative intrinsic size, as reported by drawables
     * without one, clamps to 0: a -1 by -1 drawable gets bounds 0,0,0,0 and draws nothing.
     */
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;

        int intrinsicWidth = mDrawable.getIntrinsicWidth();
        int intrinsicHeight = mDrawable.getIntrinsicHeight();

        intrinsicWidth = intrinsicWidth > 0 ? intrinsicWidth : 0;
        intrinsicHeight = intrinsicHeight > 0 ? intrinsicHeight : 0;

        mDrawable.setBounds(
                0,
                0,
                intrinsicWidth,
                intrinsicHeight);
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public void draw(
            @NonNull Canvas canvas,
            CharSequence charSequence,
            int start,
            int end,
            float x,
            int top,
            int y,
            int bottom,
            @NonNull Paint paint) {
        Drawable b = mDrawable;
        canvas.save();
        // Example: line bottom 120 and drawable bounds bottom 64 give transY 56, putting the
        // image's bottom edge on the line bottom.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // The scan covers the whole char sequence passed in, not just start to end. Any letter
            // or digit anywhere lifts the image onto the baseline; text of only symbols and spaces
            // leaves it on the line bottom.
            boolean foundNormalLetter = false;
            int count = charSequence.length();
            for (int i = 0; i < count; i++) {
                if (Character.isLetterOrDigit(charSequence.charAt(i))) {
                    foundNormalLetter = true;
                    break;
                }
            }
            if (foundNormalLetter) {
                transY -= paint.getFontMetricsInt().descent;
            }
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public Phrase getPhrase() {
        return mPhrase;
    }

    /**
     * Null when the span was built with the two-argument constructor.
     */
    protected T getItem() {
        return mItem;
    }

    /**
     * Requires a non-null phrase.
     */
    public String getPhraseString() {
        return mPhrase.getCharSequence().toString();
    }

    public boolean isValidSticker(Editable editable, String rawPhrase) {
        return mPhrase.isValidSticker(editable, rawPhrase);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance such as StickerSpan never equals a plain
        // SMSpan, even with the same phrase and item.
        if (o == null || getClass() != o.getClass()) return false;

        SMSpan that = (SMSpan) o;

        if (mPhrase != null ? !mPhrase.equals(that.mPhrase) : that.mPhrase != null) return false;
        return !(mItem != null ? !mItem.equals(that.mItem) : that.mItem != null);
    }

    @Override
    public int hashCode() {
        int result = mPhrase != null ? mPhrase.hashCode() : 0;
        result = 31 * result + (mItem != null ? mItem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SMSpan{" +
                "mPhrase=" + mPhrase +
                ", mItem=" + mItem +
                '}';
    }

}
