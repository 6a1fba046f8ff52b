// Stand-in for the host messenger app: shared pieces of its list cells.
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

class CellText {

    static TextView create(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * A thin grey line along the bottom of the cell when divider is true.
     */
    static void divider(View cell, boolean divider) {
        cell.setBackground(divider ? new Divider() : null);
    }

    private static class Divider extends Drawable {
        private final Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(0xffd9d9d9);
            canvas.drawRect(getBounds().left, getBounds().bottom - 1, getBounds().right, getBounds().bottom, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
