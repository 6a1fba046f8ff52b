package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * One receiver of a MultiUserSendRequest.
 */
@ApiModel(description = "")
public class TransferRequest {
  
  /**
   * The receiver's messenger user id, as text.
   */
  @SerializedName("destTeleUserId")
  @ApiModelProperty("")
  private String destTeleUserId = null;
  public String getDestTeleUserId() {
    return destTeleUserId;
  }
  public void setDestTeleUserId(String destTeleUserId) {
    this.destTeleUserId = destTeleUserId;
  }

  
  /**
   * In whole units of the asset; BigDecimal keeps it exactly as sent.
   */
  @SerializedName("quantity")
  @ApiModelProperty("")
  private BigDecimal quantity = null;
  public BigDecimal getQuantity() {
    return quantity;
  }
  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TransferRequest {\n");
    
    sb.append("  destTeleUserId: ").append(destTeleUserId).append("\n");
    sb.append("  quantity: ").append(quantity).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
