package com.bratavio.sdk.premium;

/**
 * Represent in app product details.
 */
public class ProductDetails {

    /**
     * Payment provide Product id.
     */
    private String sku;
    /**
     * Products in app price available in market.
     */
    private String price;
    /**
     * Products in app title available in market.
     */
    private String title;
    /**
     * Description.
     */
    private String description;
    /**
     * Number to item available.
     */
    private Integer quantity;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * There is no getter, so the description is only stored.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Boxed Integer, so this returns null until setQuantity is called. Unboxing that null into an
     * int throws NullPointerException.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
