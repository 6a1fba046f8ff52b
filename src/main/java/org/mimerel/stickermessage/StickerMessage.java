/*
 * Holds one lazily created set of sticker-message parts that all encoding and decoding goes
 * through. The constructor makes a single Volley request queue, which the GIF image loader and the
 * GIPHY reader share. It also makes a single PhraseMapper, which the phrase builder, the decoder's
 * element processor and the encoder share, so typed phrases, encoded text and decoded stickers all
 * use one mapping. Static accessors reach the instance through the context and cache directory
 * saved by the first getInstance call, so that call must come first. Sticker drawables come from a
 * caller-supplied Delegate, which is handed on to SpanBuilder.
 */
package org.mimerel.stickermessage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;

import java.io.File;

import org.mimerel.stickermessage.core.EncodedElementsProcessor;
import org.mimerel.stickermessage.core.PhraseBuilder;
import org.mimerel.stickermessage.core.PhraseMapper;
import org.mimerel.stickermessage.core.SpanBuilder;
import org.mimerel.stickermessage.core.StickerMessageDecoder;
import org.mimerel.stickermessage.core.StickerMessageEncoder;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.network.ImageLoader;

public class StickerMessage {

    /**
     * Set only on the first getInstance call; isEnabled and isGifEnabled read it directly, so they
     * need that call to have happened.
     */
    public static Context sContext;
    static StickerMessage instance;
    private static File sDirCache;
    private final PhraseMapper mPhraseMapper;
    private final StickerMessageEncoder mEncoder;
    private final SpanBuilder mSpanBuilder;
    private final StickerMessageDecoder mDecoder;
    private Delegate mStickerSupplier;
    private PhraseBuilder mPhraseBuilder;

    private final ImageLoader mGifImageLoader;

    /**
     * Creates the instance on the first call only. Later calls return it and ignore their
     * arguments, so passing a different context or directory afterwards has no effect.
     */
    public static StickerMessage getInstance(Context context, File dirCache) {
        if (instance == null) {
            sContext = context;
            sDirCache = dirCache;
            instance = new StickerMessage(context, dirCache);
        }
        return instance;
    }

    /**
     * The same delegate serves SpanBuilder's drawable lookups and getStickerSupplier. Until it is
     * set, SpanBuilder builds no sticker spans.
     */
    public void setIStickersDrawableSupplier(Delegate stickersDrawableSupplier) {
        mSpanBuilder.setDelegate(stickersDrawableSupplier);
        mStickerSupplier = stickersDrawableSupplier;
    }

    /**
     * A full decode asks SpanBuilder for size-35 drawables; the preview below passes true and gets
     * size 25.
     */
    public StickerMessageDecoder.Result decodeMessage(CharSequence charSequence) {
        return mDecoder.decode(charSequence, false);
    }

    public StickerMessageDecoder.Result decodeMessagePreview(CharSequence charSequence) {
        return mDecoder.decode(charSequence, true);
    }

    /**
     * Goes through the singleton, so getInstance must already have run with a real context.
     */
    public static StickerMessageEncoder.Result encodeMessage(CharSequence charSequence) {
        return getInstance(sContext, sDirCache).internalEncododedMessage(charSequence);
    }

    public void setViralString(String viralString) {
        mEncoder.setViralString(viralString);
    }

    private StickerMessage(Context context, File dirCache) {
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The disk cache in dirCache holds 16 * 1024 * 1024 = 16,777,216 bytes and backs the GIF
        // loader through the ImageCache adapter below.
        final DiskBasedCache mCache = new DiskBasedCache(dirCache, 16 * 1024 * 1024);
        // Loads entries already on disk before the first lookup.
        mCache.initialize();
        mGifImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            @Override
            public byte[] getBytes(String url) {
                Cache.Entry entry = mCache.get(url);
                // A cache miss yields null rather than an empty array.
                return entry != null?entry.data:null;
            }

            @Override
            public void setBytes(String url, byte[] data) {
                Cache.Entry entry = new Cache.Entry();
                entry.data = data;
                mCache.put(url, entry);
            }

        });
        // Sharing this mapper keeps the encoder and the decoder consistent with each other.
        mPhraseMapper = new PhraseMapper();
        mPhraseBuilder = new PhraseBuilder(mPhraseMapper, new GiphyReader(requestQueue));
        mSpanBuilder = new SpanBuilder();
        mDecoder = new StickerMessageDecoder(mSpanBuilder, new EncodedElementsProcessor(mPhraseMapper));
        mEncoder = new StickerMessageEncoder(context, mPhraseMapper);
    }

    private StickerMessageEncoder.Result internalEncododedMessage(CharSequence charSequence) {
        return mEncoder.encode(charSequence);
    }

    public static PhraseMapper getPhraseMapper() {
        return getInstance(sContext, sDirCache).mPhraseMapper;
    }

    public static PhraseBuilder getPhraseBuilder() {
        return getInstance(sContext, sDirCache).mPhraseBuilder;
    }

    public static SpanBuilder getSpanBuilder() {
        return getInstance(sContext, sDirCache).mSpanBuilder;
    }

    public void setInternalViralString(String internalViralString) {
        mEncoder.setViralString(internalViralString);
    }

    /**
     * Reads the "feature" flag from the default shared preferences and returns true when it is
     * unset; sContext must already be set.
     */
    public static boolean isEnabled() {
       return  PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean("feature", true);
    }

    public static boolean isGifEnabled() {
        return  PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean("gifs", true);
    }

    public static ImageLoader getGifImageLoader() {
        return getInstance(sContext, sDirCache).mGifImageLoader;
    }

    public static Delegate getStickerSupplier() {
        return getInstance(sContext, sDirCache).mStickerSupplier;
    }

    public interface Delegate {
        Drawable getStickerDrawableById(long stickerId, int width, int height);
        Drawable getStickerDrawableById(ImageView v, long stickerId, int width, int height);
        boolean hasId(long stickerId);
        void onFeatureEnabledChange(boolean enabled);
    }

    /**
     * Identifies a sticker by its sticker id plus a pack id; two stickers are equal only when both
     * ids match.
     */
    public static class Sticker {
        long mTelegramStickerId;
        long mInternalPackId;

        public Sticker(long telegramStickerId, long internalPackId) {
            this.mTelegramStickerId = telegramStickerId;
            this.mInternalPackId = internalPackId;
        }

        /**
         * Only the sticker id goes to the delegate; the pack id plays no part in loading.
         */
        public Drawable loadDrawable(Delegate delegate, ImageView imageView, int width, int height) {
            return delegate.getStickerDrawableById(imageView, mTelegramStickerId, width, height);
        }

        public long getTelegramStickerId() {
            return mTelegramStickerId;
        }

        public long getInternalPackId() {
            return mInternalPackId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Sticker sticker = (Sticker) o;

            if (mTelegramStickerId != sticker.mTelegramStickerId) return false;
            return mInternalPackId == sticker.mInternalPackId ;

        }

        @Override
        public int hashCode() {
            // Each long is folded to an int by XOR-ing its high and low halves: ids 5 and 0 give
            // 31 * 5 + 0 = 155.
            int result = (int) (mTelegramStickerId ^ (mTelegramStickerId >>> 32));
            result = 31 * result + (int) (mInternalPackId ^ (mInternalPackId >>> 32));
            return result;
        }

    }
}
