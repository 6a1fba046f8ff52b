/*
 * Describes the product bought in one purchase history entry: id, display texts, price, icon,
 * product type and, for gift cards, a code. It matches ProductByType field for field except that
 * it carries typeName and code instead of the banner and terms fields. Gson fills each field from
 * its JSON key; an absent key leaves the field null, and toString prints null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * The product a purchase in the history bought.
 */
@ApiModel(description = "")
public class UserTransactionProduct {
  
  /**
   * Numeric text; Product parses it with Long.parseLong.
   */
  @SerializedName("id")
  @ApiModelProperty("")
  private String id = null;
  /**
   * Returns the raw text; a null or non-numeric id fails in Long.parseLong with
   * NumberFormatException, not here.
   */
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  
  @SerializedName("name")
  @ApiModelProperty("")
  private String name = null;
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  
  @SerializedName("description")
  @ApiModelProperty("")
  private String description = null;
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  
  /**
   * In whole gems; Product keeps only longValue().
   */
  @SerializedName("price")
  @ApiModelProperty("")
  private BigDecimal price = null;
  /**
   * Exact decimal as received; for a price of 9.99, longValue() gives 9 and drops the fraction.
   */
  public BigDecimal getPrice() {
    return price;
  }
  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  
  @SerializedName("iconURL")
  @ApiModelProperty("")
  private String iconURL = null;
  public String getIconURL() {
    return iconURL;
  }
  public void setIconURL(String iconURL) {
    this.iconURL = iconURL;
  }

  
  /**
   * PRODUCT_TYPE_COUPONS or PRODUCT_TYPE_STICKERS.
   */
  @SerializedName("typeName")
  @ApiModelProperty("")
  private String typeName = null;
  /**
   * Compare with equals against the type constant, not ==, since Gson builds a new String for each
   * reply.
   */
  public String getTypeName() {
    return typeName;
  }
  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  
  /**
   * The coupon code of a gift card; null for other products.
   */
  @SerializedName("code")
  @ApiModelProperty("")
  private String code = null;
  /**
   * Null for anything that is not a gift card, so check before showing it to the user.
   */
  public String getCode() {
    return code;
  }
  public void setCode(String code) {
    this.code = code;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserTransactionProduct {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  price: ").append(price).append("\n");
    sb.append("  iconURL: ").append(iconURL).append("\n");
    sb.append("  typeName: ").append(typeName).append("\n");
    sb.append("  code: ").append(code).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
