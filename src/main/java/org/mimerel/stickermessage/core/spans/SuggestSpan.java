/*
 * Colours a suggested phrase with the blue_600 colour resource and keeps the Phrase it marks.
 * equals and hashCode use only that phrase and accept null.
 */
package org.mimerel.stickermessage.core.spans;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import org.mimerel.stickermessage.R;
import org.mimerel.stickermessage.core.Phrase;

public class SuggestSpan extends ForegroundColorSpan {

    private final Phrase mPhrase;

    public SuggestSpan(Context context, Phrase phrase) {
        // The colour is resolved once at construction, so the span keeps that value for its
        // lifetime.
        super(context.getResources().getColor(R.color.blue_600));
        mPhrase = phrase;
    }

    @Override
    public String toString() {
        return "SuggestSpan{" +
                mPhrase +
                '}';
    }

    public Phrase getPhrase() {
        return mPhrase;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuggestSpan that = (SuggestSpan) o;

        // The colour plays no part, so two SuggestSpans for equal phrases are equal.
        return !(mPhrase != null ? !mPhrase.equals(that.mPhrase) : that.mPhrase != null);
    }

    @Override
    public int hashCode() {
        return mPhrase != null ? mPhrase.hashCode() : 0;
    }
}
