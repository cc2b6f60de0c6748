/*
 * Describes one purchasable scheme and is the argument PaymentVendor.purchase takes; it implements
 * Parcelable so instances can be written to and rebuilt from a Parcel. The Parcel constructor and
 * writeToParcel must agree field by field, and CREATOR links the platform to that constructor.
 * vendorName is set only by unparceling, and payload is never parceled.
 */
package com.bratavio.sdk.premium;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for representing in app product parameters.
 */
public class SchemeDetails implements Parcelable {

    /**
     * Never assigned; returned by {@link #getPayload()}.
     */
    private String payload;
    /**
     * See {@link VendorType} enum.
     */
    private int vendorType;
    /**
     * Vendor name represent in Android market.
     */
    private String vendorName;
    /**
     * Scheme name represent in Android market.
     */
    private String schemeName;
    /**
     * Secure token avaiable in Android market.
     */
    private String token;
    /**
     * Amount represent in Android market.
     */
    private int amount;
    /**
     * Id of the purchased package.
     */
    private String orderId;
    /**
     * Status of the scheme.
     */
    private int status;
    /**
     * User id.
     */
    private String userId;

    private String receipt;

    /**
     * default constructor for creating an empty object.
     */
    public SchemeDetails() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: vendorType, vendorName, schemeName, token,
     * amount, userId, status, orderId, receipt. Reordering either side alone shifts every later
     * value, for example a string read where an int was written.
     */
    public SchemeDetails(Parcel in) {
        vendorType = in.readInt();
        vendorName = in.readString();
        schemeName = in.readString();
        token = in.readString();
        amount = in.readInt();
        userId = in.readString();
        status = in.readInt();
        orderId = in.readString();
        receipt = in.readString();
    }

    public int getVendorType() {
        return vendorType;
    }

    public void setVendorType(int vendorType) {
        this.vendorType = vendorType;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the nine values go out in the order the Parcel constructor reads them
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vendorType);
        dest.writeString(vendorName);
        dest.writeString(schemeName);
        dest.writeString(token);
        dest.writeInt(amount);
        dest.writeString(userId);
        dest.writeInt(status);
        dest.writeString(orderId);
        dest.writeString(receipt);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling; newArray returns an array
     * of the given size filled with nulls.
     */
    public static final Creator<SchemeDetails> CREATOR = new Creator<SchemeDetails>() {
        public SchemeDetails createFromParcel(Parcel source) {
            return new SchemeDetails(source);
        }

        public SchemeDetails[] newArray(int size) {
            return new SchemeDetails[size];
        }
    };

    /**
     * Because payload is neither read nor written by the parcel methods, copies rebuilt through
     * CREATOR also return null here.
     */
    public String getPayload() {
        return payload;
    }
}
