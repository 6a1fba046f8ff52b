package org.mimerel.data.util;

/**
 * Two values passed along one stream step.
 */
public class Pair<F, S> {

    private final F mFirst;
    private final S mSecond;

    public Pair(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    public F first() {
        return mFirst;
    }

    public S second() {
        return mSecond;
    }
}
