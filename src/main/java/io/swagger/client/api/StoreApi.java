/*
 * Store endpoints: a blocking GET returns one product's details by productId, and an asynchronous
 * GET lists the products of the type named by typeName.
 */
package io.swagger.client.api;

import io.swagger.client.model.ProductDetails;
import io.swagger.client.model.ProductsByType;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface StoreApi {
  @GET("/get-product-details")
  public ProductDetails getProductDetailsGet(@Query("os") String os, @Query("ver") String ver, @Query("productId") String productId);

  @GET("/get-type-products")
  public Observable<ProductsByType> getTypeProductsGet(@Query("os") String os, @Query("ver") String ver, @Query("typeName") String typeName);
}
