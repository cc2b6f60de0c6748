/*
 * Carries one purchase as reported by a PaymentVendor, from handleActivityResult or
 * queryPurchases. The five-argument constructor fills the identifying fields, while vendorType and
 * purchaseResult are filled afterwards through their setters. toString renders every field,
 * including userId and vendorType, which have setters but no getters.
 */
package com.bratavio.sdk.premium;

public class PurchaseResponse {


    private String purchaseId;
    private long purchaseDate;
    private String selectedScheme;
    private String token;
    private String userId;

    private int vendorType;
    private PurchaseStatus purchaseResult;

    public PurchaseResponse() {

    }

    /**
     * Leaves vendorType at 0, which matches neither VendorType value (1 or 2), and purchaseResult
     * null until their setters are called.
     */
    public PurchaseResponse(String purchaseId, long purchaseDate, String selectedScheme, String token, String userId) {
        this.purchaseId = purchaseId;
        this.purchaseDate = purchaseDate;
        this.selectedScheme = selectedScheme;
        this.token = token;
        this.userId = userId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getSelectedScheme() {
        return selectedScheme;
    }

    public void setSelectedScheme(String selectedScheme) {
        this.selectedScheme = selectedScheme;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * With no getter for userId, code outside this class can see its value only through toString.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PurchaseStatus getPurchaseResult() {
        return purchaseResult;
    }

    public void setPurchaseResult(PurchaseStatus purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public void setVendorType(int vendorType) {
        this.vendorType = vendorType;
    }

    /**
     * Labels carry an m prefix that the field names lack; string fields are wrapped in single
     * quotes, so a null one prints as 'null' with quotes, while vendorType and purchaseResult are
     * appended bare through string concatenation.
     */
    @Override
    public String toString() {
        return "PurchaseResponse{" +
                "mPurchaseId='" + purchaseId + '\'' +
                ", mPurchaseDate=" + purchaseDate +
                ", mSelectedScheme='" + selectedScheme + '\'' +
                ", mToken='" + token + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mVendorType=" + vendorType +
                ", mPurchaseResult=" + purchaseResult +
                '}';
    }
}
