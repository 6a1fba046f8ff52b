/*
 * Fetches the counterparty configuration with a blocking GET that sends no parameters.
 */
package io.swagger.client.api;

import io.swagger.client.model.XCPConfigs;

import retrofit.http.GET;

public interface ConfigApi {
  @GET("/get-counterparty-config")
  public XCPConfigs getCounterpartyConfigGet();
}
