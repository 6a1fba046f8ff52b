/*
 * Wraps the list found under the JSON key telegramUserIds, with each element deserialized by Gson
 * into a TelegramUserId; the accessors pass the list reference in and out directly.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class TelegramUserIds {
  
  @SerializedName("telegramUserIds")
  @ApiModelProperty("")
  private List<TelegramUserId> telegramUserIds = null;

  public List<TelegramUserId> getTelegramUserIds() {
    return telegramUserIds;
  }

  public void setTelegramUserIds(List<TelegramUserId> telegramUserIds) {
    this.telegramUserIds = telegramUserIds;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TelegramUserIds {\n");
    
    // Appending the list calls List.toString, which prints each element's own multi-line toString;
    // a missing list prints as null.
    sb.append("  telegramUserIds: ").append(telegramUserIds).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
