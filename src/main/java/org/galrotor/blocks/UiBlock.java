/*
 * Block that subscribes to a DataCollector from its constructor through bindObservables and
 * unsubscribes in destroy, which subclasses cannot override.
 */
package org.galrotor.blocks;

import org.galrotor.entities.Data;
import org.galrotor.util.DataCollector;

public abstract class UiBlock<T extends Data> extends Block<T> {
    private DataCollector mDataCollector;
    public UiBlock(DataCollector collector) {
        mDataCollector = collector;
        // Runs before subclass constructor bodies and field initializers, so implementations can
        // use only state this class has set.
        bindObservables();
    }

    public void addDataObserver(Class<? extends Data> data, DataCollector.Callback o) {
        mDataCollector.addObserver(data, o);
    }

    public void removeDataObserver(Class<? extends Data> data, DataCollector.Callback o) {
        mDataCollector.removeObserver(data, o);
    }

    abstract void bindObservables();
    abstract void unbindObservables();

    @Override
    public final void destroy() {
        super.destroy();
        unbindObservables();
    }
}
