/*
 * Callback that lets another component set a "next pressed" state and whether authorisation needs
 * to be retried.
 */
package org.mimerel.util;

public interface INextPressed{
    void setNextPressed(boolean value);
    void setNeedToRetryAuth(boolean value);
}
