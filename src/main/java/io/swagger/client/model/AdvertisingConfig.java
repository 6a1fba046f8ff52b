/*
 * Holds one JSON field: Gson fills channels from the "channels" key, the getter and setter pass
 * the same list through without copying, and toString prints it.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Response of get-advertising-configuration: the ad channels with this user's status for each.
 */
@ApiModel(description = "")
public class AdvertisingConfig {
  
  /**
   * Stays null when the response has no "channels" key, so check it before iterating.
   */
  @SerializedName("channels")
  @ApiModelProperty("")
  private List<UserChannelStatus> channels = null;
  public List<UserChannelStatus> getChannels() {
    return channels;
  }
  public void setChannels(List<UserChannelStatus> channels) {
    this.channels = channels;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AdvertisingConfig {\n");
    
    // A null list prints as the text null.
    sb.append("  channels: ").append(channels).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
