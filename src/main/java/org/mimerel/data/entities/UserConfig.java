/*
 * Holds one ad-channel flag, false unless package code sets the field.
 */
package org.mimerel.data.entities;

public class UserConfig {

    boolean mAdChannelEnabled;

    public UserConfig() {
    }



    public boolean isAdChannelEnabled() {
        return mAdChannelEnabled;
    }
}
