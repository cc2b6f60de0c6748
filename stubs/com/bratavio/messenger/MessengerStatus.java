// Stand-in for the maker's messenger library (news feed client), which is not available.
package com.bratavio.messenger;

/** Outcome of one Messenger call: a MessengerStatusCode value and a text. */
public class MessengerStatus {
    public int code;
    public String description = "";

    void set(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
