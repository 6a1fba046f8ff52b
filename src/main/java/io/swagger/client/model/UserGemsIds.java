/*
 * Holds one JSON field: Gson fills records from the "records" key, the accessors pass the same
 * list through as is, and toString prints it.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Response of get-gems-userinfo-by-telegram-ids: only the ids that belong to registered users come
 * back.
 */
@ApiModel(description = "")
public class UserGemsIds {
  
  /**
   * Stays null when the key is absent, so check it before iterating.
   */
  @SerializedName("records")
  @ApiModelProperty("")
  private List<UserGemsId> records = null;
  public List<UserGemsId> getRecords() {
    return records;
  }
  public void setRecords(List<UserGemsId> records) {
    this.records = records;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserGemsIds {\n");
    
    // A null list prints as the text null.
    sb.append("  records: ").append(records).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
