/*
 * Unchecked API exception for connectivity failures, carrying an error code and a cause.
 */
package org.mimerel.data.net;

public class ApiConectivityExcetpion extends ApiException {

    public ApiConectivityExcetpion(String errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

}
