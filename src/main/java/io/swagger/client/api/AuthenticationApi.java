/*
 * Authentication endpoints for Retrofit. Both POSTs carry every argument as a query parameter with
 * no body, and they return their model directly, blocking the caller. telegramBotNamesGet is the
 * only asynchronous call.
 */
package io.swagger.client.api;

import io.swagger.client.model.AuthBot;
import io.swagger.client.model.JWTToken;
import io.swagger.client.model.Success;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface AuthenticationApi {
  /**
   * All six values, including the verification code, go into the URL query string, and Retrofit
   * leaves out any that are null.
   */
  @POST("/complete-authentication")
  public JWTToken completeAuthenticationPost(@Query("os") String os, @Query("ver") String ver, @Query("verificationCode") String verificationCode, @Query("deviceAuth") String deviceAuth, @Query("username") String username, @Query("phoneNumber") String phoneNumber);

  @POST("/start-authentication")
  public Success startAuthenticationPost(@Query("os") String os, @Query("ver") String ver, @Query("phoneNumber") String phoneNumber);

  @GET("/telegram-bot-names")
  public Observable<AuthBot> telegramBotNamesGet(@Query("os") String os, @Query("ver") String ver);
}
