/*
 * Holds a response body with two Boolean flags, success and saleAccountSet, which Gson fills by
 * matching the JSON keys named in the SerializedName annotations; the getters and setters give
 * plain access, and toString prints both flags on separate lines.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class SaleAccount {
  
  /**
   * Every field starts as null, so a key missing from the JSON stays null rather than false.
   */
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  @SerializedName("saleAccountSet")
  @ApiModelProperty("")
  private Boolean saleAccountSet = null;

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Boolean getSaleAccountSet() {
    return saleAccountSet;
  }

  public void setSaleAccountSet(Boolean saleAccountSet) {
    this.saleAccountSet = saleAccountSet;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SaleAccount {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  saleAccountSet: ").append(saleAccountSet).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
