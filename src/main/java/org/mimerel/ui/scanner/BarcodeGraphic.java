/*
 * Holds the latest Barcode from its tracker and draws that barcode's bounding box as a white 4px
 * outline. The box is mapped from frame coordinates to view coordinates through the Graphic's
 * scaleX and scaleY.
 */
package org.mimerel.ui.scanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * A frame around one tracked barcode.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint mPaint = new Paint();
    /**
     * updateItem uses postInvalidate, so it may run off the UI thread, while draw runs on it;
     * volatile makes the newest barcode visible to draw.
     */
    private volatile Barcode mBarcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    public void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local so that a concurrent update cannot swap the barcode between the
        // null check and its use.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }
        Rect box = barcode.getBoundingBox();
        canvas.drawRect(scaleX(box.left), scaleY(box.top), scaleX(box.right), scaleY(box.bottom), mPaint);
    }
}
