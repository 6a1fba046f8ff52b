/*
 * Unchecked exception for rejected parameters, with or without a detail message.
 */
package org.mimerel.domain.exceptions;

public class InvalidParamsException extends RuntimeException {

    public InvalidParamsException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidParamsException() {}

}
