// Stand-in for Google Play services vision (com.google.android.gms.vision): one camera image with its size.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private final Metadata mMetadata = new Metadata();
    private ByteBuffer mImageData;

    private Frame() {
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public ByteBuffer getGrayscaleImageData() {
        return mImageData;
    }

    public static class Metadata {
        private int mWidth;
        private int mHeight;
        private int mRotation;

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getRotation() {
            return mRotation;
        }
    }

    public static class Builder {
        private final Frame mFrame = new Frame();

        /**
         * This stub ignores the format, whereas the library accepts only NV16, NV21 or YV12 and
         * throws on other formats.
         */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            mFrame.mImageData = data;
            mFrame.mMetadata.mWidth = width;
            mFrame.mMetadata.mHeight = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            mFrame.mMetadata.mRotation = rotation;
            return this;
        }

        public Frame build() {
            return mFrame;
        }
    }
}
