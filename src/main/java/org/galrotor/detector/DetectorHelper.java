package org.galrotor.detector;

/**
 * Process-wide holder of the one listener that receives detected contact names.
 */
public class DetectorHelper {

    public interface Listener {
        void onDetect(String name);
    }

    private static final DetectorHelper sInstance = new DetectorHelper();
    private Listener mListener;

    public static DetectorHelper getInstance() {
        return sInstance;
    }

    /**
     * Replaces the listener; null removes it.
     */
    public void addListener(Listener listener) {
        mListener = listener;
    }
}
