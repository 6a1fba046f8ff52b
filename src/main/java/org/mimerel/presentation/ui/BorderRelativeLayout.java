/*
 * Draws a stroked rectangle in onDraw, which runs before the children are drawn, so the children
 * paint over it. The colour comes from setPaintColor, which also asks for a redraw.
 */
package org.mimerel.presentation.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.telegram.messenger.AndroidUtilities;

/**
 * RelativeLayout with a 1dp border drawn in the paint colour around its bounds.
 */
public class BorderRelativeLayout extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(AndroidUtilities.dp(1));
        // A ViewGroup skips onDraw by default; without this call the border would never appear.
        setWillNotDraw(false);
    }

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the view's bounds.
        float inset = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mPaint);
    }
}
