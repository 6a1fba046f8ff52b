package org.galrotor;

import org.galrotor.keyboard.library.latin.LatinIME;

/**
 * create is package-private, so only subclasses in org.galrotor can implement it.
 */
public abstract class PayKeyLogicFactory {
    abstract PayKeyLogic create(LatinIME ime);
}
