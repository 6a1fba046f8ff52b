/*
 * Holds a balance response, a success flag and a gem balance, both filled by Gson from JSON keys
 * of the same names and printed by toString on separate lines.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserBalance {
  
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  /**
   * Stored as a boxed Float, so the balance has single precision and is null when the response
   * omits it; code that unboxes it must check for null first.
   */
  @SerializedName("gemBalance")
  @ApiModelProperty("")
  private Float gemBalance = null;

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Float getGemBalance() {
    return gemBalance;
  }

  public void setGemBalance(Float gemBalance) {
    this.gemBalance = gemBalance;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserBalance {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  gemBalance: ").append(gemBalance).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
