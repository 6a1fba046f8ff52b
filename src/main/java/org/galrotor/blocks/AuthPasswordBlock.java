/*
 * Abstract base type marking password-entry blocks; it adds nothing to AuthBlock itself.
 */
package org.galrotor.blocks;

public abstract class AuthPasswordBlock extends AuthBlock {
}
