package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * One entry of the user's history. Amounts are in whole units, the timestamp in seconds.
 */
@ApiModel(description = "")
public class UserTransaction {
  
  /**
   * Unique per entry, so a history fetched twice can be stored once.
   */
  @SerializedName("txId")
  @ApiModelProperty("")
  private Long txId = null;
  public Long getTxId() {
    return txId;
  }
  public void setTxId(Long txId) {
    this.txId = txId;
  }

  
  /**
   * SEND, RECEIVE, DEPOSIT, WITHDRAW, PURCHASE, or a bonus type such as FAUCETBONUS.
   */
  @SerializedName("txType")
  @ApiModelProperty("")
  private String txType = null;
  public String getTxType() {
    return txType;
  }
  public void setTxType(String txType) {
    this.txType = txType;
  }

  
  @SerializedName("assetName")
  @ApiModelProperty("")
  private String assetName = null;
  public String getAssetName() {
    return assetName;
  }
  public void setAssetName(String assetName) {
    this.assetName = assetName;
  }

  
  /**
   * Always positive; txType tells the direction.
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

  
  /**
   * Seconds since the epoch.
   */
  @SerializedName("timestamp")
  @ApiModelProperty("")
  private Long timestamp = null;
  public Long getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  
  /**
   * Empty for the server's own account (bonuses) and for outside addresses.
   */
  @SerializedName("sourceTelegramUserId")
  @ApiModelProperty("")
  private String sourceTelegramUserId = null;
  public String getSourceTelegramUserId() {
    return sourceTelegramUserId;
  }
  public void setSourceTelegramUserId(String sourceTelegramUserId) {
    this.sourceTelegramUserId = sourceTelegramUserId;
  }

  
  @SerializedName("sourceGemsUserId")
  @ApiModelProperty("")
  private String sourceGemsUserId = null;
  public String getSourceGemsUserId() {
    return sourceGemsUserId;
  }
  public void setSourceGemsUserId(String sourceGemsUserId) {
    this.sourceGemsUserId = sourceGemsUserId;
  }

  
  /**
   * Set when the source is an address, not a user.
   */
  @SerializedName("sourceAddress")
  @ApiModelProperty("")
  private String sourceAddress = null;
  public String getSourceAddress() {
    return sourceAddress;
  }
  public void setSourceAddress(String sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  
  @SerializedName("destTelegramUserId")
  @ApiModelProperty("")
  private String destTelegramUserId = null;
  public String getDestTelegramUserId() {
    return destTelegramUserId;
  }
  public void setDestTelegramUserId(String destTelegramUserId) {
    this.destTelegramUserId = destTelegramUserId;
  }

  
  @SerializedName("destGemsUserId")
  @ApiModelProperty("")
  private String destGemsUserId = null;
  public String getDestGemsUserId() {
    return destGemsUserId;
  }
  public void setDestGemsUserId(String destGemsUserId) {
    this.destGemsUserId = destGemsUserId;
  }

  
  /**
   * Set when the destination is an address, not a user.
   */
  @SerializedName("destAddress")
  @ApiModelProperty("")
  private String destAddress = null;
  public String getDestAddress() {
    return destAddress;
  }
  public void setDestAddress(String destAddress) {
    this.destAddress = destAddress;
  }

  
  /**
   * Set for purchases only.
   */
  @SerializedName("product")
  @ApiModelProperty("")
  private UserTransactionProduct product = null;
  public UserTransactionProduct getProduct() {
    return product;
  }
  public void setProduct(UserTransactionProduct product) {
    this.product = product;
  }

  
  /**
   * Set by the client on the last entry of a fetched batch. Transient, so Gson neither reads nor
   * writes it.
   */
  private transient boolean last;
  public boolean isLast() {
    return last;
  }
  public void setLast(boolean last) {
    this.last = last;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserTransaction {\n");
    
    sb.append("  txId: ").append(txId).append("\n");
    sb.append("  txType: ").append(txType).append("\n");
    sb.append("  assetName: ").append(assetName).append("\n");
    sb.append("  quantity: ").append(quantity).append("\n");
    sb.append("  timestamp: ").append(timestamp).append("\n");
    sb.append("  sourceTelegramUserId: ").append(sourceTelegramUserId).append("\n");
    sb.append("  sourceGemsUserId: ").append(sourceGemsUserId).append("\n");
    sb.append("  sourceAddress: ").append(sourceAddress).append("\n");
    sb.append("  destTelegramUserId: ").append(destTelegramUserId).append("\n");
    sb.append("  destGemsUserId: ").append(destGemsUserId).append("\n");
    sb.append("  destAddress: ").append(destAddress).append("\n");
    sb.append("  product: ").append(product).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
