/*
 * Has the same URL list and response type as AppDetails, but its parser also carries an attribute
 * and a second selector.
 */
package com.bratavio.sdk.config.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubtitleAppDetails {
    @SerializedName(value = "urls")
    public List<String> urls;

    @SerializedName(value = "respType")
    public String responseType;

    @SerializedName(value = "parserInfo")
    public SubtitleParser parserInfo;

    @Override
    public String toString() {
        // Labels itself "AppDetails", so by its prefix alone a log line cannot be told apart from
        // one printed by AppDetails.
        return "AppDetails{" +
                "urlList=" + urls +
                ", responseType=" + responseType +
                ", parserInfo=" + parserInfo +
                '}';
    }

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing
     * SubtitleAppDetails.
     */
    public class SubtitleParser {
        @SerializedName(value = "parentTag")
        public String parentTag;

        @SerializedName(value = "childTag")
        public String childTag;

        @SerializedName(value = "attribute")
        public String attribute;

        /**
         * JSON key parentTag2 lands in subtitleSelector, and toString prints it under that field
         * name.
         */
        @SerializedName(value = "parentTag2")
        public String subtitleSelector;

        @Override
        public String toString() {
            return "Parser{" +
                    "parentTag=" + parentTag +
                    ", childTag=" + childTag +
                    ", attribute=" + attribute +
                    ", subtitleSelector=" + subtitleSelector +
                    '}';
        }
    }
}
