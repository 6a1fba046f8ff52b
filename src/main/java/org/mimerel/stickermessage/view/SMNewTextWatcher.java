/*
 * Finds the text just typed or replaced and drives the TextSpanner's suggestion spans and panel
 * from it. beforeTextChanged remembers text about to be replaced by text of the same length. When
 * stickers are enabled, onTextChanged marks the changed range with a NominationSpan on a snapshot
 * copy and records whether the text shrank. afterTextChanged reads that range from the editable
 * and asks the phrase mapper whether it is mapped, then adds suggestion spans and shows the
 * selection or removes them and may dismiss. The snapshot, nomination span and flags carry state
 * across the three callbacks of one edit and are reset at its end.
 */
package org.mimerel.stickermessage.view;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;

import org.mimerel.getgems.util.Logger;
import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.Phrase;
import org.mimerel.stickermessage.core.TextSpanner;
import org.mimerel.stickermessage.core.spans.NominationSpan;
import org.mimerel.stickermessage.core.spans.SuggestSpan;

public class SMNewTextWatcher implements TextWatcher {
    private final TextSpanner mTextSpanner;

    /**
     * Non-null only between a nomination in onTextChanged and the afterTextChanged that consumes
     * it.
     */
    private SpannableString mSpannable;
    /**
     * Text about to be replaced by text of equal length, kept to detect an autocorrect swap;
     * cleared once a nomination is made.
     */
    private String mNominatedAutoCorrect;

    private NominationSpan mSpan;
    /**
     * True when the last change removed more characters than it inserted.
     */
    private boolean mHitBackspace;

