/*
 * Turns decoded elements and chosen stickers or GIFs into text spans. All sticker drawables come
 * from the delegate. With no delegate, or when a drawable is null, no span is made. build adds
 * sticker spans to a copy of the message, and the createSpan methods return a single span or null.
 */
package org.mimerel.stickermessage.core;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.List;

import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.GifUriSpan;
import org.mimerel.stickermessage.core.spans.StickerSpan;

import pl.droidsonroids.gif.GifDrawable;

public class SpanBuilder {
    private StickerMessage.Delegate mDelegate;

    public CharSequence build(CharSequence charSequence, List<ElementDecoder.Result> results, boolean initCache) {
        SpannableString ss = new SpannableString(charSequence);
        for (ElementDecoder.Result result : results) {
            if (result.hasStickerId()) {
                long stickerIndex = result.getStickerIndex();
                int startIndex = result.getStartIndex(); int endIndex = result.getEndIndex();
                // A preview decode (initCache) asks for 25x25 drawables; a full decode asks for
                // 35x35.
                Drawable d = getDrawable(stickerIndex, initCache ? 25 : 35);
                if (d != null) {
                    // Each span gets a Phrase over the whole message, not over the element's own
                    // text.
                    StickerSpan span = new StickerSpan(d, new Phrase(charSequence));
                    // Covers [start, end) of the result; INCLUSIVE_EXCLUSIVE extends the span over
                    // text inserted at its start but not at its end.
                    ss.setSpan(span, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ss;
    }

    public StickerSpan createSpan(StickerMessage.Sticker sticker, Phrase phrase) {
        long stickerIndex = sticker.getTelegramStickerId();
        Drawable d = getDrawable(stickerIndex, 35);
        if (d != null) {
            StickerSpan span = new StickerSpan(d, sticker, phrase);
            return span;
        }
        return null;
    }

    public GifUriSpan createSpan(GiphyReader.GifUri uri, Phrase phrase) {
        // A null drawable yields no span, so callers must handle null.
        GifDrawable drawable = uri.getDrawable();

        if (drawable != null) {
            return new GifUriSpan(drawable, uri, phrase);
        }
        return null;
    }
    private Drawable getDrawable(long stickerIndex, int size) {
        // Without a delegate every lookup returns null, so build and createSpan make no sticker
        // spans.
        if (mDelegate != null) {
            return mDelegate.getStickerDrawableById(stickerIndex, size, size);
        }
        return null;
    }

    public void setDelegate(StickerMessage.Delegate mDelegate) {
        this.mDelegate = mDelegate;
    }
}
