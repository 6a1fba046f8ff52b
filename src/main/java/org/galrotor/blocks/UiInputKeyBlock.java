/*
 * Key-input block bound to a DataCollector: the constructor calls bindObservables and the final
 * destroy calls unbindObservables, both of which do nothing by default.
 */
package org.galrotor.blocks;

import org.galrotor.entities.Data;
import org.galrotor.util.DataCollector;

public abstract class UiInputKeyBlock<T extends Data> extends InputKeyBlock<T> {

    private DataCollector mDataCollector;

    public UiInputKeyBlock(DataCollector collector) {
        mDataCollector = collector;
        // Runs during construction, before subclass constructor bodies, so overrides see the
        // subclass's own fields still unset.
        bindObservables();
    }

    public final void addDataObserver(Class<? extends Data> data, DataCollector.Callback o) {
        mDataCollector.addObserver(data, o);
    }

    public final void removeDataObserver(Class<? extends Data> data, DataCollector.Callback o) {
        mDataCollector.removeObserver(data, o);
    }

    protected void bindObservables() {}
    protected void unbindObservables() {}

    protected DataCollector getDataCollector() {
        return mDataCollector;
    }

    @Override
    public final void destroy() {
        super.destroy();
        unbindObservables();
    }
}
