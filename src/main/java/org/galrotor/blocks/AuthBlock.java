/*
 * Keyboard-input block base that holds an AuthData set from outside for subclasses to read, with
 * setResult forwarding unchanged to the parent.
 */
package org.galrotor.blocks;

import org.galrotor.entities.AuthData;
import org.galrotor.entities.Data;

public abstract class AuthBlock extends InputKeyBlock {

    private AuthData mAuthData;

    public void setAuthData(final AuthData authData) {
        mAuthData = authData;
    }

    @Override
    protected void setResult(Data data) {
        super.setResult(data);
    }

    protected AuthData getAuthData() {
        return mAuthData;
    }
}
