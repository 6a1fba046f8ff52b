package org.mimerel.ui.scanner;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes, for each barcode the detector finds, a tracker that shows it on the overlay while it
 * stays in view.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay) {
        mGraphicOverlay = graphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        return new Tracker<Barcode>() {
            private boolean mShown;

            @Override
            public void onNewItem(int id, Barcode item) {
                // The barcode is set first: adding the graphic starts a capture that reads it.
                graphic.updateItem(item);
                mGraphicOverlay.add(graphic);
                mShown = true;
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                graphic.updateItem(item);
                if (!mShown) {
                    mGraphicOverlay.add(graphic);
                    mShown = true;
                }
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                mGraphicOverlay.remove(graphic);
                mShown = false;
            }

            @Override
            public void onDone() {
                mGraphicOverlay.remove(graphic);
            }
        };
    }
}
