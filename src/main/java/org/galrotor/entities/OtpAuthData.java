/*
 * Holds a one-time code as AuthData; clear resets the code to null.
 */
package org.galrotor.entities;

public class OtpAuthData extends AuthData {
    private String mCode;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public void clear() {
        mCode = null;
    }
}
