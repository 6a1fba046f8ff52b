package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Response of the send, withdraw and purchase calls.
 */
@ApiModel(description = "")
public class SuccessExtended {
  
  /**
   * Boxed, so a missing key leaves it null; unboxing it unchecked throws NullPointerException.
   */
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  public Boolean getSuccess() {
    return success;
  }
  public void setSuccess(Boolean success) {
    this.success = success;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class SuccessExtended {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
