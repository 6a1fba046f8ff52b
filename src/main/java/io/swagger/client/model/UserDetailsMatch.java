/*
 * Holds four strings that pair one person's identity in two systems: a gems username and user id
 * alongside a Telegram user id and a Telegram username. Gson fills each field from the JSON key
 * named in its SerializedName annotation, the accessors read and write the fields directly, and
 * toString prints all four, one per line.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class UserDetailsMatch {
  
  /**
   * All four fields start as null, so any key the JSON leaves out stays null and toString prints
   * it as the text null.
   */
  @SerializedName("gemsUsername")
  @ApiModelProperty("")
  private String gemsUsername = null;
  @SerializedName("gemsUserId")
  @ApiModelProperty("")
  private String gemsUserId = null;
  /**
   * The Telegram user id is kept as text here, just as it is in TelegramUserId.
   */
  @SerializedName("telegramUserId")
  @ApiModelProperty("")
  private String telegramUserId = null;
  @SerializedName("telegramUsername")
  @ApiModelProperty("")
  private String telegramUsername = null;

  public String getGemsUsername() {
    return gemsUsername;
  }

  public void setGemsUsername(String gemsUsername) {
    this.gemsUsername = gemsUsername;
  }

  public String getGemsUserId() {
    return gemsUserId;
  }

  public void setGemsUserId(String gemsUserId) {
    this.gemsUserId = gemsUserId;
  }

  public String getTelegramUserId() {
    return telegramUserId;
  }

  public void setTelegramUserId(String telegramUserId) {
    this.telegramUserId = telegramUserId;
  }

  public String getTelegramUsername() {
    return telegramUsername;
  }

  public void setTelegramUsername(String telegramUsername) {
    this.telegramUsername = telegramUsername;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserDetailsMatch {\n");
    
    sb.append("  gemsUsername: ").append(gemsUsername).append("\n");
    sb.append("  gemsUserId: ").append(gemsUserId).append("\n");
    sb.append("  telegramUserId: ").append(telegramUserId).append("\n");
    sb.append("  telegramUsername: ").append(telegramUsername).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
