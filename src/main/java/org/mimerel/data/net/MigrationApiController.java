package org.mimerel.data.net;

import java.util.HashMap;
import java.util.Map;

import org.mimerel.GetGemsLib;

import retrofit.http.Body;
import retrofit.http.POST;
import rx.Observable;
import rx.functions.Func1;

/**
 * Server calls of the wallet migration, made through GemsApi's Retrofit set-up under the same
 * base URL. They carry no token: the device auth and gems user id travel in the body, as the old
 * version's requests did.
 */
public class MigrationApiController {

    interface MigrationApi {
        @POST("/verify-pin")
        Observable<VerifyPinResponse> verifyPin(@Body Map<String, String> body);
    }

    static class VerifyPinResponse {
        boolean success;
        String status;
        String pinToken;
    }

    /** A refusal whose message is the server's status, as the migration's alert reads it. */
    static class Refusal extends ApiException {
        Refusal(String status) {
            super(status, null);
        }

        @Override
        public String getMessage() {
            return getErrorCode();
        }
    }

    /**
     * Checks the PIN hash with the server and emits its pin token, the secret part of the old
     * wallet's passphrase. A refusal arrives as an ApiException with the server status as its
     * message, and an answer without token as one with BAD_RESPONSE.
     */
    public Observable<String> verifyPin(String deviceAuth, String gemsUserId, String pinHash) {
        GetGemsLib lib = GetGemsLib.getInstance();
        Map<String, String> body = new HashMap<>();
        body.put("deviceAuth", deviceAuth);
        body.put("gemsUserId", gemsUserId);
        body.put("pinHash", pinHash);
        return GemsApi.ServiceGenerator.createService(MigrationApi.class, lib.getBaseUrl() + "/v2", null,
                lib.getVersionCode(), lib.getTelegramUserId())
                .verifyPin(body)
                .flatMap(new Func1<VerifyPinResponse, Observable<String>>() {
                    @Override
                    public Observable<String> call(VerifyPinResponse response) {
                        if (!response.success) {
                            return Observable.error(new ApiException(response.status, null));
                        }
                        return response.pinToken == null ? Observable.<String>error(new ApiException("BAD_RESPONSE", null))
                                : Observable.just(response.pinToken);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<String>>() {
                    @Override
                    public Observable<String> call(Throwable e) {
                        return Observable.error(e instanceof ApiException ? new Refusal(((ApiException) e).getErrorCode()) : e);
                    }
                });
    }
}
