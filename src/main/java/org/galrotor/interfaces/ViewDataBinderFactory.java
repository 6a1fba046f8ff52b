package org.galrotor.interfaces;

import android.view.View;

import java.io.Serializable;

/**
 * Creates an {@link IViewDataBinder} for an existing view in your layout.
 */
public interface ViewDataBinderFactory extends Serializable {
    /**
     * Implementations must be serializable, so any fields they hold must be serializable too.
     */
    IViewDataBinder create(View view);
}
