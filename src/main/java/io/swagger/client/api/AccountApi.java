/*
 * Account endpoints as a Retrofit interface whose implementation is generated at runtime, with
 * every argument sent as a query parameter on the path given. Observable methods send the request
 * only once something subscribes and report failure through onError. getUserShareStatusGet returns
 * its model directly, so it blocks the caller and throws on failure.
 */
package io.swagger.client.api;

import io.swagger.client.model.AvailableBonuses;
import io.swagger.client.model.SharedStatus;
import io.swagger.client.model.Success;
import io.swagger.client.model.UserBalance;
import io.swagger.client.model.UserDepositAddress;

import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface AccountApi {
  @GET("/get-available-bonuses")
  public Observable<AvailableBonuses> getAvailableBonusesGet(@Query("os") String os, @Query("ver") String ver);

  @GET("/get-balances")
  public Observable<UserBalance> getBalancesGet(@Query("os") String os, @Query("ver") String ver);

  @GET("/get-deposit-address")
  public Observable<UserDepositAddress> getDepositAddressGet(@Query("os") String os, @Query("ver") String ver, @Query("assetName") String assetName);

  @GET("/get-user-share-status")
  public SharedStatus getUserShareStatusGet(@Query("os") String os, @Query("ver") String ver);

  /**
   * The bitcoin address travels as a query parameter, not a request body, even though this is a
   * PUT.
   */
  @PUT("/set-bitcoin-deposit-address")
  public Observable<Success> setBitcoinDepositAddressPut(@Query("os") String os, @Query("ver") String ver, @Query("btcAddress") String btcAddress);
}
