/*
 * Body that AdvertisingApi.postAdSeen sends, holding a list of ad ids and a channel id.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class AdSeen {
  
  /**
   * Gson writes this list under the key AdsIds, so renaming the Java field leaves the JSON
   * unchanged. Under Gson's default settings a null list is omitted.
   */
  @SerializedName("AdsIds")
  @ApiModelProperty("")
  private List<Integer> ids = null;
  public void setIds(List<Integer> ids) {
    this.ids = ids;
  }
  /**
   * Get ids
   * @return ids
  **/
  public List<Integer> getIds() {
    return ids;
  }

  @SerializedName("channelId")
  @ApiModelProperty("")
  Long channelId;
  /**
   * Get channelId
   * @return channelId
  **/
  public Long getChannelId() {
    return channelId;
  }

  public void setChannelId(Long channelId) {
    this.channelId = channelId;
  }

  
}
