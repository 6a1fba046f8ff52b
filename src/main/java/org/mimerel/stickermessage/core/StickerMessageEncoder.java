/*
 * Turns edit text carrying sticker and GIF spans into a plain outgoing message. encode walks the
 * spans in start order, copies the text between them, puts an encoded form in place of each span's
 * covered text and appends an optional referral text. It also collects the GIF URIs and the
 * sticker and GIF phrases it met and returns them in a Result. The referral text only appears if
 * setViralString was called before encode.
 */
package org.mimerel.stickermessage.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.GifUriSpan;
import org.mimerel.stickermessage.core.spans.SMSpan;
import org.mimerel.stickermessage.core.spans.StickerSpan;

public class StickerMessageEncoder {

    PhraseMapper mPhraseMapper;
    /**
     * Referral text appended by createEncodedViralString; while it is null or empty nothing is
     * appended.
     */
    private String mViralString;
    private final Context mContext;

    public StickerMessageEncoder(Context context, PhraseMapper phraseMapperStruct) {
        mPhraseMapper = phraseMapperStruct;
        mContext = context;
    }

    /**
     * Text with no SMSpan comes back unchanged, with no referral text and null lists in the
     * Result. Otherwise the output is rebuilt from scratch. Example: "hi X there" with a sticker
     * span on "X" at 3..4 gives "hi ", then the encoded sticker, then " there", then the referral
     * text.
     */
    public Result encode(CharSequence text) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int lastChar = 0;

        final Editable spannable = Editable.Factory.getInstance().newEditable(text);
        final SMSpan[] markSpans = spannable.getSpans(0, spannable.length(), SMSpan.class);
        final List<SMSpan> smSpans = Arrays.asList(markSpans);

        Result result;

        if (smSpans.isEmpty()) {
            result = new Result(text);
        } else {

            // getSpans gives no order guarantee, so the spans are sorted by start; the list wraps
            // the array, so markSpans is reordered too.
            Collections.sort(smSpans, new Comparator<SMSpan>() {
                @Override
                public int compare(SMSpan lhs, SMSpan rhs) {
                    return spannable.getSpanStart(lhs) > spannable.getSpanStart(rhs) ? 1 : -1;
                }
            });

            List<GiphyReader.GifUri> gifUris = new ArrayList<>();

            List<String> encodedGifPhrases = new ArrayList<>();
            List<String> encodedStickerPhrases = new ArrayList<>();

            for (SMSpan span : smSpans) {
                int sIndex = spannable.getSpanStart(span);
                int eIndex = spannable.getSpanEnd(span);

                // Copy the plain text lying between the end of the previous span and this one.
                if (sIndex > lastChar) {
                    spannableStringBuilder.append(spannable.toString().substring(lastChar, sIndex));
                    lastChar = sIndex;
                }

                // A span starting before lastChar overlaps the previous one and adds no encoded
                // text, though its phrase is still collected below.
                if (sIndex == lastChar) {
                    String encodedString = crateEncodedString(span);
                    spannableStringBuilder.append(encodedString);
                }

                // Skip the span's own covered characters so they never reach the output.
                lastChar = eIndex;

                if (span instanceof GifUriSpan) {
                    gifUris.add(((GifUriSpan) span).getGifUri());
                    encodedGifPhrases.add(span.getPhrase().getCharSequence().toString());
                } else if (span instanceof StickerSpan) {
                    encodedStickerPhrases.add(span.getPhrase().getCharSequence().toString());
                }
            }

            if (spannable.length() > lastChar) {
                spannableStringBuilder.append(spannable.toString().substring(lastChar));
            }

            spannableStringBuilder.append(createEncodedViralString());

            result = new Result(spannableStringBuilder, gifUris, encodedStickerPhrases, encodedGifPhrases);
        }

        return result;
    }

    /**
     * Wraps the content in two left-to-right marks (U+200E). GIF spans yield just the two marks,
     * while stickers carry their phrase and pack id between them.
     */
    private String crateEncodedString(SMSpan span) {
        String s = "";
        s += "\u200e";
        s += (span instanceof StickerSpan ? span.getPhraseString() : "");
        s += (span instanceof StickerSpan ? convertToSpecialChars(((StickerSpan)span).getInternalPackId()) : "");
        s += "\u200e";
        return s;
    }

    private String createEncodedViralString() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        String s = "";
        // The preference defaults to true, so the referral text is added unless that setting has
        // been turned off.
        if (!TextUtils.isEmpty(mViralString) && preferences.getBoolean("referralLinkEnable", true)) {
            s += "\u200e\u200e\u200e";
            s += "\n\n";
            s += mViralString;
            s += "\u200e\u200e\u200e";
        }

        return s;
    }

    /**
     * Writes the id in binary with U+200B for each 1 and U+200C for each 0, so 5 ("101") becomes
     * three invisible characters; a negative id gives all 64 bits of its two's-complement form.
     */
    private String convertToSpecialChars(long intenralPackId) {
        String s = Long.toBinaryString(intenralPackId);
        return s.replaceAll("1", "\u200b").replaceAll("0", "\u200c");
    }

    public void setViralString(String viralString) {
        mViralString = viralString;
    }

    /**
     * Inner class, so each Result is bound to an encoder instance; the getters return the stored
     * lists themselves, not copies.
     */
    public class Result {
        CharSequence mCharSequence;
        List<GiphyReader.GifUri> mGifUris;
        List<String> mEncodedGifPhrases;
        List<String> mEncodedStickerPhrases;

        public Result(CharSequence chars) {
            this(chars, null, null, null);
        }

        public Result(CharSequence c, List<GiphyReader.GifUri> gifUris, List<String> encodedStickerPhrases, List<String> encodedGifPhrases) {
            mCharSequence = c;
            mGifUris = gifUris;
            mEncodedGifPhrases = encodedGifPhrases;
            mEncodedStickerPhrases = encodedStickerPhrases;
        }

        public boolean hasGifs() {
            return mGifUris != null && !mGifUris.isEmpty();
        }

        public CharSequence getCharSequence() {
            return mCharSequence;
        }

        public List<GiphyReader.GifUri> getGifs() {
            return mGifUris;
        }

        public boolean hasEncodedGifPhrases() {
            return mEncodedGifPhrases != null && !mEncodedGifPhrases.isEmpty();
        }

        public boolean hasEncodedStickerPhrases() {
            return mEncodedStickerPhrases != null && !mEncodedStickerPhrases.isEmpty();
        }

        public List<String> getEncodedGifPhrases() {
            return mEncodedGifPhrases;
        }

        public List<String> getEncodedStickerPhrases() {
            return mEncodedStickerPhrases;
        }

    }

}
