/*
 * Runs a step with no visible content: the view is an empty FrameLayout, and binding calls run
 * with the previous block's result cast unchecked to T.
 */
package org.galrotor.blocks;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class OperationalBlock<T> extends Block {
    @Override
    protected ViewHolder onCreateViewHolder(Context context) {
        return new Block.ViewHolder(new FrameLayout(context));
    }

    @Override
    protected void onBindViewHolder(Block.ViewHolder holder) {
        run((T) mPreviousBlockResult);
    }

    @Override
    public void setKeyboardLayout() {
    }

    public abstract void run(T previousBlockResult);
}
