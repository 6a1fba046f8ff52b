package org.mimerel.data.net;

import rx.Observable;

/**
 * GemsApi's implementation calls the API without a token refresh.
 */
public interface IAuthenticateServiceAPI {

    /**
     * Get Bot used for authentication.
     * @return Observable<String>
     */
    Observable<String> getAuthBot();
}
