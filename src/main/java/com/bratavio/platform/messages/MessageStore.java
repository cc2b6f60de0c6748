package com.bratavio.platform.messages;

/**
 * Messages delivered by push from the maker's remote console, looked up by id and state. That
 * server is not part of this build, so no message is ever stored and every lookup gives null;
 * callers then use their own text.
 */
public class MessageStore {

    public static String getMessage(String id, String state) {
        return null;
    }
}
