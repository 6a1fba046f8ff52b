// Stand-in for the host messenger app: the placeholder avatar, a coloured circle with the initials
// of a user or chat.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class AvatarDrawable extends Drawable {

    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a, 0xffd5a340};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = COLORS[0];
    private String initials = "";

    public AvatarDrawable() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public AvatarDrawable(TLObject object) {
        this(object, false);
    }

    public AvatarDrawable(TLObject object, boolean profile) {
        this();
        if (object instanceof TLRPC.User) {
            setInfo((TLRPC.User) object);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            color = getProfileBackColorForId(chat.id);
            initials = letters(chat.title, null);
        }
    }

    public static int getProfileBackColorForId(int id) {
        return COLORS[Math.abs(id) % COLORS.length];
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            color = getProfileBackColorForId(user.id);
            initials = letters(user.first_name, user.last_name);
        }
        invalidateSelf();
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    private static String letters(String first, String last) {
        String text = "";
        if (first != null && first.length() > 0) {
            text += first.substring(0, 1);
        }
        if (last != null && last.length() > 0) {
            text += last.substring(0, 1);
        }
        return text.toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        paint.setColor(color);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f, paint);
        textPaint.setTextSize(size * 0.4f);
        canvas.drawText(initials, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
