package com.bratavio.registerapi;

/**
 * Status of a register call: a code from {@link RegisterStatusCode} and its description.
 */
public class RegisterStatus {
    public int iStatusCode;
    public String strDescription;
}
