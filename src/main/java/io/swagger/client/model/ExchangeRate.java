/*
 * One currency's rate entry holding a currency code and two prices. Gson fills them from the JSON
 * keys of the same names, and toString prints all three.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ExchangeRate {
  
  @SerializedName("currencyCode")
  @ApiModelProperty("")
  private String currencyCode = null;
  public String getCurrencyCode() {
    return currencyCode;
  }
  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  
  /**
   * A Float holds about seven significant digits, so a price like 123456.789 prints as 123456.79.
   */
  @SerializedName("btcPrice")
  @ApiModelProperty("")
  private Float btcPrice = null;
  public Float getBtcPrice() {
    return btcPrice;
  }
  public void setBtcPrice(Float btcPrice) {
    this.btcPrice = btcPrice;
  }

  
  /**
   * Same Float type and null default as btcPrice, so a missing key leaves it null.
   */
  @SerializedName("gemPrice")
  @ApiModelProperty("")
  private Float gemPrice = null;
  public Float getGemPrice() {
    return gemPrice;
  }
  public void setGemPrice(Float gemPrice) {
    this.gemPrice = gemPrice;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ExchangeRate {\n");
    
    sb.append("  currencyCode: ").append(currencyCode).append("\n");
    sb.append("  btcPrice: ").append(btcPrice).append("\n");
    sb.append("  gemPrice: ").append(gemPrice).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
