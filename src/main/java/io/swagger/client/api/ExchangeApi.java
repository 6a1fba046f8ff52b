/*
 * A single asynchronous Retrofit call that fetches crypto exchange rates, sending only os and ver
 * as query parameters.
 */
package io.swagger.client.api;

import io.swagger.client.model.ExchangeRates;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface ExchangeApi {
  @GET("/get-crypto-rates")
  public Observable<ExchangeRates> getCryptoRatesGet(@Query("os") String os, @Query("ver") String ver);
}
