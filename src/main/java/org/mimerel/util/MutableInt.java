/*
 * Wraps one int so callbacks holding a final reference can still change it.
 */
package org.mimerel.util;

public class MutableInt {

    public int value;

    public MutableInt(int value) {
        this.value = value;
    }
}
