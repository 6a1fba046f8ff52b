/*
 * Abstract base type marking PIN-code blocks; it adds nothing to AuthBlock itself.
 */
package org.galrotor.blocks;

public abstract class AuthPinCodeBlock extends AuthBlock {
}
