/*
 * Holds the single status text of an error reply, filled by Gson from the JSON key status; a reply
 * without that key leaves it null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Body of every error response; GemsApi reads status as the error code.
 */
@ApiModel(description = "")
public class Error {
  
  @SerializedName("status")
  @ApiModelProperty("")
  private String status = null;
  public String getStatus() {
    return status;
  }
  public void setStatus(String status) {
    this.status = status;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Error {\n");
    
    // A null status prints as the word null, since StringBuilder.append writes a null object that
    // way.
    sb.append("  status: ").append(status).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
