/*
 * Receives the AuthData the user entered, such as a PIN or password.
 */
package org.galrotor.interfaces;

import org.galrotor.entities.AuthData;

public interface OnAuthResultListener {
    void onAuthResult(AuthData authData);
}
