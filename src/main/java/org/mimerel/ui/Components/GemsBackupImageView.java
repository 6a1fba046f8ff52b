/*
 * Draws an optional circular outline over the avatar image that the superclass renders. init sets
 * up the stroke style and default width, and onDraw paints the base image first so the circle
 * lands on top of it. The bezel is drawn only after setIsDrawPhotoBezel(true), and the setters
 * only store values that the next onDraw reads.
 */
package org.mimerel.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.BackupImageView;

public class GemsBackupImageView extends BackupImageView {
	/**
	 * Static, so every instance shares this one Paint; onDraw sets width and colour each time
	 * before drawing, so one view's settings never carry over to another.
	 */
	private static final Paint strokePaint = new Paint();

	private boolean mIsDrawPhotoBezel;
	private int mDrawPhotoBezelColor = Color.WHITE;
	private int mStrokeWidth;

	public GemsBackupImageView(Context context) {
		super(context);
	}

	public GemsBackupImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GemsBackupImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void init() {
		super.init();
		strokePaint.setStyle(Paint.Style.STROKE);
		// Default stroke of 1dp, which replaces any setStrokeWidth value set earlier, so custom
		// widths must be set after construction.
		mStrokeWidth = AndroidUtilities.dp(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIsDrawPhotoBezel) {
			strokePaint.setStrokeWidth(mStrokeWidth);
			strokePaint.setColor(mDrawPhotoBezelColor);
			int size;
			int cx;
			int cy;
			// When width or height is -1, the full view width is the diameter. Otherwise the image
			// width is the diameter and the circle is centred on the image inside the view.
			if (width == -1 || height == -1) {
				size = getWidth();
				cx = size / 2;
				cy = size / 2;
			} else {
				size = width;
				// The centre is the view's midpoint expressed through the image offset, e.g. view
				// 120 wide with image 100 gives (120-100)/2 + 100/2 = 60.
				cx = (getWidth() - width) / 2 + width / 2;
				cy = (getHeight() - height) / 2 + height / 2;
			}
			// The radius is pulled in by half the stroke so the line stays inside the diameter,
			// e.g. size 100 with stroke 2 gives radius 49, whose outer edge reaches 50.
			canvas.drawCircle(cx, cy, (size - mStrokeWidth) / 2, strokePaint);
		}
	}

	public void setIsDrawPhotoBezel(boolean isDrawPhotoBezel) {
		mIsDrawPhotoBezel = isDrawPhotoBezel;
	}

	public void setDrawPhotoBezelColor(int drawPhotoBezelColor) {
		mDrawPhotoBezelColor = drawPhotoBezelColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}
}
