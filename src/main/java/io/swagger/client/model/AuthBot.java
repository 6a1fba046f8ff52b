/*
 * Response of telegramBotNamesGet. Gson fills the success flag and the telebot string from the
 * matching JSON keys, and toString prints both.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class AuthBot {
  
  /**
   * The flag is boxed, so an absent key leaves it null rather than false; check for null before
   * unboxing.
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

  
  @SerializedName("telebot")
  @ApiModelProperty("")
  private String telebot = null;
  public String getTelebot() {
    return telebot;
  }
  public void setTelebot(String telebot) {
    this.telebot = telebot;
  }

  

  @Override
  public String toString()  {
    // Each field is printed on its own indented line, and a null field appears as the text null.
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthBot {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  telebot: ").append(telebot).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
