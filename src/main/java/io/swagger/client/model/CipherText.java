/*
 * Body that TransactionsApi.sendMultiSignMultipleUsersPut sends: a single string that Gson writes
 * under the key cipherText, echoed back by toString.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CipherText {
  
  /**
   * The text is passed through as given, and nothing here encodes or checks it. A null value is
   * left out of the JSON.
   */
  @SerializedName("cipherText")
  @ApiModelProperty("")
  private String cipherText = null;
  public String getCipherText() {
    return cipherText;
  }
  public void setCipherText(String cipherText) {
    this.cipherText = cipherText;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CipherText {\n");
    
    sb.append("  cipherText: ").append(cipherText).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