    public SMNewTextWatcher(TextSpanner TextSpanner) {
        mTextSpanner = TextSpanner;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        Logger.debug("SmartSticker", "beforeTextChanged.  text: '" + text + "'. start: " + start + ". after: " + after + ". count: " + count);

        // Example: autocorrect replacing "teh" with "the" arrives as count 3, after 3, and stores
        // "teh".
        if (count > 0 && count == after) {
            mNominatedAutoCorrect = text.subSequence(start, start + count).toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        if (StickerMessage.isEnabled()) {
            Logger.debug("SmartSticker", "onTextChanged.  text: '" + text + "'. start: " + start + ". before: " + before + ". count: " + count);

            String str = text.subSequence(start, start + count).toString();
            // A range is nominated when the length changed, or when a same-length replacement
            // differs from the remembered text ignoring case. For example, "teh" to "the" is
            // nominated, but "The" to "the" is not.
            if (before != count || isAutoCorrectChange(count, str)) {
                Logger.debug("SmartSticker", "onTextChanged.  setting NominationSpan");
                mSpannable = new SpannableString(text);
                mSpan = new NominationSpan();
                // The marker goes on a copy, not on the editable, so the visible text is never
                // restyled.
                mSpannable.setSpan(mSpan, start, start + count, Spanned.SPAN_COMPOSING);
                mNominatedAutoCorrect = null;
            }

            mHitBackspace = before > count;
        }
    }

    private boolean isAutoCorrectChange(int count, String str) {
        return mNominatedAutoCorrect != null && !str.equalsIgnoreCase(mNominatedAutoCorrect) && count == mNominatedAutoCorrect.length();
    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (StickerMessage.isEnabled()) {
            Logger.debug("SmartSticker", "afterTextChanged.  text: '" + editable.toString() + "'");


            // Text of only whitespace counts as empty and resets the spanner completely.
            if (editable.toString().trim().length() == 0) {
                // Editable is empty - clear everything and move on
                mTextSpanner.clearAll();
                mTextSpanner.clearText();
                mTextSpanner.dismissSelection();
            } else if (mSpannable != null) {
                NominationSpan[] spans = mSpannable.getSpans(0, editable.length(), NominationSpan.class);
                // Only a single nomination is handled; with none or several, the lookup is skipped
                // but the state is still reset below.
                if (spans.length == 1) {
                    NominationSpan span = spans[0];
                    int beginIndex = mSpannable.getSpanStart(span);
                    int endIndex = mSpannable.getSpanEnd(span);
                    // Indexes taken from the snapshot are read against the live editable.
                    CharSequence str = editable.subSequence(beginIndex, endIndex);

                    Logger.debug("SmartSticker", "Looking at '" + str + "' beginIndex " + beginIndex + " endIndex " + endIndex);

                    if (StickerMessage.getPhraseMapper().isMapped(str)) {
                        Phrase phrase = StickerMessage.getPhraseBuilder().get(str, beginIndex, str.length());
                        SuggestSpan suggestSpan = mTextSpanner.addSuggestSpan(phrase);
                        mTextSpanner.addSuggestSelectedSpan(suggestSpan);

                        mTextSpanner.displaySelection(suggestSpan);

                    } else {
                        if (mHitBackspace) {
                            // The snapshot carries the editable's spans, so existing SuggestSpans
                            // over the changed range are found here.
                            SuggestSpan[] suggestSpans = mSpannable.getSpans(beginIndex, endIndex, SuggestSpan.class);
                            if (suggestSpans.length == 0) {
                                mTextSpanner.removeSuggestedSpan(beginIndex, endIndex);
                                mTextSpanner.removeSelectedSpan();
                                mTextSpanner.dismissSelection();
                            } else {
                                Logger.debug("SmartSticker", "Has suggest span in beginIndex " + beginIndex + " endIndex " + endIndex);
                                suggestSpans = mSpannable.getSpans(beginIndex, endIndex, SuggestSpan.class);
                                // The one covering suggestion is rechecked against its current
                                // text. For example, deleting a letter from a suggested "happy"
                                // leaves "happ", which keeps the suggestion only if "happ" is
                                // still mapped.
                                if (suggestSpans.length == 1) {

                                    SuggestSpan suggestSpan = suggestSpans[0];
                                    int suggestSpanStart = editable.getSpanStart(suggestSpan);
                                    int suggestSpanEnd = editable.getSpanEnd(suggestSpan);
                                    str = editable.subSequence(suggestSpanStart, suggestSpanEnd);
                                    if (StickerMessage.getPhraseMapper().isMapped(str)) {

                                        mTextSpanner.addSuggestSelectedSpan(suggestSpan);

                                        mTextSpanner.displaySelection(suggestSpan);

                                    } else {
                                        mTextSpanner.removeSuggestedSpan(suggestSpanStart, suggestSpanEnd);
                                        mTextSpanner.removeSelectedSpan();
                                        mTextSpanner.dismissSelection();
                                    }
                                }
                            }
                        } else {
                            // A typed or same-length change that is not mapped drops any
                            // suggestion over the range; the panel closes unless needToDismiss
                            // says to keep it.
                            mTextSpanner.removeSuggestedSpan(beginIndex, endIndex);
                            mTextSpanner.removeSelectedSpan();

                            if (needToDismiss(editable, beginIndex)) {
                                mTextSpanner.dismissSelection();
                            }
                        }
                    }
                }
                // Always cleared, so the next edit starts with no leftover nomination.
                mSpannable.removeSpan(mSpan);
                mSpan = null;
                mSpannable = null;
            }
        }
    }

    /**
     * Keeps the panel open when a space follows directly after a suggested span and backspace was not hit.
     */
    private boolean needToDismiss(Editable s, int beginIndex) {
        // Includes suggestion spans that end exactly at beginIndex.
        SuggestSpan[] spans = s.getSpans(0, beginIndex, SuggestSpan.class);
        for (SuggestSpan span : spans) {
            int end = s.getSpanEnd(span);
            if (mHitBackspace) {
                return true;
            }
            // Example: in "hello " with a suggestion over "hello" ending at 5 and a space at 5,
            // the function returns false and the panel stays.
            if (end == beginIndex) {
                char charAt = s.charAt(beginIndex);
                if (charAt == ' ') {
                    return false;
                }
            }
        }
        return true;
    }

}
