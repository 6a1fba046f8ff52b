// Stand-in for the host messenger app: a small image view for avatars. Remote photos are not
// loaded by the stand-in, so a photo shows its placeholder drawable.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.tgnet.TLRPC;

public class BackupImageView extends View {

    /**
     * What the view draws: the drawable, its corner radius and whether it is shown.
     */
    public class ImageReceiver {
        private Drawable drawable;
        private int roundRadius;
        private boolean visible = true;

        public void setRoundRadius(int value) {
            roundRadius = value;
            invalidate();
        }

        public void setVisible(boolean value, boolean invalidate) {
            visible = value;
            if (invalidate) {
                invalidate();
            }
        }
    }

    public ImageReceiver imageReceiver;
    public int width = -1;
    public int height = -1;

    public BackupImageView(Context context) {
        super(context);
        init();
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        imageReceiver = new ImageReceiver();
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    public void setImage(TLRPC.FileLocation location, String filter, AvatarDrawable placeholder) {
        imageReceiver.drawable = placeholder;
        invalidate();
    }

    public void setImageResource(int resId) {
        imageReceiver.drawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setRoundRadius(int value) {
        imageReceiver.setRoundRadius(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = imageReceiver.drawable;
        if (drawable == null || !imageReceiver.visible) {
            return;
        }
        int w = width == -1 ? getWidth() : width;
        int h = height == -1 ? getHeight() : height;
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        canvas.save();
        if (imageReceiver.roundRadius > 0) {
            Path path = new Path();
            path.addRoundRect(new RectF(left, top, left + w, top + h), imageReceiver.roundRadius, imageReceiver.roundRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        drawable.setBounds(left, top, left + w, top + h);
        drawable.draw(canvas);
        canvas.restore();
    }
}
