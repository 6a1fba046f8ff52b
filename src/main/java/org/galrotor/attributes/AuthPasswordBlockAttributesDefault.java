/*
 * Holds the settings for a password block: a lock icon drawable id, set to pk_lock_white_24dp by
 * the constructor and replaceable through setLockResourceId, and a background color set over the
 * inherited zero default.
 */
package org.galrotor.attributes;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.AuthPasswordBlockAttributes;

public class AuthPasswordBlockAttributesDefault
        extends DefaultAttributes
        implements AuthPasswordBlockAttributes {

    private int mLockResourceId;

    public AuthPasswordBlockAttributesDefault() {
        mLockResourceId = R.drawable.pk_lock_white_24dp;
        setBackgroundColor(0xff3396cc);
    }

    public int getLockResourceId() {
        return mLockResourceId;
    }

    public void setLockResourceId(int lockResourceId) {
        mLockResourceId = lockResourceId;
    }
}
