package io.swagger.client.model;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Response type of completeAuthenticationPost, which the main version does not call; no field is
 * read.
 */
@ApiModel(description = "")
public class JWTToken {
  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class JWTToken {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
