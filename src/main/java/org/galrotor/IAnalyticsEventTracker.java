/*
 * Callback that receives analytics Events, such as input-method switch events.
 */
package org.galrotor;

public interface IAnalyticsEventTracker {
    void onEvent(Event event);
}
