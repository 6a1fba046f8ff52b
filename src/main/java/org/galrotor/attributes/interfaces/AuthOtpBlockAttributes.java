/*
 * Declares an attributes type that stores and returns a listener of the nested
 * OtpListener.OnParseOtpFromSmsListener type.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;
import org.galrotor.recievers.OtpListener;

public interface AuthOtpBlockAttributes extends Attributes {

    public void setOnParseOtpFromSmsListener(final OtpListener.OnParseOtpFromSmsListener onParseOtpFromSmsListener);

    public OtpListener.OnParseOtpFromSmsListener getOnParseOtpFromSmsListener();
}
