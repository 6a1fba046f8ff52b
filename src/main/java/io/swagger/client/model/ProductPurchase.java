/*
 * Body that TransactionsApi.purchaseWithAssetPut sends, holding an asset name, a product id and a
 * ledger index. Gson writes each under a key matching the field name.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class ProductPurchase {
  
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
   * productId is a String here, matching the productId query parameter of
   * StoreApi.getProductDetailsGet.
   */
  @SerializedName("productId")
  @ApiModelProperty("")
  private String productId = null;
  public String getProductId() {
    return productId;
  }
  public void setProductId(String productId) {
    this.productId = productId;
  }

  
  @SerializedName("ledgerIndex")
  @ApiModelProperty("")
  private Integer ledgerIndex = null;
  public Integer getLedgerIndex() {
    return ledgerIndex;
  }
  public void setLedgerIndex(Integer ledgerIndex) {
    this.ledgerIndex = ledgerIndex;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProductPurchase {\n");
    
    // Each field is printed on its own line, with null shown for any field left unset.
    sb.append("  assetName: ").append(assetName).append("\n");
    sb.append("  productId: ").append(productId).append("\n");
    sb.append("  ledgerIndex: ").append(ledgerIndex).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
