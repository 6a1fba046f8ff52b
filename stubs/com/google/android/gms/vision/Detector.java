// Stand-in for Google Play services vision (com.google.android.gms.vision): runs detect on each frame
// received and hands the detections to its processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> mProcessor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        // Without a processor this stub drops the frame, whereas the library throws
        // IllegalStateException.
        if (mProcessor != null) {
            mProcessor.receiveDetections(new Detections<>(items, frame.getMetadata()));
        }
    }

    public void release() {
        if (mProcessor != null) {
            mProcessor.release();
            mProcessor = null;
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> mItems;
        private final Frame.Metadata mFrameMetadata;

        public Detections(SparseArray<T> items, Frame.Metadata frameMetadata) {
            mItems = items;
            mFrameMetadata = frameMetadata;
        }

        public SparseArray<T> getDetectedItems() {
            return mItems;
        }

        public Frame.Metadata getFrameMetadata() {
            return mFrameMetadata;
        }
    }
}
