/*
 * Abstract base type marking username-and-password blocks; it adds nothing to AuthBlock itself.
 */
package org.galrotor.blocks;

public abstract class AuthUsernamePasswordBlock extends AuthBlock {
}
