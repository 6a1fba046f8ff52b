/*
 * Lets outside key input reach a block: append, space and backspace forward to a single
 * OnInputListener, and input is dropped while no listener is set.
 */
package org.galrotor.blocks;

public abstract class InputKeyBlock<T> extends Block<T> {
    private OnInputListener mOnInputListener;
    protected interface OnInputListener {
        void onAppend(String text);
        void onSpace();
        void onBackSpace();
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public final void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }
    public final void append(String text) {
        if (mOnInputListener != null) {
            mOnInputListener.onAppend(text);
        }
    }
    public final void space() {
        if (mOnInputListener != null) {
            mOnInputListener.onSpace();
        }
    }
    public final void backspace() {
        if (mOnInputListener != null) {
            mOnInputListener.onBackSpace();
        }
    }
}
