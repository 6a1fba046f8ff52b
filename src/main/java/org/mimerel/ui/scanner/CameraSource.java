/*
 * Drives the android.hardware.Camera API. A Builder records the facing, frame rate, focus mode and
 * flash mode. start opens the first camera with that facing, applies the supported settings, sets
 * the orientation, and begins a preview whose callback wraps each NV21 frame for the detector.
 * Only one camera is held at a time: start does nothing while a camera is open, stop releases it
 * so start can run again, and release also frees the detector.
 */
package org.mimerel.ui.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Shows the camera preview on a surface and hands every preview frame to the detector. On a
 * device without a camera of the wanted facing, start opens nothing and no frame arrives.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    private final Context mContext;
    private final Detector<?> mDetector;
    /**
     * These are the defaults kept when the Builder does not override them: the back camera at 30
     * fps.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private float mRequestedFps = 30f;
    private String mFocusMode;
    private String mFlashMode;
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(context, detector);
        }

        /**
         * @param facing Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
         */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        /**
         * This is a rate in frames per second; start picks the supported range nearest to it.
         */
        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * A null or unsupported mode leaves the camera's own.
         */
        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            mCameraSource.mFlashMode = flashMode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Preview frame size as the detector sees it (upright); 0 before a camera has started.
     */
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the wanted facing. The cameraId < 0 condition ends the loop
        // once one is found, so info still holds that camera's data for the orientation maths
        // below.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            return this;
        }
        final Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Camera.open reports a busy or failing camera with a RuntimeException. It is rethrown
            // as the IOException that start declares, with the cause kept.
            throw new IOException("Could not open camera " + cameraId, e);
        }
        Camera.Parameters parameters = camera.getParameters();
        if (isSupported(parameters.getSupportedFocusModes(), mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        if (isSupported(parameters.getSupportedFlashModes(), mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        // The fps range closest to the requested rate (ranges are in frames per 1000 s).
        int wanted = (int) (mRequestedFps * 1000);
        int[] best = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            // The distance is the sum of how far each end of the range lies from the wanted rate.
            // At 30 fps (30000), a [15000, 30000] range scores 15000, while [30000, 30000] scores
            // 0 and wins. On a tie the earlier range is kept.
            int distance = Math.abs(wanted - range[0]) + Math.abs(wanted - range[1]);
            if (best == null || distance < Math.abs(wanted - best[0]) + Math.abs(wanted - best[1])) {
                best = range;
            }
        }
        // An empty list leaves best null and keeps the camera's own range.
        if (best != null) {
            parameters.setPreviewFpsRange(best[0], best[1]);
        }
        // This matches the NV21 format that the preview callback declares for each Frame.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);

        // The display rotation constant (0 to 3) times 90 gives degrees, so Surface.ROTATION_90
        // becomes 90.
        int degrees = 90 * ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Front cameras add the display angle and back cameras subtract it. For example, a back
        // sensor at 90 gives 90 with the display at 0, and 0 with the display at 90.
        final int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // For the front camera the preview turn is (360 - rotation) % 360, so a rotation of 270 is
        // set as 90. Back cameras use the rotation as it is.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation);
        final Camera.Size size = parameters.getPreviewSize();
        // At 90 or 270 degrees width and height swap: a 640x480 preview at rotation 90 reports 480
        // wide and 640 high.
        mPreviewWidth = rotation % 180 == 0 ? size.width : size.height;
        mPreviewHeight = rotation % 180 == 0 ? size.height : size.width;

        // An IOException thrown by setPreviewDisplay propagates out of start.
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Frames keep the sensor's unrotated size. The rotation is passed as a count of
                // quarter turns, so 270 becomes 3, which tells the detector how to turn the frame.
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                        .setRotation(rotation / 90)
                        .build());
            }
        });
        camera.startPreview();
        // The camera is stored only after the preview starts, so the early return at the top of
        // start applies only to a camera that got this far.
        mCamera = camera;
        return this;
    }

    private static boolean isSupported(List<String> modes, String mode) {
        return mode != null && modes != null && modes.contains(mode);
    }

    /**
     * Gives the camera back; start may be called again.
     */
    public void stop() {
        if (mCamera != null) {
            // The callback is removed before stopping and releasing the camera, so no frame
            // reaches the detector from a camera that is being torn down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Stops the camera and releases the detector; this source cannot be used afterwards.
     */
    public void release() {
        stop();
        // The camera is stopped first, so no frame can arrive at a detector that has already been
        // released.
        mDetector.release();
    }
}
