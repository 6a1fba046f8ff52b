/*
 * Wraps a single string identifier read from the JSON key telegramUserId, with a getter, a setter
 * and a multi-line toString; it is also the element type of the list held by TelegramUserIds.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class TelegramUserId {
  
  /**
   * Kept as a String, so it holds whatever text the JSON carries, and it is null until set.
   */
  @SerializedName("telegramUserId")
  @ApiModelProperty("")
  private String telegramUserId = null;

  public String getTelegramUserId() {
    return telegramUserId;
  }

  public void setTelegramUserId(String telegramUserId) {
    this.telegramUserId = telegramUserId;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TelegramUserId {\n");
    
    sb.append("  telegramUserId: ").append(telegramUserId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
