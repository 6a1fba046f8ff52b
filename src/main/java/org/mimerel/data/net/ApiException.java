/*
 * Unchecked exception that pairs a string error code with the underlying cause; toString prints
 * them as "CODE (cause)".
 */
package org.mimerel.data.net;

public class ApiException extends RuntimeException {

    String mErrorCode;

    public ApiException(String errorCode, Throwable throwable) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", mErrorCode,getCause());
    }
}
