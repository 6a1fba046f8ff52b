/*
 * Holds a response body with two Boolean flags, success and sharedDetails, which Gson maps from
 * JSON keys of the same names through the SerializedName annotations; toString lists both values,
 * one per line, under a class header.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class SharedStatus {
  
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  @SerializedName("sharedDetails")
  @ApiModelProperty("")
  private Boolean sharedDetails = null;

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public Boolean getSharedDetails() {
    return sharedDetails;
  }

  public void setSharedDetails(Boolean sharedDetails) {
    this.sharedDetails = sharedDetails;
  }


  /**
   * A null flag prints as the text null, which keeps an absent key distinct from an explicit
   * false.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SharedStatus {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  sharedDetails: ").append(sharedDetails).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
