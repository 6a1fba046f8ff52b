/*
 * Runs a flow of Blocks one at a time on the main thread. A subclass fills the list in createFlow,
 * and start resets the counter to -1 and advances to index 0. A normal block becomes current: it
 * receives the keyboard, abort and result delegates, and the OnBlockChangedListener is told. When
 * its result changes, onBlockResultChanged decides whether to advance, and the result becomes the
 * next block's input. An OperationalBlock is only run on the executor and never made current, so
 * the flow moves past it only on a further continueRun call. All list changes and advances are
 * posted to one main-thread handler, so they happen in call order.
 */
package org.galrotor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.galrotor.blocks.Block;
import org.galrotor.blocks.InputKeyBlock;
import org.galrotor.blocks.OperationalBlock;
import org.galrotor.entities.Data;
import org.galrotor.interfaces.KeyboardDelegate;
import org.galrotor.interfaces.StripAbortDelegate;

public abstract class FlowManager implements Block.ResultChangeListener {

    /**
     * Ordered flow; the entry at index mCounter is the block last advanced to.
     */
    private List<Block> mBlocks;

    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread posts it.
     */
    private Handler mUiHandler;

    /**
     * Starts at -1 after resetRunnableCounter, so the first ++ in continueRun lands on index 0.
     */
    private int mCounter;

    private KeyboardDelegate mKeyboardDelegate;

    private Block mCurrentBlock;

    private OnBlockChangedListener mOnBlockChangedListener;

    /**
     * Indices where addRelativeItemFlow(int, Block) inserted blocks; removeLastBlock uses them to
     * drop insertions beyond the block it returns to.
     */
    private List<Integer> mRelativePositions;
    protected final Context mContext;

    private StripAbortDelegate mStripAbortDelegate;

    protected ExecutorService mExecutorService;

    protected Analytics mAnalytics;

    protected interface OperationalDelegate<T> {

        void run(T result);
    }

    public interface OnBlockChangedListener {

        void onBlockChanged(Block prev, Block next);

        void onRemoveLastBlock(Block current, Block next);

        void onBackToFirstView();
    }

    protected PayKeyImpl.Settings mSettings;

    public FlowManager(Context context) {
        mUiHandler = new Handler(Looper.getMainLooper());
        mBlocks = new ArrayList<Block>();
        mRelativePositions = new ArrayList<Integer>();
        // The application context is stored in place of the one passed in.
        mContext = context.getApplicationContext();
    }

    void start() {
        clearFlow();
        createFlow();
        resetRunnableCounter();
        // addFlowItem calls made in createFlow are posted before this advance is, and the handler
        // runs posts in order, so the blocks exist when index 0 is read.
        continueRun();
    }

    protected final void clearFlow() {
        mBlocks.clear();
    }

    /**
     * Detaches the current block's delegates so it can no longer call back, then destroys every
     * block; the counter is left as is until start resets it.
     */
    void stop() {
        if (mCurrentBlock != null) {
            mCurrentBlock.setOnResultChangeListener(null);
            mCurrentBlock.setStripAbortDelegate(null);
            mCurrentBlock.setKeyboardDelegate(null);
        }
        mCurrentBlock = null;
        destroyBlocks(mBlocks);
    }

    private void destroyBlocks(List<Block> blocks) {
        for(Block block : blocks){
            block.destroy();
        }

        // Empties mBlocks whatever list was passed in.
        mBlocks.clear();
    }

    protected void onCreate() {

    }

    protected void onDestroy() {

    }

    final void setKeyboardDelegate(KeyboardDelegate keyboardDelegate) {
        mKeyboardDelegate = keyboardDelegate;
    }

    final void setOnBlockChangedListener(OnBlockChangedListener listener) {
        mOnBlockChangedListener = listener;
    }

    final void setStripAbortDelegate(StripAbortDelegate stripAbortDelegate) {
        mStripAbortDelegate = stripAbortDelegate;
    }

