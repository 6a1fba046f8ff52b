/*
 * Holds the single deposit address text of a reply, bound by Gson from the JSON key address and
 * left null when that key is absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserDepositAddress {
  
  @SerializedName("address")
  @ApiModelProperty("")
  private String address = null;
  public String getAddress() {
    return address;
  }
  public void setAddress(String address) {
    this.address = address;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserDepositAddress {\n");
    
    // Prints the address as received, or null when none came back.
    sb.append("  address: ").append(address).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
