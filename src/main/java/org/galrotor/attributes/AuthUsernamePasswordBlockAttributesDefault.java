/*
 * Holds the settings for a username and password block. No setter is declared here, so the lock
 * drawable id stays pk_lock_white_24dp from the constructor, and the background color is set over
 * the inherited default.
 */
package org.galrotor.attributes;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.AuthUsernamePasswordBlockAttributes;

public class AuthUsernamePasswordBlockAttributesDefault
        extends DefaultAttributes
        implements AuthUsernamePasswordBlockAttributes {

    private int mLockResourceId;

    public AuthUsernamePasswordBlockAttributesDefault() {
        mLockResourceId = R.drawable.pk_lock_white_24dp;
        setBackgroundColor(0xff3396cc);
    }

    public int getLockResourceId() {
        return mLockResourceId;
    }
}
