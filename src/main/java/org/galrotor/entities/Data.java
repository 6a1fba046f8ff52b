package org.galrotor.entities;

/**
 * Represents direct user interaction with the SDK (such input of amount, contact or auth data)
 */
public interface Data {
}
