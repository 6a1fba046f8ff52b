/*
 * Referral endpoints for Retrofit: three asynchronous calls fetch inviter info, fetch referrer
 * stats or set the inviter. rGet is a blocking GET with no parameters.
 */
package io.swagger.client.api;

import io.swagger.client.model.ReferralStat;
import io.swagger.client.model.ReferralStats;
import io.swagger.client.model.Success;

import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface ReferralsApi {
  @GET("/get-inviter-info")
  public Observable<ReferralStat> getReferral(@Query("os") String os, @Query("ver") String ver);

  @GET("/get-referrer-stats")
  public Observable<ReferralStats> getReferrerStatsGet(@Query("os") String os, @Query("ver") String ver);

  /**
   * Declared to return Void, so the caller gets no value back, and a failed request throws.
   */
  @GET("/r")
  public Void rGet();

  @PUT("/set-inviter")
  public Observable<Success> setInviterPut(@Query("os") String os, @Query("ver") String ver, @Query("inviterGemsUserId") String inviterGemsUserId);
}
