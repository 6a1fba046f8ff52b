/*
 * User lookup endpoints for Retrofit. getGemsUserinfoByTelegramIdsPost is asynchronous and carries
 * its ids in a serialized body. The verification status and username search calls block the caller
 * and throw on failure.
 */
package io.swagger.client.api;

import io.swagger.client.model.TelegramUserIds;
import io.swagger.client.model.UserDetails;
import io.swagger.client.model.UserGemsIds;
import io.swagger.client.model.VerificationStatus;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface QueryApi {
  @POST("/get-gems-userinfo-by-telegram-ids")
  public Observable<UserGemsIds> getGemsUserinfoByTelegramIdsPost(@Query("os") String os, @Query("ver") String ver,@Body TelegramUserIds body);

  @GET("/get-user-verification-status")
  public VerificationStatus getUserVerificationStatusGet(@Query("os") String os, @Query("ver") String ver);

  /**
   * The prefix is sent as a query parameter, and the result is a single UserDetails object rather
   * than a list.
   */
  @GET("/user-search")
  public UserDetails userSearchGet(@Query("os") String os, @Query("ver") String ver, @Query("gemsUsernamePrefix") String gemsUsernamePrefix);
}
