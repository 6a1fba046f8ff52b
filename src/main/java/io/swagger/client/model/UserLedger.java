/*
 * Holds a ledger response, a success flag plus an integer ledger index, filled by Gson from
 * matching JSON keys and printed one per line by toString.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserLedger {
  
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  /**
   * Stored as a boxed Integer, so it is null when the key is absent, and unboxing it into an int
   * without a null check throws NullPointerException.
   */
  @SerializedName("ledgerIndex")
  @ApiModelProperty("")
  private Integer ledgerIndex = null;

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Integer getLedgerIndex() {
    return ledgerIndex;
  }

  public void setLedgerIndex(Integer ledgerIndex) {
    this.ledgerIndex = ledgerIndex;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserLedger {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  ledgerIndex: ").append(ledgerIndex).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
