/*
 * Decodes all encoded elements of one message in order. start sets the message and drops decoders
 * left from the previous one. addElement queues one decoder for each pattern match, together with
 * the offset to search from. process returns one result for each queued decoder, in the order they
 * were added.
 */
package org.mimerel.stickermessage.core;

import java.util.ArrayList;
import java.util.List;

public class EncodedElementsProcessor {

    private final PhraseMapper mPhraseMapper;
    private CharSequence mCharSequence;
    private List<ElementDecoder> mElementsDecoders = new ArrayList<>();

    public EncodedElementsProcessor(PhraseMapper mPhraseMapper) {
        this.mPhraseMapper = mPhraseMapper;
    }

    public void start(CharSequence charSequence) {
        this.mCharSequence = charSequence;
        this.mElementsDecoders.clear();
    }

    void addElement(String group, int offset) {
        mElementsDecoders.add(
                new ElementDecoder(group, mCharSequence, offset));
    }

    List<ElementDecoder.Result> process() {
        List<ElementDecoder.Result> results = new ArrayList<>();
        for (ElementDecoder elementDecoder : mElementsDecoders) {
            results.add(elementDecoder.process(mPhraseMapper));
        }
        return results;
    }
}
