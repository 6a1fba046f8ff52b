package io.swagger.client.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Response type of getUserDevicesGet, which the main version does not call; no field is read.
 */
@ApiModel(description = "")
public class UserDevices {
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserDevices {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
