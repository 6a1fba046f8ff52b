/*
 * Pairs bold styling with a Phrase. equals and hashCode depend only on that phrase and accept
 * null, so two instances for equal phrases compare equal and can be matched against each other.
 */
package org.mimerel.stickermessage.core.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import org.mimerel.stickermessage.core.Phrase;

/**
 * Bold style span marking the selected suggestion
 */
public class SuggestSelectedSpan extends StyleSpan {

    private final Phrase mPhrase;

    public SuggestSelectedSpan(Phrase phrase) {
        super(Typeface.BOLD);
        mPhrase = phrase;
    }

    public Phrase getPhrase() {
        return mPhrase;
    }

    @Override
    public String toString() {
        return "SuggestSelectedBackgroundSpan{" +
                mPhrase +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps it from equaling other StyleSpan subclasses such as
        // NominationSpan.
        if (o == null || getClass() != o.getClass()) return false;

        SuggestSelectedSpan that = (SuggestSelectedSpan) o;

        return !(mPhrase != null ? !mPhrase.equals(that.mPhrase) : that.mPhrase != null);
    }

    @Override
    public int hashCode() {
        return mPhrase != null ? mPhrase.hashCode() : 0;
    }
}
