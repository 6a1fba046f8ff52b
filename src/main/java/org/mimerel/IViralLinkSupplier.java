/*
 * Supplies share link strings for plus GIFs and for stickers, given a Context.
 */
package org.mimerel;

import android.content.Context;

public interface IViralLinkSupplier {
    String getPlusGifViralLink(Context context);

    String getStickerViralLink(Context context);
}
