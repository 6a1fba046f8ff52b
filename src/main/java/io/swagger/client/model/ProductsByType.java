/*
 * Wraps a product-list reply so Gson can bind its products key to a typed list of ProductByType,
 * each element read field by field.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(description = "")
public class ProductsByType {
  
  /**
   * Null, not empty, when the key is absent.
   */
  @SerializedName("products")
  @ApiModelProperty("")
  private List<ProductByType> products = null;
  public List<ProductByType> getProducts() {
    return products;
  }
  public void setProducts(List<ProductByType> products) {
    this.products = products;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ProductsByType {\n");
    
    // Each product prints through its own multi-line toString, so the output nests one block per
    // element.
    sb.append("  products: ").append(products).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
