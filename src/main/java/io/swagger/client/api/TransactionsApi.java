/*
 * Ledger and transfer endpoints for Retrofit, all returning Observables. Two GETs read the ledger
 * index or a page of transactions. The PUTs issue bonuses, buy products, send to several users and
 * withdraw funds, and most of them reply with SuccessExtended. Four of the PUTs serialize a model
 * into the request body.
 */
package io.swagger.client.api;

import io.swagger.client.model.CipherText;
import io.swagger.client.model.FundsWithdrawal;
import io.swagger.client.model.MultiUserSendRequest;
import io.swagger.client.model.ProductPurchase;
import io.swagger.client.model.Success;
import io.swagger.client.model.SuccessExtended;
import io.swagger.client.model.UserLedger;
import io.swagger.client.model.UserTransactions;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

import rx.Observable;

public interface TransactionsApi {
  @GET("/get-user-ledger-index")
  public Observable<UserLedger> getUserLedgerIndexGet(@Query("os") String os, @Query("ver") String ver);

  /**
   * offset and limit page through the results, and a null Integer or startTimestamp is left out of
   * the query.
   */
  @GET("/get-user-transactions")
  public Observable<UserTransactions> getUserTransactionsGet(@Query("os") String os, @Query("ver") String ver, @Query("offset") Integer offset, @Query("limit") Integer limit, @Query("startTimestamp") String startTimestamp);

  @PUT("/issue-bonus")
  public Observable<Success> issueBonusPut(@Query("os") String os, @Query("ver") String ver, @Query("bonusType") String bonusType);

  @PUT("/purchase-with-asset")
  public Observable<SuccessExtended> purchaseWithAssetPut(@Query("os") String os, @Query("ver") String ver,@Body ProductPurchase body);

  /**
   * The only call here without os and ver, so the request sends just the serialized body.
   */
  @PUT("/send-asset-multiple-users")
  public Observable<SuccessExtended> sendAssetMultipleUsersPut(@Body MultiUserSendRequest body);

  @PUT("/send-multi-sign-multiple-users")
  public Observable<SuccessExtended> sendMultiSignMultipleUsersPut(@Query("os") String os, @Query("ver") String ver,@Body CipherText body);

  @PUT("/withdraw-funds")
  public Observable<SuccessExtended> withdrawFundsPut(@Query("os") String os, @Query("ver") String ver,@Body FundsWithdrawal body);
}
