/*
 * Plain data holder describing one share request: subject, message and title text, a content type
 * and action, attachment URIs, recipients, a key with an extra Bundle, integer flags with a
 * replace switch, inclusive and exclusive filter lists, and a data URI. Every field is public and
 * mutable, with no checks.
 */
package com.bratavio.lib.share;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareInfo {
    public String subject;
    public String message;
    public String title;
    public String contentType;
    public String action;
    public ArrayList<Uri> uris;
    public String[] recipients;
    public String keyBundleExtra;
    public Bundle bundleExtra;
    public int[] flags;
    public ArrayList<String> exclusiveFilterList;
    public ArrayList<String> inclusiveFilterList;
    public boolean replaceFlags;
    public Uri dataUri;

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so recipients and flags show their elements, and null
        // fields print as the text null rather than throwing.
        return "QhShareInfo{" +
                "subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", title='" + title + '\'' +
                ", contentType='" + contentType + '\'' +
                ", exclusiveFilterList=" + exclusiveFilterList +
                ", inclusiveFilterList=" + inclusiveFilterList +
                ", action='" + action + '\'' +
                ", uris=" + uris +
                ", recipients=" + Arrays.toString(recipients) +
                ", keyBundleExtra='" + keyBundleExtra + '\'' +
                ", bundleExtra=" + bundleExtra +
                ", replaceFlags=" + replaceFlags +
                ", flags=" + Arrays.toString(flags) +
                ", dataUri=" + dataUri +
                '}';
    }
}
