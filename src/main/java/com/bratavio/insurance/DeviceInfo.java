/*
 * Collects device and SIM identifiers as strings, plus one integer type, and Gson maps each of
 * them to a short JSON key such as MD or IMSI. Callers fill the object through its setters and
 * then hand it to Gson. The class has no getters, so its values are read only through Gson or
 * toString. Every field carries @Expose, so each one is kept even when Gson is built to skip
 * fields without that annotation.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("MD")
    @Expose
    private String deviceModel;
    @SerializedName("WF")
    @Expose
    private String wifiAddress;
    @SerializedName("SN")
    @Expose
    private String simNumber;
    @SerializedName("SP")
    @Expose
    private String simPresent;
    @SerializedName("IMSI")
    @Expose
    private String imsi;
    @SerializedName("BT")
    @Expose
    private String bluetoothAddress;
    /**
     * This is an int rather than a String, so Gson writes it as a JSON number. It stays 0 until
     * setDeviceType is called.
     */
    @SerializedName("DT")
    @Expose
    private int deviceType;
    @SerializedName("MK")
    @Expose
    private String deviceMake;
    @SerializedName("OV")
    @Expose
    private String osVersion;
    @SerializedName("ADRID")
    @Expose
    private String androidId;
    @SerializedName("DD2")
    @Expose
    private String dd2;
    @SerializedName("UID")
    @Expose
    private String uid;
    @SerializedName("DD1")
    @Expose
    private String dd1;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setWifiAddress(String wifiAddress) {
        this.wifiAddress = wifiAddress;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setSimPresent(String simPresent) {
        this.simPresent = simPresent;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDd1(String dd1) {
        this.dd1 = dd1;
    }

    public void setDd2(String dd2) {
        this.dd2 = dd2;
    }

    @Override
    public String toString() {
        // Some values are labelled by their JSON key (IMSI, UID, DD1, DD2) instead of their field
        // name. The fields are printed in an order different from the one they are declared in.
        return "DeviceInfo{" +
                "androidId='" + androidId + '\'' +
                ", IMSI='" + imsi + '\'' +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", wifiAddress='" + wifiAddress + '\'' +
                ", deviceMake='" + deviceMake + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", simNumber='" + simNumber + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", simPresent=" + simPresent +
                ", UID='" + uid + '\'' +
                ", DD1='" + dd1 + '\'' +
                ", DD2='" + dd2 + '\'' +
                '}';
    }
}
