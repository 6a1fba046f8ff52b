/*
 * Wraps the rates list of an exchange-rate reply so Gson can bind the JSON object's rates key to a
 * typed list of ExchangeRate elements.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class ExchangeRates {
  
  /**
   * Null, not empty, when the key is absent.
   */
  @SerializedName("rates")
  @ApiModelProperty("")
  private List<ExchangeRate> rates = null;
  public List<ExchangeRate> getRates() {
    return rates;
  }
  public void setRates(List<ExchangeRate> rates) {
    this.rates = rates;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExchangeRates {\n");
    
    // List.toString joins each element's own multi-line toString inside brackets; a null list
    // prints as null.
    sb.append("  rates: ").append(rates).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
