/*
 * Base for a screen step whose view is built once by createView, which calls the subclass hooks
 * onCreateViewHolder then onBindViewHolder and then notifies an optional Delegate. Subclasses
 * report their outcome through setResult to a weakly held ResultChangeListener, request
 * cancellation through notifyAbort, and ask for a keyboard through the show methods; each of these
 * does nothing when its delegate was never set. The created holder is kept so setVisibility and
 * equalsView can act on the same view later. Attributes, the full-screen, back-stack and
 * hide-on-background flags, and the previous step's result are stored for callers and subclasses
 * to read.
 */
package org.galrotor.blocks;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import org.galrotor.attributes.Attributes;
import org.galrotor.entities.Data;
import org.galrotor.interfaces.KeyboardDelegate;
import org.galrotor.interfaces.StripAbortDelegate;

public abstract class Block<T> {
    private boolean mAddToBackStack = true;
    private boolean mHideOnBackground = true;
    /**
     * Held weakly so the block does not keep the listener alive; once the listener is collected,
     * results are dropped silently.
     */
    private WeakReference<ResultChangeListener> mResultChangeListener;
    private StripAbortDelegate mStripAbortDelegate;
    private KeyboardDelegate mKeyboardDelegate;
    private Attributes mAttributes;
    private ViewHolder mViewHolder;
    private boolean isFullScreen;
    private Delegate mDelegate;
    /**
     * Output of the step before this one, set through setPreviousBlockResult and readable by
     * subclasses in their bind hook.
     */
    protected Data mPreviousBlockResult;

    public final View createView(Context context) {
        mViewHolder = onCreateViewHolder(context);
        View v = mViewHolder.mView;
        // The view is disabled yet clickable: a clickable view still consumes touches while
        // disabled, so taps on the block don't fall through to views behind it.
        v.setEnabled(false);
        v.setClickable(true);
        // Binding runs right after creation, so the attributes and mPreviousBlockResult must
        // already be set when createView is called.
        onBindViewHolder(mViewHolder);
        if (mDelegate != null) {
            mDelegate.onBlockCreated(mViewHolder);
        }
        return v;
    }

    protected abstract ViewHolder onCreateViewHolder(Context context);

    protected abstract void onBindViewHolder(ViewHolder holder);

    /**
     * Does nothing when no listener was set or the listener has been garbage collected.
     */
    protected void setResult(Data data) {
        if (mResultChangeListener != null && mResultChangeListener.get() != null) {
            mResultChangeListener.get().onResultChanged(data);
        }
    }

    public final void setOnResultChangeListener(ResultChangeListener listener) {
        mResultChangeListener = new WeakReference<>(listener);
    }

    public final void setStripAbortDelegate(StripAbortDelegate stripAbortDelegate) {
        mStripAbortDelegate = stripAbortDelegate;
    }

    public final void setKeyboardDelegate(KeyboardDelegate keyboardDelegate) {
        mKeyboardDelegate = keyboardDelegate;
    }

    protected final void notifyAbort() {
        if (mStripAbortDelegate != null) {
            mStripAbortDelegate.onTransactionAbort();
        }
    }

    protected final void showNumericKeyboard() {
        if (mKeyboardDelegate != null) {
            mKeyboardDelegate.showNumericKeyboard();
        }
    }

    protected final void showAlphaKeyboard() {
        if (mKeyboardDelegate != null) {
            mKeyboardDelegate.showAlphaKeyboard();
        }
    }

    public abstract void setKeyboardLayout();

    public final void setAttributes(Attributes attributes) {
        mAttributes = attributes;
    }

    public final Attributes getAttributes() {
        return mAttributes;
    }

    public final void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public final boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Does nothing until createView has stored a holder.
     */
    public final void setVisibility(int visibility) {
        if (mViewHolder != null && mViewHolder.mView != null) {
            mViewHolder.mView.setVisibility(visibility);
        }

    }

    /**
     * Identity check against the created root view; returns false before createView.
     */
    public final boolean equalsView(View v) {
        return mViewHolder != null && v == mViewHolder.mView;
    }

    public final Block<T> setDelegate(Delegate delegate) {
        mDelegate = delegate;
        return this;
    }

    public void destroy() {
    }

    public static class ViewHolder {
        public View mView;
        public ViewHolder(View view) {
            mView = view;
        }
    }

    public interface ResultChangeListener {
        void onResultChanged(Data data);
    }

    public interface Delegate {
        void onBlockCreated(ViewHolder holder);
    }

    public void setPreviousBlockResult(Data result) {
        mPreviousBlockResult = result;
    }

    public Data getPreviousBlockResult() {
        return mPreviousBlockResult;
    }
    
    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }
    
    public Block<T> setAddToBackStack(boolean add) {
        mAddToBackStack = add;
        return this;
    }
    
    public void setHideOnBackground(boolean hideOnBackground) {
        mHideOnBackground = hideOnBackground;
    }
    
    public boolean isHideOnBackground() {
        return mHideOnBackground;
    }
}
