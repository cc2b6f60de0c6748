/*
 * Holds insurance details as a Gson-mapped object, each field bound to a short JSON key by
 * @SerializedName. Callers fill it through setters and can read back only the vehicle number, so
 * it mostly carries data outward, for example attached to a RequestResponse through
 * setInsuranceInfo.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsuranceInfo {

  @SerializedName("SID")
  @Expose
  private String serviceId;
  @SerializedName("FN")
  @Expose
  private String firstName;
  @SerializedName("BD")
  @Expose
  private String birthDate;
  @SerializedName("INSCTY")
  @Expose
  private String insuredCity;
  @SerializedName("NSL")
  @Expose
  private String nominee;
  @SerializedName("IVN")
  @Expose
  private String vehicleNumber;
  @SerializedName("IVD")
  @Expose
  private String vehicleDetails;
  @SerializedName("INSIMEI")
  @Expose
  private String insuredImei;
  @SerializedName("OD3")
  @Expose
  private String otherDetail;
  /**
   * Stays null until setIssueStatus runs; Gson's default output skips null fields, so an unset
   * status leaves the ISTT key out.
   */
  @SerializedName("ISTT")
  @Expose
  private Integer issueStatus;

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public void setNominee(String nominee) {
    this.nominee = nominee;
  }

  public void setOtherDetail(String otherDetail) {
    this.otherDetail = otherDetail;
  }

  public void setInsuredCity(String insuredCity) {
    this.insuredCity = insuredCity;
  }

  public String getVehicleNumber() {
    return vehicleNumber;
  }

  /**
   * Takes a primitive int that is boxed into the Integer field, so once this is called the status
   * can no longer be null.
   */
  public void setIssueStatus(int issueStatus) {
    this.issueStatus = issueStatus;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public void setVehicleDetails(String vehicleDetails) {
    this.vehicleDetails = vehicleDetails;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setInsuredImei(String insuredImei) {
    this.insuredImei = insuredImei;
  }

  public void setVehicleNumber(String vehicleNumber) {
    this.vehicleNumber = vehicleNumber;
  }
}
