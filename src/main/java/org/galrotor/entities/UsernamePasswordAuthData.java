/*
 * Holds a username and password pair as a subclass of AuthData and overrides its clear.
 */
package org.galrotor.entities;

/**
 * Username and password credential; clear drops both.
 */
public class UsernamePasswordAuthData extends AuthData {
    private String mUsername;
    private String mPassword;

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void clear() {
        // After clear both getters return null until the setters are called again.
        mUsername = null;
        mPassword = null;
    }
}
