/*
 * Sale account endpoints as Retrofit calls. Both return their model directly, so each blocks the
 * calling thread and throws when the request fails.
 */
package io.swagger.client.api;

import io.swagger.client.model.SaleAccount;
import io.swagger.client.model.Success;

import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface AirdropApi {
  @GET("/user-has-sale-account")
  public SaleAccount userHasSaleAccountGet(@Query("os") String os, @Query("ver") String ver);

  @PUT("/user-set-sale-account")
  public Success userSetSaleAccountPut(@Query("os") String os, @Query("ver") String ver, @Query("accountEmail") String accountEmail);
}
