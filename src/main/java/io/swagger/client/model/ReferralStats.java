/*
 * Response of ReferralsApi.getReferrerStatsGet: a success flag, the gems airdropped as a Float and
 * a list of invitee ReferralStat entries, all filled by Gson.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class ReferralStats {
  
  @SerializedName("success")
  @ApiModelProperty("")
  private Boolean success = null;
  public Boolean getSuccess() {
    return success;
  }
  public void setSuccess(Boolean success) {
    this.success = success;
  }

  
  /**
   * A Float, so large totals lose precision: 16777217 reads back as 16777216, because a Float
   * holds whole numbers exactly only up to 2^24.
   */
  @SerializedName("gemsAirdropped")
  @ApiModelProperty("")
  private Float gemsAirdropped = null;
  public Float getGemsAirdropped() {
    return gemsAirdropped;
  }
  public void setGemsAirdropped(Float gemsAirdropped) {
    this.gemsAirdropped = gemsAirdropped;
  }

  
  /**
   * Null when the key is absent; otherwise Gson builds a list with one ReferralStat per JSON
   * element.
   */
  @SerializedName("invitees")
  @ApiModelProperty("")
  private List<ReferralStat> invitees = null;
  public List<ReferralStat> getInvitees() {
    return invitees;
  }
  public void setInvitees(List<ReferralStat> invitees) {
    this.invitees = invitees;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ReferralStats {\n");
    
    sb.append("  success: ").append(success).append("\n");
    sb.append("  gemsAirdropped: ").append(gemsAirdropped).append("\n");
    sb.append("  invitees: ").append(invitees).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
