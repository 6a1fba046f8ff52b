/*
 * Advertising endpoints for Retrofit: one GET fetches the configuration, and two POSTs serialize
 * their model into the request body while os and ver stay query parameters. All three return
 * Observables, so nothing is sent until a subscriber attaches.
 */
package io.swagger.client.api;

import io.swagger.client.model.AdSeen;
import io.swagger.client.model.AdvertisingConfig;
import io.swagger.client.model.Success;
import io.swagger.client.model.UserChannelStatus;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface AdvertisingApi {
  @GET("/get-advertising-configuration")
  public Observable<AdvertisingConfig> getUserChannelInfo(@Query("os") String os, @Query("ver") String ver);

  @POST("/ads-seen-by-user")
  public Observable<Success> postAdSeen(@Query("os") String os, @Query("ver") String ver,@Body AdSeen body);

  @POST("/set-user-channel-status")
  public Observable<Success> postUserChannelStatus(@Query("os") String os, @Query("ver") String ver,@Body UserChannelStatus body);
}
