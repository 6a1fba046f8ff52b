/*
 * Response of getAvailableBonusesGet: a success flag plus a list of AvaliableBonus entries, both
 * filled by Gson from the JSON keys of the same names.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class AvailableBonuses {
  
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
   * The list stays null when the key is missing from the response, so callers should not assume it
   * is an empty list.
   */
  @SerializedName("availableBonuses")
  @ApiModelProperty("")
  private List<AvaliableBonus> availableBonuses = null;
  public List<AvaliableBonus> getAvailableBonuses() {
    return availableBonuses;
  }
  public void setAvailableBonuses(List<AvaliableBonus> availableBonuses) {
    this.availableBonuses = availableBonuses;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class AvailableBonuses {\n");
    
    sb.append("  success: ").append(success).append("\n");
    // Appending the list calls its toString, which in turn prints each element.
    sb.append("  availableBonuses: ").append(availableBonuses).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
