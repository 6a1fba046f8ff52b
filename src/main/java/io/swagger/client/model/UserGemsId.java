/*
 * Links a messenger user id to the matching gems account: user id, username and the two deposit
 * addresses. Gson fills each String field from the key named in its SerializedName. Any key absent
 * from the reply leaves its field null, so callers must check before use.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * One registered user in UserGemsIds.records.
 */
@ApiModel(description = "")
public class UserGemsId {
  
  /**
   * Kept as text, not a number, so ids are compared and sent back exactly as the server wrote
   * them.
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

  
  /**
   * The gems user id.
   */
  @SerializedName("userId")
  @ApiModelProperty("")
  private String userId = null;
  public String getUserId() {
    return userId;
  }
  public void setUserId(String userId) {
    this.userId = userId;
  }

  
  @SerializedName("username")
  @ApiModelProperty("")
  private String username = null;
  public String getUsername() {
    return username;
  }
  /**
   * Stores the reference as given; no trimming or format check happens here.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  
  /**
   * Null until the user has set a bitcoin deposit address.
   */
  @SerializedName("btcAddress")
  @ApiModelProperty("")
  private String btcAddress = null;
  public String getBtcAddress() {
    return btcAddress;
  }
  public void setBtcAddress(String btcAddress) {
    this.btcAddress = btcAddress;
  }

  
  /**
   * Like btcAddress, this may be null when the reply carries no gemAddress key.
   */
  @SerializedName("gemAddress")
  @ApiModelProperty("")
  private String gemAddress = null;
  public String getGemAddress() {
    return gemAddress;
  }
  public void setGemAddress(String gemAddress) {
    this.gemAddress = gemAddress;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserGemsId {\n");
    
    // Fields print in declaration order; absent ones show as null.
    sb.append("  telegramUserId: ").append(telegramUserId).append("\n");
    sb.append("  userId: ").append(userId).append("\n");
    sb.append("  username: ").append(username).append("\n");
    sb.append("  btcAddress: ").append(btcAddress).append("\n");
    sb.append("  gemAddress: ").append(gemAddress).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
