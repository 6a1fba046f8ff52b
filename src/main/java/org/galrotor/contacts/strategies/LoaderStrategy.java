package org.galrotor.contacts.strategies;

import org.galrotor.contacts.UserList;

/**
 * A strategy to apply on {@link org.galrotor.contacts.UserList}
 */
public interface LoaderStrategy {

    /**
     * Applies the strategy to the user list
     */
    void run(UserList list);
}
