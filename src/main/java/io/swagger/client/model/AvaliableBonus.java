package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * One element of AvailableBonuses.availableBonuses (the misspelt name is the one the callers use).
 */
@ApiModel(description = "")
public class AvaliableBonus {
  
  /**
   * The bonus type name, e.g. FAUCETBONUS; matched against Bonus.Types case-insensitively.
   */
  @SerializedName("txType")
  @ApiModelProperty("")
  private String txType = null;
  public String getTxType() {
    return txType;
  }
  public void setTxType(String txType) {
    this.txType = txType;
  }

  
  /**
   * In whole gems. Boxed, so a missing key leaves it null.
   */
  @SerializedName("amount")
  @ApiModelProperty("")
  private BigDecimal amount = null;
  public BigDecimal getAmount() {
    return amount;
  }
  public void setAmount(BigDecimal amount) {
    this.amount = amount;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AvaliableBonus {\n");
    
    sb.append("  txType: ").append(txType).append("\n");
    sb.append("  amount: ").append(amount).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
