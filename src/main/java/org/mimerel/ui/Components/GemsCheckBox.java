/*
 * A single progress value from 0 to 1 drives the drawing: it scales the radius of the filled
 * circle. The grey ring is always drawn at full size, and the tick appears only when progress is
 * exactly 1f. setChecked either sets the value at once or animates it from its current value, so a
 * reversal in mid-animation continues from where the fill was.
 */
package org.mimerel.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import org.mimerel.getgems.R;
import org.telegram.messenger.AndroidUtilities;

/**
 * Round check box: a grey ring when unchecked, a filled circle with a white tick when checked.
 * The change can grow or shrink the fill over 200 ms.
 */
public class GemsCheckBox extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;
    private ValueAnimator mAnimator;

    public GemsCheckBox(Context context) {
        this(context, null);
    }

    public GemsCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(AndroidUtilities.dp(2));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setChecked(boolean checked, boolean animated) {
        float target = checked ? 1f : 0f;
        // Cancelling first stops an older animation from writing its values over the new target.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animated) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is subtracted so that the ring's stroke, which straddles the circle,
        // stays inside the view.
        float radius = Math.min(cx, cy) - mPaint.getStrokeWidth();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.gems));
        canvas.drawCircle(cx, cy, radius * mProgress, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        // The tick is drawn only at exactly 1f, so it never shows while the fill is still growing.
        if (mProgress == 1f) {
            mPaint.setColor(Color.WHITE);
            float u = radius / 2;
            // The tick is two segments in units of u, half the radius, relative to the centre with
            // y growing downward. The first runs from (-u, 0) down to (-u/3, 2u/3); the second
            // runs from there up to (u, -2u/3).
            canvas.drawLine(cx - u, cy, cx - u / 3, cy + u * 2 / 3, mPaint);
            canvas.drawLine(cx - u / 3, cy + u * 2 / 3, cx + u, cy - u * 2 / 3, mPaint);
        }
    }
}
