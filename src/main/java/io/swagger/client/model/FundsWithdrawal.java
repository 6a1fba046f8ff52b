/*
 * Body that TransactionsApi.withdrawFundsPut sends: a destination address, an asset name, a
 * quantity and a ledger index. Gson writes each one under the key of the same name, and toString
 * lists all four.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

@ApiModel(description = "")
public class FundsWithdrawal {
  
  @SerializedName("destAddress")
  @ApiModelProperty("")
  private String destAddress = null;
  public String getDestAddress() {
    return destAddress;
  }
  public void setDestAddress(String destAddress) {
    this.destAddress = destAddress;
  }

  
  @SerializedName("assetName")
  @ApiModelProperty("")
  private String assetName = null;
  public String getAssetName() {
    return assetName;
  }
  public void setAssetName(String assetName) {
    this.assetName = assetName;
  }

  
  /**
   * BigDecimal keeps the decimal amount exact, so 0.1 stays 0.1 instead of turning into the binary
   * approximation a Float would hold. Gson writes it as a JSON number.
   */
  @SerializedName("quantity")
  @ApiModelProperty("")
  private BigDecimal quantity = null;
  public BigDecimal getQuantity() {
    return quantity;
  }
  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  
  /**
   * An Integer, so it can be left null, and Gson then omits the key from the body.
   */
  @SerializedName("ledgerIndex")
  @ApiModelProperty("")
  private Integer ledgerIndex = null;
  public Integer getLedgerIndex() {
    return ledgerIndex;
  }
  public void setLedgerIndex(Integer ledgerIndex) {
    this.ledgerIndex = ledgerIndex;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class FundsWithdrawal {\n");
    
    sb.append("  destAddress: ").append(destAddress).append("\n");
    sb.append("  assetName: ").append(assetName).append("\n");
    sb.append("  quantity: ").append(quantity).append("\n");
    sb.append("  ledgerIndex: ").append(ledgerIndex).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
