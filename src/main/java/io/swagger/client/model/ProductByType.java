/*
 * Describes one purchasable item as Gson reads it from a product-list reply: identifier, display
 * texts, price and two image links. Every field is a String or a boxed number and starts null, so
 * a key missing from the JSON stays null and toString prints it as null. The class holds no logic
 * beyond storing and returning what Gson or a caller sets.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

/**
 * One product of a type (coupons or stickers), as get-type-products lists it.
 */
@ApiModel(description = "")
public class ProductByType {
  
  /**
   * Numeric text; Product parses it with Long.parseLong.
   */
  @SerializedName("id")
  @ApiModelProperty("")
  private String id = null;
  /**
   * Returns the text as received; a null or non-numeric id makes Long.parseLong throw
   * NumberFormatException, so the failure shows up there and not in this getter.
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
   * A fractional price such as 12.75 comes back exact here; only a caller that takes longValue()
   * sees 12.
   */
  public BigDecimal getPrice() {
    return price;
  }
  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  
  /**
   * Image link kept as the raw string; nothing here checks that it is a valid URL.
   */
  @SerializedName("iconURL")
  @ApiModelProperty("")
  private String iconURL = null;
  public String getIconURL() {
    return iconURL;
  }
  public void setIconURL(String iconURL) {
    this.iconURL = iconURL;
  }

  
  @SerializedName("bannerURL")
  @ApiModelProperty("")
  private String bannerURL = null;
  public String getBannerURL() {
    return bannerURL;
  }
  public void setBannerURL(String bannerURL) {
    this.bannerURL = bannerURL;
  }

  
  /**
   * Terms and conditions text.
   */
  @SerializedName("tos")
  @ApiModelProperty("")
  private String tos = null;
  public String getTos() {
    return tos;
  }
  public void setTos(String tos) {
    this.tos = tos;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProductByType {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  description: ").append(description).append("\n");
    sb.append("  price: ").append(price).append("\n");
    sb.append("  iconURL: ").append(iconURL).append("\n");
    sb.append("  bannerURL: ").append(bannerURL).append("\n");
    sb.append("  tos: ").append(tos).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
