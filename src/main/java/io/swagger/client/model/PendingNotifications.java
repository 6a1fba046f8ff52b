package io.swagger.client.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Response type of getUserPendingNotificationsGet, which the main version does not call; no field
 * is read.
 */
@ApiModel(description = "")
public class PendingNotifications {
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class PendingNotifications {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
