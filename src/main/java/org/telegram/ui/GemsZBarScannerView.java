/*
 * Wraps the ZBar barcode scanner view so that decoding can be paused without stopping the camera,
 * removes the last child view that the base layout adds, and starts the camera with flash and
 * autofocus off and every barcode format enabled.
 */
package org.telegram.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.mimerel.util.LoggerImpl;

public class GemsZBarScannerView extends ZBarScannerView {
    private static final String TAG = GemsZBarScannerView.class.getSimpleName();
    /**
     * Checked on each preview frame; while false, frames are passed over without being decoded.
     */
    private boolean isEnabled = true;

    public GemsZBarScannerView(Context context) { super(context); }
    public GemsZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setupLayout() {
        super.setupLayout();
        // Drop the last child view added by the base layout
        removeViewAt(getChildCount()-1);
    }

    /**
     * Takes effect from the next preview frame; it also logs the new state and invalidates the
     * view.
     */
    public void setScanEnabled(boolean enabled) {
        isEnabled = enabled;
        LoggerImpl.info(TAG, String.valueOf(enabled));
        invalidate();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isEnabled)
            super.onPreviewFrame(data, camera);
        else
            // Skip decoding but keep requesting frames while scanning is paused
            camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void startCamera() {
        setFlash(false);
        setAutoFocus(false);
        setFormats(BarcodeFormat.ALL_FORMATS);
        super.startCamera();
    }
}