    /**
     * Writes the same field as setKeyboardDelegate, so whichever of the two is called last wins.
     */
    final void setTransactionOutputTextDelegate(KeyboardDelegate delegate) {
        mKeyboardDelegate = delegate;
    }

    final void setSettings(PayKeyImpl.Settings settings) {
        mSettings = settings;
    }

    final void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    final void onKeyboardSpaceInput() {
        // Keyboard input reaches the current block only when it is an InputKeyBlock; otherwise it
        // is dropped.
        if (mCurrentBlock instanceof InputKeyBlock) {
            ((InputKeyBlock) mCurrentBlock).space();
        }
    }

    final void onKeyboardBackspace() {
        if (mCurrentBlock instanceof InputKeyBlock) {
            ((InputKeyBlock) mCurrentBlock).backspace();
        }
    }

    final void onKeyboardString(String input) {
        if (mCurrentBlock instanceof InputKeyBlock) {
            ((InputKeyBlock) mCurrentBlock).append(input);
        }
    }

    /**
     * notify listener with textview's text is changed
     *
     * @param text edittext text
     */
    public final void notifyEditText(String text) {
        if (mKeyboardDelegate != null) {
            mKeyboardDelegate.setOutputText(text);
        }
    }

    /**
     * notifies the abort delegate that the transaction UI should be closed
     */
    public final void notifyCloseTransactionUi() {
        if (mStripAbortDelegate != null) {
            mStripAbortDelegate.onTransactionAbort();
        }
    }

