/*
 * Returns a new Phrase for each piece of typed text. Phrases are cached by lower-cased text, and
 * the first Phrase stored for a key is kept. Only a phrase the PhraseMapper knows gets a position
 * and resources. It first copies stickers and GIFs from the cached phrase. Whatever is still
 * missing is then loaded: stickers straight from the mapper, GIFs through GiphyReader with a
 * callback that fills the phrase later.
 */
package org.mimerel.stickermessage.core;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.network.GiphyReader;

public class PhraseBuilder {

    PhraseMapper mPhraseMapper;
    Map<String, Phrase> mCharSequenceMap = new HashMap<>();
    private final GiphyReader mGiphyReader;

    public PhraseBuilder(PhraseMapper phraseMapper, GiphyReader giphyReader) {
        this.mPhraseMapper = phraseMapper;
        this.mGiphyReader = giphyReader;
    }

    public Phrase get(CharSequence charSequence, int start, int count) {
        // The lower-cased key makes "Hi" and "hi" share one cached entry.
        String key = charSequence.toString().toLowerCase();
        Phrase phrase = mCharSequenceMap.get(key);

        // Each call returns a fresh Phrase; only the first one for a key is stored, and later
        // calls copy resources from it.
        final Phrase currentPhrase = new Phrase(charSequence);

        if (phrase == null) {
            mCharSequenceMap.put(key, currentPhrase);
        }

        if (mPhraseMapper.isMapped(currentPhrase)) {
            // A call get("hi", 4, 2) covers [4, 6); unmapped phrases keep -1 positions and load
            // nothing.
            currentPhrase.setStart(start);
            currentPhrase.setEnd(start + count);

            if (phrase != null) {
                if (phrase.isLoadedStickers()) {
                    Logger.d("setting stickers from old phrase " + currentPhrase);
                    currentPhrase.setStickers(phrase.getStickers());
                }

                if (phrase.isLoadedGifs()) {
                    Logger.d("setting gifs from old phrase " + currentPhrase + " " + currentPhrase.getGifUris());
                    currentPhrase.setGifUris(phrase.getGifUris());
                }
            }

            // Runs when the cached phrase had no list or an empty one, so empty results are
            // fetched again.
            if (!currentPhrase.isLoadedStickers()) {
                Logger.d("loading stickers for phrase " + currentPhrase);
                loadStickers(currentPhrase);
            }

            if (!currentPhrase.isLoadedGifs()) {
                Logger.d("loading gifs for phrase " + currentPhrase);
                loadGifs(currentPhrase);
            }

        }
        return currentPhrase;
    }

    private void loadGifs(final Phrase phrase) {
        mGiphyReader.search(phrase, new GiphyReader.Callback() {
            @Override
            public void onSuccess(List<GiphyReader.GifUri> uris) {
                phrase.setGifUris(uris);
            }

            @Override
            public void onFailure() {
                // On failure an empty list is still set, so a listener still receives onGifLoaded.
                phrase.setGifUris(new ArrayList<GiphyReader.GifUri>());
            }
        });
    }

    private void loadStickers(Phrase currentPhrase) {
        List<StickerMessage.Sticker> list = mPhraseMapper.getStickersForCharSequence(currentPhrase);
        currentPhrase.setStickers(list);
    }
}
