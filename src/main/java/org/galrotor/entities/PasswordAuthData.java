/*
 * Holds a password as AuthData; clear sets it to an empty string, not null.
 */
package org.galrotor.entities;

public class PasswordAuthData extends AuthData {

    private String mPassword;

    @Override
    public void clear() {
        mPassword = "";
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }
}
