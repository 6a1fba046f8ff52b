/*
 * Callback pair for success and error, with EmptyCallback whose two methods do nothing.
 */
package org.galrotor.views.imageCache;

public interface Callback {
    void onSuccess();

    void onError();

    public class EmptyCallback implements Callback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    }
}
