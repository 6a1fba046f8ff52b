/*
 * Abstract AuthBlock that must also implement OtpListener.OnOtpCodeListener.
 */
package org.galrotor.blocks;

import org.galrotor.recievers.OtpListener;

public abstract class AuthOtpBlock extends AuthBlock implements OtpListener.OnOtpCodeListener {

}
