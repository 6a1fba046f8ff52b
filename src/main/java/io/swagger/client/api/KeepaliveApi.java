/*
 * Device endpoints for Retrofit: keepalivePut is asynchronous and sends only os and ver. Listing
 * and removing devices block the caller and throw on failure.
 */
package io.swagger.client.api;

import io.swagger.client.model.Success;
import io.swagger.client.model.UserDevices;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface KeepaliveApi {
  @GET("/get-user-devices")
  public UserDevices getUserDevicesGet(@Query("os") String os, @Query("ver") String ver);

  @PUT("/keepalive")
  public Observable<Success> keepalivePut(@Query("os") String os, @Query("ver") String ver);

  /**
   * The device to remove is named in the query string.
   */
  @DELETE("/remove-user-device")
  public Success removeUserDeviceDelete(@Query("os") String os, @Query("ver") String ver, @Query("device") String device);
}
