/*
 * Realm record for a purchasable product, keyed by id, holding display text, image URLs, a price,
 * and the type and code fields. Instances come from the positional constructors, from a
 * network-model Product, or from a JSON object. The two routes differ in defaults: the
 * constructors leave unset strings null, while parseJSONObject stores empty strings for missing
 * keys. A static toString formats any product, including null.
 */
package org.mimerel.entities.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class Product extends RealmObject {

    public static final String TYPE_GIFT_CARDS = "PRODUCT_TYPE_COUPONS";
    public static final String TYPE_STICKERS = "PRODUCT_TYPE_STICKERS";


    @PrimaryKey
    private String id;

    private String name;

    private String iconURL;

    private String description;

    /**
     * The price is a whole number; the migration stores it in an INTEGER column.
     */
    private long price;

    private String bannerURL;

    private String tagline;

    private String termsAndConditions;

    private String type;

    private String code;

    public Product() {
    }

    public Product(String id, String name, String iconURL, String description, long price) {
        // The arguments are reordered for the six-argument constructor, whose order is id, name,
        // description, price, iconURL, bannerURL, and bannerURL is left null.
        this(id, name, description, price, iconURL, null);
    }

    public Product(String id, String name, String description, long price, String bannerURL) {
        // The same reordering applies here, with iconURL left null instead.
        this(id, name, description, price, null, bannerURL);
    }

    /**
     * The tagline, termsAndConditions, type and code fields stay null here, and only the
     * network-model constructor fills in type and code afterwards.
     */
    public Product(String id, String name, String description, long price, String iconURL, String bannerURL) {
        this.id = id;
        this.name = name;
        this.iconURL = iconURL;
        this.description = description;
        this.price = price;
        this.bannerURL = bannerURL;
    }

    public Product (org.mimerel.getgems.data.net.model.Product p) {
        this(p.getId(), p.getName(), p.getDescription(), p.getPrice(), p.getIconURL(), p.getBannerURL());
        this.setCode(p.getCode());
        // Code and type are set after the delegated constructor, which leaves them null, and type
        // takes the model's type name.
        this.setType(p.getTypeName());
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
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

    public void setPrice(long price) {
        this.price = price;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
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

    public static Product parseJSONObject(JSONObject jsonObject) {
        // Every string field is read with optString, which yields an empty string for a missing
        // key, and price is read with optLong, which yields 0. The tagline is never read.
        Product product = new Product();
        product.setId(jsonObject.optString("id"));
        product.setName(jsonObject.optString("name"));
        product.setDescription(jsonObject.optString("description"));
        product.setPrice(jsonObject.optLong("price"));
        product.setIconURL(jsonObject.optString("iconURL"));
        product.setBannerURL(jsonObject.optString("bannerURL"));
        // Terms and conditions are read from the short key "tos", not from a key named after the
        // field.
        product.setTermsAndConditions(jsonObject.optString("tos"));
        product.setType(jsonObject.optString("typeName"));
        product.setCode(jsonObject.optString("code"));
        return product;
    }

    /**
     * The method is static, so a null product can be passed, and it then returns the text "null"
     * instead of throwing.
     */
    public static String toString(Product product) {
        if (product == null) {
            return "null";
        } else {
            return "Product{" +
                    "id='" + product.getId() + '\'' +
                    ", name='" + product.getName() + '\'' +
                    ", iconURL='" + product.getIconURL() + '\'' +
                    ", description='" + product.getDescription() + '\'' +
                    ", price=" + product.getPrice() +
                    ", bannerURL='" + product.getBannerURL() + '\'' +
                    ", tagline='" + product.getTagline() + '\'' +
                    ", termsAndConditions='" + product.getTermsAndConditions() + '\'' +
                    ", type='" + product.getType() + '\'' +
                    ", code='" + product.getCode() + '\'' +
                    '}';
        }
    }
}
