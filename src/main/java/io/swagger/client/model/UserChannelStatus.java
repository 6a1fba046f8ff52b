/*
 * Models one advertising channel entry: a numeric id, a display name, a public username, the
 * on/off flag and the telegramChannelId. The same class is read from replies and written as a
 * request body, so each field feeds both directions. A field left null is dropped from the JSON
 * that Gson writes.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One ad channel and whether this user has it on; also the body of set-user-channel-status.
 */
@ApiModel(description = "")
public class UserChannelStatus {
  
  @SerializedName("channelId")
  @ApiModelProperty("")
  private Integer channelId = null;
  public Integer getChannelId() {
    return channelId;
  }
  public void setChannelId(Integer channelId) {
    this.channelId = channelId;
  }

  
  @SerializedName("channelName")
  @ApiModelProperty("")
  private String channelName = null;
  public String getChannelName() {
    return channelName;
  }
  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  
  /**
   * The channel's public username.
   */
  @SerializedName("chatId")
  @ApiModelProperty("")
  private String chatId = null;
  public String getChatId() {
    return chatId;
  }
  public void setChatId(String chatId) {
    this.chatId = chatId;
  }

  
  /**
   * Boxed; unboxing a missing status throws NullPointerException.
   */
  @SerializedName("status")
  @ApiModelProperty("")
  private Boolean status = null;
  public Boolean getStatus() {
    return status;
  }
  /**
   * Passing null drops the key from a serialized body, so that request would carry no status at
   * all.
   */
  public void setStatus(Boolean status) {
    this.status = status;
  }

  
  /**
   * A Long, unlike channelId, so values above 2147483647 parse without overflow; a missing key
   * leaves it null.
   */
  @SerializedName("telegramChannelId")
  @ApiModelProperty("")
  private Long telegramChannelId = null;
  public Long getTelegramChannelId() {
    return telegramChannelId;
  }
  public void setTelegramChannelId(Long telegramChannelId) {
    this.telegramChannelId = telegramChannelId;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserChannelStatus {\n");
    
    // Fields print in declaration order, null ones as null.
    sb.append("  channelId: ").append(channelId).append("\n");
    sb.append("  channelName: ").append(channelName).append("\n");
    sb.append("  chatId: ").append(chatId).append("\n");
    sb.append("  status: ").append(status).append("\n");
    sb.append("  telegramChannelId: ").append(telegramChannelId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
