/*
 * Marks ad channel messages as seen by passing a dialog id and the highest message id to the
 * advertise store. Callers chain the setters and then build, and the values are read only when
 * buildUseCaseObservable runs, so later setter calls change the next build.
 */
package org.mimerel.domain.useCases.online;

import android.content.Context;

import org.mimerel.data.stores.AdvertiseDataStore;

import rx.Observable;

public class AdChannelMarkMessageReadUseCase extends UseCase {
    Context mContext;
    /**
     * Stays 0 until setMaxMessageId is called.
     */
    long mMaxMessageId;
    AdvertiseDataStore mAdvertiseDataStore;
    private String mDialogId;

    public AdChannelMarkMessageReadUseCase(AdvertiseDataStore advertiseDataStore) {
        mAdvertiseDataStore = advertiseDataStore;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return mAdvertiseDataStore.notifyAdChannelSeen(mMaxMessageId, mDialogId);
    }

    public AdChannelMarkMessageReadUseCase setContext(Context context) {
        mContext = context;
        return this;
    }

    public AdChannelMarkMessageReadUseCase setMaxMessageId(long maxMessageId) {
        mMaxMessageId = maxMessageId;
        return this;
    }

    public AdChannelMarkMessageReadUseCase setDialogId(String dialogId) {
        mDialogId = dialogId;
        return this;
    }

}
