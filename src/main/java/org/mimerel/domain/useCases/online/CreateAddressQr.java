/*
 * Builds an Observable that, on each subscription, encodes the stored address string into a ZXing
 * QR bit matrix and converts that matrix into an ARGB bitmap. The address is captured when
 * buildUseCaseObservable runs, not when the subscriber runs. An encoding failure reaches the
 * subscriber through onError instead of being thrown.
 */
package org.mimerel.domain.useCases.online;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import rx.Observable;
import rx.Subscriber;

/**
 * Encodes an address or payment link into a QR bitmap: dark modules in the given colour, light
 * modules opaque white. setAddress must be called before execute.
 */
public class CreateAddressQr extends UseCase<Bitmap> {
    /**
     * This is the requested width and height in pixels; the loops take the real size from the
     * returned matrix, not from this constant.
     */
    private static final int SIZE = 150;
    private final int mColor;
    private String mAddress;

    public CreateAddressQr(int color) {
        mColor = color;
    }

    public CreateAddressQr setAddress(String address) {
        mAddress = address;
        return this;
    }

    @Override
    protected Observable<Bitmap> buildUseCaseObservable() {
        // Copied into a final local so the anonymous body sees the address as it was at build
        // time, not a later setAddress value.
        final String address = mAddress;
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    BitMatrix matrix = new MultiFormatWriter().encode(address, BarcodeFormat.QR_CODE, SIZE, SIZE);
                    int width = matrix.getWidth();
                    int height = matrix.getHeight();
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // The fill is row-major: module (x, y) goes to index y * width + x, so
                            // on a 150-wide matrix (3, 2) lands at 303.
                            pixels[y * width + x] = matrix.get(x, y) ? mColor : 0xFFFFFFFF;
                        }
                    }
                    subscriber.onNext(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
                    subscriber.onCompleted();
                } catch (WriterException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
