/*
 * Fills a view with one user's data at a list position.
 */
package org.galrotor.interfaces;

public interface IViewDataBinder {
    void bind(IUser user, int position);
}
