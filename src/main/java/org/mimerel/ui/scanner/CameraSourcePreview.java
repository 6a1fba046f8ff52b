/*
 * Starts a camera source on the holder of its own full-size SurfaceView as soon as a start request
 * and a live surface both exist, whichever of start and surfaceCreated comes second, then gives
 * the overlay the preview size so its graphics scale to the view. stop and release only forward to
 * the source, and release also drops it, so nothing restarts until start supplies a new one.
 */
package org.mimerel.ui.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Holds the surface the camera preview is shown on. The camera source starts once both start has
 * been called and the surface exists.
 */
public class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = CameraSourcePreview.class.getSimpleName();

    private final SurfaceView mSurfaceView;
    private boolean mSurfaceAvailable;
    private boolean mStartRequested;
    private CameraSource mCameraSource;
    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        mOverlay = overlay;
        mStartRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            mCameraSource.start(mSurfaceView.getHolder());
            // The request is cleared only after a successful start, so if start throws, the
            // request stays pending and the next surfaceCreated retries it.
            mStartRequested = false;
            if (mOverlay != null) {
                mOverlay.setCameraInfo(mCameraSource.getPreviewWidth(), mCameraSource.getPreviewHeight());
            }
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            // With the source gone, startIfReady does nothing until start is called again.
            mCameraSource = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceAvailable = true;
        try {
            // A surface callback cannot throw IOException, so a failure is only logged and the
            // request stays pending.
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; stopping the source is left to stop().
        mSurfaceAvailable = false;
    }
}
