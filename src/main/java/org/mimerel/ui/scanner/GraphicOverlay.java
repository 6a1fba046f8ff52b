package org.mimerel.ui.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Draws one graphic per item the scanner tracks, over the camera preview. Graphics may be added
 * and removed from the detector's thread. Each newly added graphic is a capture: the listener is
 * told on the UI thread.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    public interface OnCaputreListener {
        void onCapture();
    }

    /**
     * Something drawn over the preview, in preview coordinates.
     */
    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Preview coordinates to view coordinates.
         */
        public float scaleX(float x) {
            return x * mOverlay.mWidthScale;
        }

        public float scaleY(float y) {
            return y * mOverlay.mHeightScale;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    private final Object mLock = new Object();
    private final Set<T> mGraphics = new LinkedHashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;
    private float mWidthScale = 1f;
    private float mHeightScale = 1f;
    private OnCaputreListener mOnCaputreListener;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCaputreListener(OnCaputreListener listener) {
        mOnCaputreListener = listener;
    }

    /**
     * Size of the preview frames, upright, so graphics can be scaled to this view.
     */
    public void setCameraInfo(int previewWidth, int previewHeight) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        postInvalidate();
    }

    public void add(T graphic) {
        boolean added;
        synchronized (mLock) {
            added = mGraphics.add(graphic);
        }
        postInvalidate();
        if (added) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnCaputreListener != null) {
                        mOnCaputreListener.onCapture();
                    }
                }
            });
        }
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /**
     * The graphic added first among those shown, or null.
     */
    public T getFirstGraphic() {
        synchronized (mLock) {
            return mGraphics.isEmpty() ? null : mGraphics.iterator().next();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                mWidthScale = (float) getWidth() / mPreviewWidth;
                mHeightScale = (float) getHeight() / mPreviewHeight;
            }
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
