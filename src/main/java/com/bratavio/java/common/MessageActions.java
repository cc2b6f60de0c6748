package com.bratavio.java.common;

/**
 * Actions of a registration SMS.
 */
public final class MessageActions {

    public static final String REGISTER = "REGISTER";
    public static final String UNREGISTER = "UNREGISTER";

    private MessageActions() {
    }
}
