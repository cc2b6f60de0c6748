/*
 * Describes one plan option read from JSON; RequestResponse exposes arrays of these as renewal and
 * premium options. It has getters only, so its fields are set by Gson's reflective
 * deserialization.
 */
package com.bratavio.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlanOption {

    /**
     * Boxed, so it reads null rather than 0 when the renDur key is absent.
     */
    @SerializedName("renDur")
    @Expose
    private Integer renewalDuration;
    @SerializedName("appSecret")
    @Expose
    private String appSecret;
    @SerializedName("optionId")
    @Expose
    private String optionId;
    @SerializedName("shrtdesc")
    @Expose
    private String shortDesc;
    @SerializedName("longDesc")
    @Expose
    private String longDesc;

    public Integer getRenewalDuration() {
        return renewalDuration;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }
}
