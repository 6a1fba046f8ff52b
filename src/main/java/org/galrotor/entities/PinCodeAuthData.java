/*
 * Holds a PIN code as AuthData; clear resets it to null, as before any set.
 */
package org.galrotor.entities;

public class PinCodeAuthData extends AuthData {
    private String mPinCode;

    public String getPinCode() {
        return mPinCode;
    }

    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }

    @Override
    public void clear() {
        mPinCode = null;
    }


}
