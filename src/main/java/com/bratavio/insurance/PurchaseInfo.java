/*
 * Records one purchase (token, product, order id and purchase time) and defines identity by order
 * id alone.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("productId")
    @Expose
    private String productId;
    @SerializedName("orderId")
    @Expose
    private String orderId;
    @SerializedName("purchaseDate")
    @Expose
    private long purchaseDate;

    public PurchaseInfo(String token, String productId, String orderId, long purchaseDate) {
        this.token = token;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseDate = purchaseDate;
    }

    /**
     * Leaves every field at its default: null strings and a purchaseDate of 0.
     */
    public PurchaseInfo() {

    }

    /**
     * Two purchases with the same orderId are equal even if token, productId or purchaseDate
     * differ, so a copy with a new purchaseDate still matches the stored one; null or any other
     * type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof PurchaseInfo) {
            PurchaseInfo purchaseInfo2 = (PurchaseInfo)o;
            return purchaseInfo2.orderId.equals(orderId);

        }else {
            return false;
        }
    }

    /**
     * Matches equals by hashing only orderId; both methods dereference orderId, so it must be
     * non-null before an instance is hashed or compared.
     */
    @Override
    public int hashCode() {
        return orderId.hashCode();
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }
}
