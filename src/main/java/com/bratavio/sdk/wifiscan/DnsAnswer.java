/*
 * Gson model of one record in a JSON DNS answer; only the @Expose fields are mapped, under the
 * listed JSON keys.
 */
package com.bratavio.sdk.wifiscan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class DnsAnswer {
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("type")
    @Expose

    private Integer type;
    @SerializedName("TTL")
    @Expose
    private Integer tTL;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Returns the record's data string, or null when the JSON had no data key.
     */
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Answer{" +
                "data='" + data + '\'' +
                ", type=" + type +
                ", tTL=" + tTL +
                ", name='" + name + '\'' +
                '}';
    }
}
