/*
 * Represents a word or phrase typed at a position in editable text, together with the stickers and
 * GIFs found for it. Either list may arrive later, and a listener is notified when it does.
 * Attaching the listener after a load replays the notice. The validity checks compare the stored
 * text and positions against the current editable content, so they tell whether the phrase is
 * still there.
 */
package org.mimerel.stickermessage.core;

import android.text.Editable;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.network.GiphyReader;

public class Phrase {

    /**
     * Start and end stay -1 until set; the end is exclusive, as the substring in isValid shows.
     */
    int mStartIndex;
    int mEndIndex;
    private boolean mIsOriginalPhrase;
    CharSequence mCharSequence;

    private List<StickerMessage.Sticker> mStickers;
    private boolean mLoadedStickers;
    private List<GiphyReader.GifUri> mGifUris;
    private boolean mLoadedGifs;

    private OnResourcesChangeListener mOnResourcesChangeListener;

    public Phrase(CharSequence charSequence) {
        this.mCharSequence=charSequence;
        mStartIndex = -1;
        mEndIndex = -1;
        mIsOriginalPhrase = true;
    }


    /**
     * Gives the width of [start, end); getLength below adds one more.
     */
    public int length() {
        return mEndIndex - mStartIndex;
    }

    public int getStart() {
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    /**
     * This overloads equals on String rather than Object: it compares only the text, ignoring case
     * and positions.
     */
    public boolean equals(String text) {
        return mCharSequence.toString().equalsIgnoreCase(text);
    }

    @Override
    public String toString() {
        return "Phrase{" +
                "mCharSequence=" + mCharSequence +
                ", mStartIndex=" + mStartIndex +
                ", mEndIndex=" + mEndIndex +
                '}';
    }

    /**
     * Replays the callbacks for resources already set, so a listener attached after loading still
     * hears of them, even when a list was empty.
     */
    public void setOnResourcesChangeListener(OnResourcesChangeListener onResourcesChangeListener) {
        this.mOnResourcesChangeListener = onResourcesChangeListener;

        if (mOnResourcesChangeListener != null) {
            if (mLoadedGifs) {
                mOnResourcesChangeListener.onGifLoaded();
            }
            if (mLoadedStickers) {
                mOnResourcesChangeListener.onStickersLoaded();
            }
        }
    }

    public CharSequence getCharSequence() {
        return mCharSequence;
    }

    public void setStart(int startIndex) {
        mStartIndex = startIndex;
    }

    public void setEnd(int endIndex) {
        mEndIndex = endIndex;
    }

    /**
     * True only for a non-empty list. An empty result still sets mLoadedStickers, which drives the
     * replay, but PhraseBuilder treats it as not loaded and loads again.
     */
    public boolean isLoadedStickers() {
        return mStickers != null && !mStickers.isEmpty();
    }

    public boolean isLoadedGifs() {
        return mGifUris != null && !mGifUris.isEmpty();
    }

    /**
     * The list must be non-null, because its size is logged.
     */
    public void setStickers(List<StickerMessage.Sticker> stickers) {
        Logger.d("setStickers " + stickers.size() + " " + this);
        this.mLoadedStickers = true;
        this.mStickers = stickers;
        if (mOnResourcesChangeListener != null) {
            mOnResourcesChangeListener.onStickersLoaded();
        }
    }
    public void setGifUris(List<GiphyReader.GifUri> gifUris) {
        Logger.d("setGifUris " + gifUris.size() + " " + this);
        this.mLoadedGifs = true;
        this.mGifUris = gifUris;
        if (mOnResourcesChangeListener != null) {
            mOnResourcesChangeListener.onGifLoaded();
        }
    }

    public List<StickerMessage.Sticker> getStickers() {
        return mStickers;
    }
    public List<GiphyReader.GifUri> getGifUris() {
        return mGifUris;
    }

    public String getString() {
        return mCharSequence.toString();
    }


    public boolean isValid(Editable editable) {
        String str = editable.toString();
        // The phrase counts as a whole word when its end reaches the text length or the character
        // at the end is not a letter. For phrase "hi" at [0, 2), "his" fails on 's' and "hi there"
        // passes on the space.
        boolean isWholeWord = mEndIndex != -1 && (mEndIndex + 1 > str.length() || !Character.isLetter(editable.charAt(mEndIndex)));
        // Rejects an end of 0 or less, or one past the text, before comparing the text at [start,
        // end) ignoring case.
        return mEndIndex <= 0 || mEndIndex > str.length() ? false :
                str.substring(mStartIndex, mEndIndex).equalsIgnoreCase(mCharSequence.toString()) && isWholeWord;
    }

    public boolean isValidSticker(Editable editable, String mStickerReplacementChar) {
        String str = editable.toString();
        // For an original phrase this returns isValid. Otherwise it is true only when a character
        // exists at start and it equals mStickerReplacementChar, ignoring case.
        return (!mIsOriginalPhrase || !isValid(editable))
                && (mIsOriginalPhrase || mStartIndex + 1 > editable.length()
                    || !str.substring(mStartIndex,  mStartIndex + 1).equalsIgnoreCase(mStickerReplacementChar))
                ? false : true;
    }

    public int getLength() {
        return mEndIndex - mStartIndex + 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Phrase phrase = (Phrase) o;

        // Equality and the hash use start, end and the text, unlike equals(String).
        if (mStartIndex != phrase.mStartIndex) return false;
        if (mEndIndex != phrase.mEndIndex) return false;
        return mCharSequence != null ? mCharSequence.equals(phrase.mCharSequence) : phrase.mCharSequence == null;

    }

    @Override
    public int hashCode() {
        int result = mCharSequence != null ? mCharSequence.hashCode() : 0;
        result = 31 * result + mStartIndex;
        result = 31 * result + mEndIndex;
        return result;
    }

    public interface OnResourcesChangeListener {
        void onStickersLoaded();
        void onGifLoaded();
    }
}
