package org.galrotor.keyboard.library.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so pending messages do not keep the owner
 * alive. getOwnerInstance returns null once the owner is gone.
 */
public class LeakGuardHandlerWrapper<T> extends Handler {

    private final WeakReference<T> mOwnerInstanceRef;

    public LeakGuardHandlerWrapper(T ownerInstance) {
        super(Looper.getMainLooper());
        mOwnerInstanceRef = new WeakReference<T>(ownerInstance);
    }

    public T getOwnerInstance() {
        return mOwnerInstanceRef.get();
    }
}
