package org.mimerel.data.util;

import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;

/**
 * Default subscriber for work whose result nobody waits for: it ignores values and logs completion
 * and errors under the given tag. Subclasses override what they need.
 */
public class BaseSubscriber<T> extends RxJavaUtil.RetroSubscriber<T> {

    private final String mTag;

    public BaseSubscriber(String tag) {
        mTag = tag;
    }

    @Override
    public void onCompleted() {
        Logger.debug(mTag, "onCompleted");
    }

    @Override
    public void onError(RxJavaUtil.InternalError error) {
        Logger.error(mTag, "onError '%s'", error.getReadableText());
        error.logException(mTag);
    }

    @Override
    public void onNext(T t) {
    }
}
