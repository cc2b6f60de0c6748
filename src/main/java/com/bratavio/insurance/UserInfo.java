/*
 * Holds one user's profile for JSON mapping by Gson: each of the eleven fields is bound to a short
 * key through @SerializedName, and all of them carry @Expose, which matters when the Gson instance
 * is built to skip fields without that annotation. Values are filled through setters, but only
 * email, userName, mobileNumber and countryCode can be read back through getters.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("PRM")
    @Expose
    private String permission;
    @SerializedName("EM")
    @Expose
    private String email;
    @SerializedName("GID")
    @Expose
    private String groupId;
    @SerializedName("CTT")
    @Expose
    private String contactType;

    @SerializedName("UN")
    @Expose
    private String userName;
    @SerializedName("MN")
    @Expose
    private String mobileNumber;
    @SerializedName("GPL")
    @Expose
    private String groupPermissionLevel;
    /**
     * countryCode is bound to the key CN, while country has its own key CTRY; they are separate
     * fields, and only countryCode has a getter.
     */
    @SerializedName("CN")
    @Expose
    private String countryCode;
    @SerializedName("STT")
    @Expose
    private String state;

    @SerializedName("CTRY")
    @Expose
    private String country;
    @SerializedName("UID")
    @Expose
    private String userId;

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setGroupPermissionLevel(String groupPermissionLevel) {
        this.groupPermissionLevel = groupPermissionLevel;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints five of the eleven fields and leaves out group, contact type, level, state,
        // country and userId; a null field shows as 'null' inside the quotes.
        return "UserInfo{" +
                "countryCode='" + countryCode + '\'' +
                ", userName='" + userName + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", email='" + email + '\'' +
                ", permission='" + permission + '\'' +
                '}';
    }
}
