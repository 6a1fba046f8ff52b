/*
 * Unchecked exception with no message or fields of its own.
 */
package org.mimerel.domain.exceptions;

public class NoGemUserFoundException extends RuntimeException {
}
