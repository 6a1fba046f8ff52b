/*
 * Notification endpoints: a blocking GET returns the pending notifications, and an asynchronous
 * PUT registers the device's gcmToken, passed as a query parameter rather than a body.
 */
package io.swagger.client.api;

import io.swagger.client.model.PendingNotifications;
import io.swagger.client.model.Success;

import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface NotificationsApi {
  @GET("/get-user-pending-notifications")
  public PendingNotifications getUserPendingNotificationsGet(@Query("os") String os, @Query("ver") String ver);

  @PUT("/set-user-device-gcmtoken")
  public Observable<Success> setUserDeviceGcmtokenPut(@Query("os") String os, @Query("ver") String ver, @Query("gcmToken") String gcmToken);
}
