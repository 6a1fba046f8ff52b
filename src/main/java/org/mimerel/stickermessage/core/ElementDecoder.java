/*
 * Decodes one bracketed element found in a message into a sticker id and its position. The
 * constructor keeps the message tail from the search offset on. process finds the element in that
 * tail and turns the hit into absolute start and end positions. It then splits the inner
 * characters into visible text and a hidden binary index, and asks the PhraseMapper which sticker
 * that pair stands for.
 */
package org.mimerel.stickermessage.core;

import android.text.TextUtils;

public class ElementDecoder {

    private final String mCaptureGroup;
    private final CharSequence mSentence;
    private final int mOffset;
    private CharSequence mString;
    private long mHiddenIndex;
    private int mStartIndex;
    private int mEndIndex;

    public ElementDecoder(String captureGroup, CharSequence sentence, int offset) {
        this.mOffset = offset;
        this.mCaptureGroup = captureGroup;
        // Keeping only the text from offset on makes indexOf find this match, not an identical
        // element earlier in the message.
        this.mSentence = sentence.toString().substring(mOffset);
    }


    public Result process(PhraseMapper phraseMapper) {
        // indexOf is relative to the tail, so the offset is added back to give a position in the
        // whole message; the end is exclusive.
        mStartIndex = mOffset + mSentence.toString().indexOf(mCaptureGroup);
        mEndIndex = mStartIndex + mCaptureGroup.length();
        // Drops the first and last character, which are the two BRACKET delimiters the pattern
        // requires.
        CharSequence[] chars = extract(mCaptureGroup.substring(1, mCaptureGroup.length()-1 ));
        if (chars != null) {
            try {
                // The bits are parsed in base 2: ZERO, ONE, ONE reads as "011" = 3. Thirty-two
                // digits starting with 1 overflow an int, throw, and are skipped.
                long hiddenIndex = Integer.parseInt(chars[1].toString(), 2);
                mString = chars[0];
                mHiddenIndex = hiddenIndex;
            } catch (NumberFormatException e) {
                // hidden index does not fit, element is handled like one without index
            }
        }

        // When extract returned null or parsing failed, the mapper is queried with a null string
        // and index 0.
        CharSequence charSequence = getString();
        long hiddenIndex = getHiddenIndex();

        int startIndex = getStartIndex();
        int endIndex = getEndIndex();
        long stickerIndex = phraseMapper.getStickerTelegramId(charSequence, hiddenIndex);

        return new Result(startIndex, endIndex, stickerIndex);
    }

    /**
     * Each ZERO or ONE becomes a binary digit and every other character is kept as visible text.
     * Returns null unless both parts are non-empty.
     */
    private CharSequence[] extract(String chars) {
        String hiddenIndex = "";
        String string = "";
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            if (c == SpecialChars.ZERO || c == SpecialChars.ONE) {
                hiddenIndex += (c == SpecialChars.ZERO?"0":"1");
            } else {
                string += c;
            }
        }


        return !TextUtils.isEmpty(string) && !TextUtils.isEmpty(hiddenIndex)? new CharSequence[] { string, hiddenIndex } : null;
    }



    public CharSequence getString() {
        return mString;
    }

    public long getHiddenIndex() {
        return mHiddenIndex;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public static class Result {
        int mStartIndex;
        int mEndIndex;
        long mStickerIndex;

        public Result(int startIndex, int endIndex, long stickerIndex) {
            this.mStartIndex = startIndex;
            this.mEndIndex = endIndex;
            this.mStickerIndex = stickerIndex;
        }

        public int getStartIndex() {
            return mStartIndex;
        }

        public int getEndIndex() {
            return mEndIndex;
        }

        public long getStickerIndex() {
            return mStickerIndex;
        }

        /**
         * A value of -1 from the mapper marks an element with no sticker; SpanBuilder skips such
         * results.
         */
        public boolean hasStickerId() {
            return mStickerIndex != -1;
        }

        /**
         * Returns one more than the span width, since the end is exclusive: start 0 and end 5 give
         * 6.
         */
        public int getLength() {
            return mEndIndex - mStartIndex + 1;
        }
    }
}
