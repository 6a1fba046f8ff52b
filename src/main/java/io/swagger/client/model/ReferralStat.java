/*
 * One referral entry, as returned by ReferralsApi.getReferral and as listed in
 * ReferralStats.invitees. It holds four strings that Gson maps from JSON keys of the same names,
 * and toString prints all four.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ReferralStat {
  
  @SerializedName("gemsUsername")
  @ApiModelProperty("")
  private String gemsUsername = null;
  public String getGemsUsername() {
    return gemsUsername;
  }
  public void setGemsUsername(String gemsUsername) {
    this.gemsUsername = gemsUsername;
  }

  
  /**
   * The user id is kept as a String, so Gson reads even a numeric JSON value as its text, and it
   * is never parsed into a number.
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

  
  @SerializedName("telegramUsername")
  @ApiModelProperty("")
  private String telegramUsername = null;
  public String getTelegramUsername() {
    return telegramUsername;
  }
  public void setTelegramUsername(String telegramUsername) {
    this.telegramUsername = telegramUsername;
  }


  /**
   * Also a String: the timestamp is stored as received, with no date parsing or time zone handling
   * here.
   */
  @SerializedName("registrationTimestamp")
  @ApiModelProperty("")
  private String registrationTimestamp = null;
  public String getRegistrationTimestamp() {
    return registrationTimestamp;
  }
  public void setRegistrationTimestamp(String registrationTimestamp) {
    this.registrationTimestamp = registrationTimestamp;
  }

  

  @Override
  public String toString()  {
    // The output lists the four fields in declaration order, one per line, each indented two
    // spaces, and closes with a brace line.
    StringBuilder sb = new StringBuilder();
    sb.append("class ReferralStat {\n");
    
    sb.append("  gemsUsername: ").append(gemsUsername).append("\n");
    sb.append("  telegramUserId: ").append(telegramUserId).append("\n");
    sb.append("  telegramUsername: ").append(telegramUsername).append("\n");
    sb.append("  registrationTimestamp: ").append(registrationTimestamp).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
