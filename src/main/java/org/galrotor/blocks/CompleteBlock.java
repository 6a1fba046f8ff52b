/*
 * Completion-step base that adds nothing to the raw Block it extends.
 */
package org.galrotor.blocks;

public abstract class CompleteBlock extends Block {
}
