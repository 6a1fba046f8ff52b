/*
 * Holds a purchasable product as an ActiveAndroid row, keyed by the numeric id of its source
 * record. It can be built from raw fields or from either swagger client model. Both models have
 * their price converted to a long and fill the extra fields they carry: terms for ProductByType,
 * type and code for UserTransactionProduct. No constructor sets tagline.
 */
package org.mimerel.data.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import io.swagger.client.model.ProductByType;
import io.swagger.client.model.UserTransactionProduct;

import java.io.Serializable;

@Table(name = "Products")
public class Product extends Model implements Serializable {

  /**
   * Placeholder product with id -1 and every other field at its default.
   */
  public static final Product NULL_PRODUCT = new Product();

  @Column(name = "name") public String name;
  @Column(name = "iconURL") public String iconURL;
  @Column(name = "description") public String description;
  @Column(name = "price") public long price;
  @Column(name = "bannerURL") public String bannerURL;
  @Column(name = "tagline") public String tagline;
  @Column(name = "termsAndConditions") public String termsAndConditions;
  @Column(name = "type") public String type;
  @Column(name = "code") public String code;

  public Product() {
    setId(-1L);
  }

  public Product(final String id, String name, String iconURL, String description, long price) {
    // Reorders its arguments for the full constructor and leaves bannerURL null.
    this(id, name, description, price, iconURL, null);
  }

  public Product(final String id, String name, String description, long price, String bannerURL) {
    // Leaves iconURL null.
    this(id, name, description, price, null, bannerURL);
  }

  public Product(final String id, String name, String description, long price, String iconURL,
      String bannerURL) {
    // The id string must parse as a long; "abc" throws NumberFormatException before any field is
    // set.
    setId(Long.parseLong(id));
    this.name = name;
    this.iconURL = iconURL;
    this.description = description;
    this.price = price;
    this.bannerURL = bannerURL;
  }

  public Product(ProductByType productByType) {
    // The price goes through longValue(), which drops any fractional part.
    this(productByType.getId(), productByType.getName(), productByType.getDescription(),
        productByType.getPrice().longValue(), productByType.getIconURL(), productByType.getBannerURL());

    setTermsAndConditions(productByType.getTos());
  }

  public Product(UserTransactionProduct product) {
    // bannerURL is set to an empty string here, not null.
    this(product.getId(), product.getName(), product.getDescription(), product.getPrice().longValue(),
        product.getIconURL(), "");

    setType(product.getTypeName());
    setCode(product.getCode());
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIconURL() {
    return iconURL;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getPrice() {
    return price;
  }

  public String getBannerURL() {
    return bannerURL;
  }

  public String getTagline() {
    return tagline;
  }

  public String getTermsAndConditions() {
    return termsAndConditions;
  }

  public void setTermsAndConditions(String termsAndConditions) {
    this.termsAndConditions = termsAndConditions;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  /**
   * Static and null-tolerant: a null product gives "null" instead of throwing.
   */
  public static String toString(Product product) {
    return product == null ? "null" : "Product{"
        + "id='"
        + product.getId()
        + '\''
        + ", name='"
        + product.name
        + '\''
        + ", iconURL='"
        + product.iconURL
        + '\''
        + ", description='"
        + product.description
        + '\''
        + ", price="
        + product.price
        + ", bannerURL='"
        + product.bannerURL
        + '\''
        + ", tagline='"
        + product.tagline
        + '\''
        + ", termsAndConditions='"
        + product.termsAndConditions
        + '\''
        + ", type='"
        + product.type
        + '\''
        + ", code='"
        + product.code
        + '\''
        + '}';
  }
}