    protected final void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        mUiHandler.post(runnable);
    }

    public final void runOnUiThread(Runnable runnable, long delayed) {
        mUiHandler.postDelayed(runnable, delayed);
    }
    
    protected final void runOnWorker(Runnable runnable) {
        // setExecutorService must have been called first; otherwise mExecutorService is null here.
        mExecutorService.submit(runnable);
    }

    @SuppressWarnings("unused")
    protected final void addFlowItem(final Block block) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable, so the exception is thrown on the
                // main thread and not to the caller.
                if (block instanceof OperationalBlock) {
                    throw new RuntimeException("You can't add OperationalBlock, please call addOperationFlowItem");
                }
                mBlocks.add(block);
            }
        });
    }

    @SuppressWarnings("unused")
    public final void addRelativeItemFlow(Block block) {
        addRelativeItemFlow(1, block);
    }

    @SuppressWarnings("unused")
    public final void addRelativeItemFlow(final int skip, final Block block) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // skip 1 inserts right after the current block. With mCounter 2 and skip 1, the
                // block goes to index 3 and 3 is recorded.
                mBlocks.add(mCounter + skip, block);
                mRelativePositions.add(mCounter + skip);
            }
        });
    }

    @SuppressWarnings("unused")
    public final <T> void addRelativeItemFlow(final OperationalDelegate<T> delegate) {
        addRelativeItemFlow(1, delegate);
    }

    @SuppressWarnings("unused")
    public final <T> void addRelativeItemFlow(final int relativePosition, final OperationalDelegate<T> delegate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBlocks.add(mCounter + relativePosition, new OperationalBlock<T>() {
                    @Override
                    public void run(final T data) {
                        // The delegate runs on the executor, not the main thread; a null delegate
                        // makes the block a no-op.
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.run(data);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @SuppressWarnings("unused")
    public final <T> void addOperationFlowItem(final OperationalDelegate<T> delegate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appended at the end of the flow, after every block added so far.
                mBlocks.add(new OperationalBlock<T>() {
                    @Override
                    public void run(final T data) {
                        runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.run(data);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @SuppressWarnings("all")
    protected final void setCurrentBlock(Block block) {
        if (block instanceof OperationalBlock) {
            ((OperationalBlock) block).run(block.getPreviousBlockResult());
        } else {
            final Block prev = mCurrentBlock;
            mCurrentBlock = block;
            mCurrentBlock.setKeyboardDelegate(mKeyboardDelegate);
            mCurrentBlock.setStripAbortDelegate(mStripAbortDelegate);
            mCurrentBlock.setOnResultChangeListener(this);
            // The listener must be set before the first normal block is reached.
            mOnBlockChangedListener.onBlockChanged(prev, mCurrentBlock);
        }
    }

    /**
     * steps back to the previous block and call the
     * callback's {@link OnBlockChangedListener#onRemoveLastBlock(Block, Block)}
     * <p/>
     * OperationalBlocks and blocks not added to the back stack are skipped
     */
    @SuppressWarnings("unused")
    protected final void removeLastBlock() {
        final Block prev = mCurrentBlock;
        // The block being left stops reporting results, so it cannot advance the flow any more.
        mCurrentBlock.setOnResultChangeListener(null);

        // Walks back past operational and non-back-stack blocks. For [A, Op, B(not back stack), C]
        // with the counter at 3, it stops at A (index 0). If there is no such block, get(-1)
        // throws IndexOutOfBoundsException.
        do {
            mCounter--;
            mCurrentBlock = mBlocks.get(mCounter);
        } while (mCurrentBlock instanceof OperationalBlock || !mCurrentBlock.isAddToBackStack());

        Iterator<Integer> it = mRelativePositions.iterator();
        Integer each;
        List<Integer> removed = new ArrayList<Integer>();
        while (it.hasNext()) {
            each = it.next();
            // Inserted blocks past the returned-to index belong to the abandoned path. For
            // example, a block inserted at 3 while at 2, then a step back from 3 to 2, removes
            // index 3.
            if (each > mCounter) {
                it.remove();
                removed.add(each);
            }
        }
        // Removed from the highest index down, so no removal shifts an index still to be removed.
        // intValue makes this remove by index, not by the Integer object.
        Collections.sort(removed, Collections.reverseOrder());
        for (Integer index : removed) {
            mBlocks.remove(index.intValue());
        }

        mCurrentBlock.setOnResultChangeListener(this);
        mOnBlockChangedListener.onRemoveLastBlock(prev, mCurrentBlock);
    }

    @SuppressWarnings("unused")
    protected final void skipNextFlowItem() {
        // Only moves the counter, so the next continueRun lands one block further on; the current
        // block is unchanged.
        mCounter++;
    }

    public final void continueRun() {
        continueRun(null);
    }

    /**
     * Advancing from the last block reaches get(size) and throws IndexOutOfBoundsException; the
     * explicit guard only catches a counter already at or past the size.
     */
    private void continueRun(final Data data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCounter >= mBlocks.size()) {
                    throw new RuntimeException("counter out of bounds");
                }
                Block block = mBlocks.get(++mCounter);
                // Null when reached through the public continueRun().
                block.setPreviousBlockResult(data);
                setCurrentBlock(block);
            }
        });
    }

    protected final void resetRunnableCounter() {
        // Also forgets the recorded insertions, since they index a flow about to be rebuilt.
        mRelativePositions.clear();
        mCounter = -1;
    }

    protected final void returnToFirstBlock() {
        // The listener is told first, then every block is destroyed and the flow is rebuilt from
        // index 0.
        mOnBlockChangedListener.onBackToFirstView();
        stop();
        start();
    }

    protected final boolean isCurrentBlock(Block block) {
        return mCurrentBlock == block;
    }

    @SuppressWarnings("unused")
    protected abstract void createFlow();

    @Override
    public final void onResultChanged(Data result) {
        // The current block's new result advances the flow unless the subclass hook returns false.
        if (onBlockResultChanged(result)) {
            continueRun(result);
        }
    }

    protected boolean onBlockResultChanged(Data result) {
        return true;
    }

    final Analytics getAnalytics() {
        // Created on first call and then reused.
        if (mAnalytics == null) {
            mAnalytics = createAnalytics();
        }
        return mAnalytics;
    }

    protected abstract Analytics createAnalytics();
}
