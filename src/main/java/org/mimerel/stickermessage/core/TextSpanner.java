/*
 * Edits the spans on an SMEditText's text as the user works with suggestions. addSuggestSpan marks
 * a phrase that has suggestions. A touch on it through onEditTextTouchPosition adds a
 * SuggestSelectedSpan highlight and opens the suggestion popup, and addSticker or addGif then
 * attach the chosen content. Every method reads and changes the widget's current Editable
 * directly, so span positions hold only for the text as it is at the moment of the call.
 */
package org.mimerel.stickermessage.core;

import android.text.Editable;
import android.text.Spanned;

import com.orhanobut.logger.Logger;

import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.GifUriSpan;
import org.mimerel.stickermessage.core.spans.StickerSpan;
import org.mimerel.stickermessage.core.spans.SuggestSelectedSpan;
import org.mimerel.stickermessage.core.spans.SuggestSpan;
import org.mimerel.stickermessage.view.SMEditText;

public class TextSpanner {

    private SMEditText mSMEditText;

    public TextSpanner(SMEditText smEditText) {
        mSMEditText = smEditText;
    }

    /**
     * The suggestion's range is read before anything is removed, since a removed span no longer
     * reports a position. The phrase text is then replaced by a zero-width space and a space, and
     * the sticker span covers only the zero-width space. Example: "hello world" with a suggestion
     * on 6..11 becomes "hello " plus those two characters, with the sticker on 6..7.
     */
    public void addSticker(StickerMessage.Sticker sticker, SuggestSpan suggestSpan) {
        StickerSpan span = StickerMessage.getSpanBuilder().createSpan(sticker, suggestSpan.getPhrase());

        int start = mSMEditText.getEditableText().getSpanStart(suggestSpan);
        int end = mSMEditText.getEditableText().getSpanEnd(suggestSpan);

        // Only the first highlight and the first suggestion found in the range are removed.
        if (mSMEditText.getEditableText().getSpans(start, end, SuggestSelectedSpan.class).length != 0) {
            SuggestSelectedSpan selectedSpan = mSMEditText.getEditableText().getSpans(start, end, SuggestSelectedSpan.class)[0];
            mSMEditText.getEditableText().removeSpan(selectedSpan);
        }

        if (mSMEditText.getEditableText().getSpans(start, end, SuggestSpan.class).length != 0) {
            SuggestSpan oldSuggestSpan = mSMEditText.getEditableText().getSpans(start, end, SuggestSpan.class)[0];
            mSMEditText.getEditableText().removeSpan(oldSuggestSpan);
        }

        mSMEditText.getEditableText().replace(start, end, "\u200B ");

        mSMEditText.getEditableText().setSpan(span, start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        Logger.d("added sticker span " + suggestSpan);
    }

    /**
     * Unlike addSticker, this keeps the phrase text and its suggestion span; the two characters go
     * in right after the phrase, and the GIF span covers the zero-width one.
     */
    public void addGif(GiphyReader.GifUri gifUri, SuggestSpan suggestSpan) {

        int end = mSMEditText.getEditableText().getSpanEnd(suggestSpan);

        // just insert empty space for gif
        GifUriSpan span = StickerMessage.getSpanBuilder().createSpan(gifUri, suggestSpan.getPhrase());
        mSMEditText.getEditableText().insert(end, "\u200B ");
        mSMEditText.getEditableText().setSpan(span, end, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        Logger.d("added sticker span " + suggestSpan);
    }

    /**
     * Returns null when the phrase ends past the current text, for example after characters were
     * deleted. The earlier suggestion in that range is removed in either case, so callers must
     * handle null.
     */
    public SuggestSpan addSuggestSpan(Phrase phrase) {
        Logger.d("added Suggest Span:" + phrase);
        SuggestSpan suggestSpan = new SuggestSpan(mSMEditText.getContext(), phrase);
        if (mSMEditText.getEditableText().getSpans(phrase.getStart(), phrase.getEndIndex(), SuggestSpan.class).length != 0) {
            SuggestSpan oldSuggestSpan = mSMEditText.getEditableText().getSpans(phrase.getStart(), phrase.getEndIndex(), SuggestSpan.class)[0];
            mSMEditText.getEditableText().removeSpan(oldSuggestSpan);
        }
        if (mSMEditText.getEditableText().length() >= phrase.getEndIndex()) {
            mSMEditText.getEditableText().setSpan(suggestSpan, phrase.getStart(), phrase.getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            suggestSpan = null;
        }

        return suggestSpan;
    }

    /**
     * Clears every highlight first, then adds one over the suggestion's current range.
     */
    public void addSuggestSelectedSpan(SuggestSpan suggestSpan) {

        removeSelectedSpan();

        Logger.d("added Suggest Selected Span:" + suggestSpan);
        SuggestSelectedSpan backgroundColorSpan = new SuggestSelectedSpan(suggestSpan.getPhrase());

        int start = mSMEditText.getEditableText().getSpanStart(suggestSpan);
        int end = mSMEditText.getEditableText().getSpanEnd(suggestSpan);

        mSMEditText.getEditableText().setSpan(backgroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void removeSelectedSpan() {
        SuggestSelectedSpan[] oldColorSpans = mSMEditText.getEditableText().getSpans(0, mSMEditText.getEditableText().length(), SuggestSelectedSpan.class);
        for (SuggestSelectedSpan oldBGSpan : oldColorSpans) {
            mSMEditText.getEditableText().removeSpan(oldBGSpan);
            Logger.d("removing selected background span " + oldBGSpan);
        }
    }

    public void removeSuggestedSpan(int start, int end) {
        SuggestSpan[] oldSuggestSpans = mSMEditText.getEditableText().getSpans(start, end, SuggestSpan.class);
        for (SuggestSpan oldSuggestSpan: oldSuggestSpans) {
            mSMEditText.getEditableText().removeSpan(oldSuggestSpan);
            Logger.d("removing suggest span " + oldSuggestSpan);
        }
    }

    /**
     * clearSpans drops every span on the text, stickers and GIFs included, not only the suggestion
     * markers.
     */
    public void clearAll() {
        Logger.d("cleared all");
        mSMEditText.getEditableText().clearSpans();
    }

    /**
     * Tapping off a highlight clears all highlights. A suggestion under the tap is selected and
     * its popup shown only if no highlight existed before the tap. So with "cat" highlighted, a
     * tap on another suggestion first just clears the highlight, and a second tap selects it.
     */
    public void onEditTextTouchPosition(int pos) {
        Logger.d("onEditTextTouchPosition " + pos);

        Editable editable = mSMEditText.getEditableText();

        // Taken before removeSelectedSpan runs, so it records whether any highlight existed at the
        // time of the tap.
        SuggestSelectedSpan[] oldSpansOverall = editable.getSpans(0, editable.length(), SuggestSelectedSpan.class);
        SuggestSelectedSpan[] oldSpans = editable.getSpans(pos, pos, SuggestSelectedSpan.class);

        if (oldSpans.length == 0) {
            removeSelectedSpan();
        }

        SuggestSpan[] spans = editable.getSpans(pos, pos, SuggestSpan.class);
        for (SuggestSpan span: spans) {
            boolean inRange = editable.getSpanStart(span) <= pos && pos <= editable.getSpanEnd(span);
            if (inRange && oldSpansOverall.length == 0) {
                addSuggestSelectedSpan(span);
                displaySelection(span);
                break;
            }
        }
    }

    public void dismissSelection() {
        Logger.d("dismissSelection");
        // Also when the panel is not shown yet, so a pending show is cancelled.
        mSMEditText.dismissSuggestionPopup();
    }

    public void displaySelection(SuggestSpan span) {
        Logger.d("displaySelection");
        mSMEditText.displaySuggestionPopup(span);

    }

    public void clearText() {
        mSMEditText.clearText();
    }

    /**
     * Pairs a text with a cursor index for callers.
     */
    public class Result {
        CharSequence mCharSequence;
        int selectionIndex;

        public Result(CharSequence c, int selectionIndex) {
            mCharSequence = c;
            this.selectionIndex = selectionIndex;
        }

        public CharSequence getCharSequence() {
            return mCharSequence;
        }

        public int getSelectionIndex() {
            return selectionIndex;
        }
    }
}
