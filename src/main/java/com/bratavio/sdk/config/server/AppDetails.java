/*
 * Gson-mapped description of where to fetch app details: a list of URLs, a response type string
 * and a Parser with parent and child tag names. Each JSON key is given by @SerializedName, so for
 * example JSON "respType" fills responseType.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppDetails {

    @SerializedName(value = "urls")
    public List<String> urls;

    @SerializedName(value = "respType")
    public String responseType;

    @SerializedName(value = "parserInfo")
    public Parser parserInfo;

    @Override
    public String toString() {
        // Labels the URL list "urlList" here, which is neither its field name nor its JSON key.
        return "AppDetails{" +
                "urlList=" + urls +
                ", responseType=" + responseType +
                ", parserInfo=" + parserInfo +
                '}';
    }

    /**
     * Declared as a non-static inner class, so each Parser instance is tied to an enclosing
     * AppDetails.
     */
    public class Parser {
        @SerializedName(value = "parentTag")
        public String parentTag;

        @SerializedName(value = "childTag")
        public String childTag;

        @Override
        public String toString() {
            return "Parser{" +
                    "parentTag=" + parentTag +
                    ", childTag=" + childTag +
                    '}';
        }
    }
}
