/*
 * Decodes received text that holds encoded stickers into displayable text. Text that the pattern
 * does not match is returned unchanged. Otherwise the viral part is cut off and each pattern match
 * is queued with its search offset. The processor resolves the matches to sticker ids, and
 * SpanBuilder lays sticker spans over their positions. The Result also flags messages that are a
 * single sticker.
 */
package org.mimerel.stickermessage.core;

import java.util.List;
import java.util.regex.Matcher;

public class StickerMessageDecoder {
    private SpanBuilder mSpanBuilder;
    private EncodedElementsProcessor mEncodedElementsProcessor;

    public StickerMessageDecoder(SpanBuilder spanBuilder, EncodedElementsProcessor encodedElementsProcessor) {
        this.mSpanBuilder = spanBuilder;
        this.mEncodedElementsProcessor = encodedElementsProcessor;
    }

    public boolean isStickerMessage(CharSequence charSequence) {
        return charSequence != null && SpecialChars.PATTERN.matcher(charSequence).find();
    }

    public Result decode(CharSequence charSequence, boolean initCache) {
        Result result = new Result(charSequence);
        if (isStickerMessage(charSequence)) {
                // The viral part is dropped first so its BRACKET run is not decoded as an element.
                charSequence = clearViralUrl(charSequence);
                mEncodedElementsProcessor.start(charSequence);
                Matcher m = SpecialChars.PATTERN.matcher(charSequence);
                int i = 0;
                while(m.find()) {
                    // The offset is where the previous match ended (0 for the first), so each
                    // decoder searches only the text after earlier elements.
                    mEncodedElementsProcessor.addElement(m.group(0), i);
                    i = m.end(0);
                }
                List<ElementDecoder.Result> resultList = mEncodedElementsProcessor.process();
                if (!resultList.isEmpty()) {
                    CharSequence newCharSequence = mSpanBuilder.build(charSequence, resultList, initCache);
                    result.setCharSequence(newCharSequence);
                    // A message is sticker-only when it has one element whose getLength (end -
                    // start + 1) equals the text length. A 7-character text holding one
                    // 6-character element gives 6 + 1 = 7.
                    result.setIsStickerOnly(resultList.size()==1&&charSequence.length()==resultList.get(0).getLength());
                    // This is set from the first result even when there are several.
                    result.setStickerOnlyId(resultList.get(0).getStickerIndex());
                }
        }
        return result;
    }

    private CharSequence clearViralUrl(CharSequence charSequence) {
        // Splits on the three-BRACKET run and keeps what comes before the first one. Text that
        // starts with the run gives "", so no elements are found and the original text is kept.
        // Text made only of such runs gives no parts and is returned as is.
        String[] split = charSequence.toString().split(SpecialChars.VIRAL_LINK_BRACKET);
        if (0 != split.length) {
            return split[0];
        }
        return charSequence;
    }

    public class Result {
        boolean mIsStickerOnly;
        long mStickerOnlyId;
        CharSequence mCharSequence;

        public Result(CharSequence charSequence) {
            this.mCharSequence = charSequence;
        }

        public void setCharSequence(CharSequence charSequence) {
            this.mCharSequence = charSequence;
        }

        public void setIsStickerOnly(boolean tag) {
            this.mIsStickerOnly = tag;
        }

        public void setStickerOnlyId(long id) {
            this.mStickerOnlyId = id;
        }

        public CharSequence getCharSequence() {
            return mCharSequence;
        }

        public boolean isStickerOnly() {
            return mIsStickerOnly;
        }

        public long getStickerOnlyId() {
            return mStickerOnlyId;
        }
    }
}
