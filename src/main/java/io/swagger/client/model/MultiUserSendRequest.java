/*
 * Request body that sends one asset to several receivers in a single call: the caller sets the
 * asset name and a list of TransferRequest entries, and Gson writes each field under the JSON key
 * named in its SerializedName. The setters store the reference as given, so the list passed in is
 * the one that gets serialized.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Body of send-asset-multiple-users. Unlike the other calls, os and ver travel in the body.
 */
@ApiModel(description = "")
public class MultiUserSendRequest {
  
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
   * Boxed; left null, Gson omits it from the body.
   */
  @SerializedName("ledgerIndex")
  @ApiModelProperty("")
  private Integer ledgerIndex = null;
  public Integer getLedgerIndex() {
    return ledgerIndex;
  }
  public void setLedgerIndex(Integer ledgerIndex) {
    this.ledgerIndex = ledgerIndex;
  }

  
  /**
   * Sent as a plain JSON string; left null, the key is dropped from the body rather than sent as
   * null.
   */
  @SerializedName("os")
  @ApiModelProperty("")
  private String os = null;
  public String getOs() {
    return os;
  }
  public void setOs(String os) {
    this.os = os;
  }

  
  /**
   * Like os, taken as given; nothing here checks its format.
   */
  @SerializedName("ver")
  @ApiModelProperty("")
  private String ver = null;
  public String getVer() {
    return ver;
  }
  public void setVer(String ver) {
    this.ver = ver;
  }

  
  /**
   * TransferRequest has no asset field of its own, so assetName is the only asset named anywhere
   * in the body.
   */
  @SerializedName("transferRequests")
  @ApiModelProperty("")
  private List<TransferRequest> transferRequests = null;
  public List<TransferRequest> getTransferRequests() {
    return transferRequests;
  }
  public void setTransferRequests(List<TransferRequest> transferRequests) {
    this.transferRequests = transferRequests;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MultiUserSendRequest {\n");
    
    // Fields print in declaration order, and the nested transfer requests print through their own
    // toString.
    sb.append("  assetName: ").append(assetName).append("\n");
    sb.append("  ledgerIndex: ").append(ledgerIndex).append("\n");
    sb.append("  os: ").append(os).append("\n");
    sb.append("  ver: ").append(ver).append("\n");
    sb.append("  transferRequests: ").append(transferRequests).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
