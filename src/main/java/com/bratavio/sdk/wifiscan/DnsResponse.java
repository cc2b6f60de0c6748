/*
 * Gson model of a JSON DNS response: the status code, the header flags keyed TC, CD, RD, RA and
 * AD, the question list and the DnsAnswer records.
 */
package com.bratavio.sdk.wifiscan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class DnsResponse{
    @SerializedName("Status")
    @Expose
    private Integer status;
    @SerializedName("TC")
    @Expose

    private Boolean tC;
    /**
     * Null when the JSON has no Answer key, so callers of getAnswers must check before iterating.
     */
    @SerializedName("Answer")
    @Expose

    private List<DnsAnswer> answers;
    @SerializedName("CD")
    @Expose

    private Boolean cD;
    /**
     * Questions are kept as untyped objects and are used only in toString.
     */
    @SerializedName("Question")
    @Expose

    private List<Object> questions = null;
    @SerializedName("RD")
    @Expose

    private Boolean rD;
    @SerializedName("RA")
    @Expose

    private Boolean rA;
    @SerializedName("AD")
    @Expose
    private Boolean aD;

    public List<DnsAnswer> getAnswers() {
        return answers;
    }

    @Override
    public String toString() {
        return "DNSResponse{" +
                "aD=" + aD +
                ", status=" + status +
                ", answer=" + answers +
                ", rD=" + rD +
                ", question=" + questions +
                ", cD=" + cD +
                ", rA=" + rA +
                ", tC=" + tC +
                '}';
    }
}
