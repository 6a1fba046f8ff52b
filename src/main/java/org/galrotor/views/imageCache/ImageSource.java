/*
 * Describes one image from a URI, a drawable resource id or a ready drawable, and applies it to an
 * ImageView or preloads it. A contact name becomes a colored 36dp square showing initials, built
 * once per name and reused through a shared LRU cache. setToImageView hands URI loading to
 * Picasso, and fetch warms Picasso only for URI and resource-id sources.
 */
package org.galrotor.views.imageCache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import org.galrotor.util.ColorGenerator;
import org.galrotor.util.ViewUtil;
import org.galrotor.views.TextDrawable;
import com.squareup.picasso.Picasso;

public class ImageSource {
    private Uri mUri;
    private int mResourceId;
    private Drawable mDrawable;

    /**
     * Shared by every instance and keyed by contact name. With LruCache's default size of 1 per
     * entry, the limit of 4,194,304 counts entries, not bytes.
     */
    static android.util.LruCache<String, Drawable> sCache = new android.util.LruCache<>(1024 * 4 * 1024);
    /**
     * Set only by the contact-name factory, so it stays 0 for the other kinds of source.
     */
    private int mColor;

    public static ImageSource newSource(Uri uri) {
        ImageSource img = new ImageSource();
        img.mUri = uri;
        return img;
    }

    public static ImageSource newSource(String contactName) {
        ColorGenerator generator = ColorGenerator.MATERIAL;
        int color = generator.getColor(contactName);

        String text = getTextDrawableString(contactName).toUpperCase();

        // The color and initials are recomputed on each call, but the drawable is built only on a
        // cache miss, so equal names share one drawable.
        Drawable drawable = sCache.get(contactName);
        if (drawable == null) {
            drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(ViewUtil.dp(36))
                    .height(ViewUtil.dp(36))
                    .toUpperCase()
                    .endConfig()
                    .buildRect(text, color);
            sCache.put(contactName, drawable);
        }
        ImageSource imageSource = newDrawable(drawable);
        imageSource.mColor = color;
        return imageSource;
    }

    public static ImageSource newDrawable(Drawable drawable) {
        ImageSource img = new ImageSource();
        img.mDrawable = drawable;
        return img;
    }

    public static ImageSource newResourceIdSource(int resId) {
        ImageSource img = new ImageSource();
        img.mResourceId = resId;
        return img;
    }

    @NonNull
    private static String getTextDrawableString(String contactName) {
        // A null or empty name falls through and yields a single space.
        String text = " ";
        if (!TextUtils.isEmpty(contactName)) {
            // Splits on single spaces. "Ada Lovelace" gives "AL", but "Ada  Lovelace" has an empty
            // second piece, so it gives only "A".
            String[] split = contactName.split(" ");
            if (split.length > 1) {
                String one = "";
                String two = "";
                if (split[0].length() > 0) {
                    one = String.valueOf(split[0].charAt(0));
                }
                if (split[1].length() > 0) {
                    two = String.valueOf(split[1].charAt(0));
                }
                text = one + two;
            } else {
                // A one-word name keeps just its first character, so "Ada" gives "A".
                switch (split[0].length()) {
                    case 0:
                        text = "";
                        break;
                    case 1:
                        text = String.valueOf(split[0].charAt(0));
                        break;
                    default:
                        text = split[0].substring(0, 1);
                        break;
                }
            }

        }
        return text;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * A drawable wins over a URI, and a URI wins over a resource id. Resource id 0 counts as
     * unset, and with nothing set the view is left unchanged.
     */
    public void setToImageView(ImageView to) {
        if (mDrawable != null) {
            to.setImageDrawable(mDrawable);
        } else if (mUri != null) {
            Picasso.with(to.getContext()).load(mUri).into(to);
        } else if (mResourceId != 0) {
            to.setImageResource(mResourceId);
        }
    }

    public void fetch(Context context) {
        if (mDrawable == null) {
            if (mUri != null) {
                Picasso.with(context).load(mUri).fetch();
            } else if (mResourceId != 0) {
                Picasso.with(context).load(mResourceId).fetch();

            }
        }
    }
}
