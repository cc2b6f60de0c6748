package com.bratavio.platform.antitheft.backend;

/**
 * The Wi-Fi network the user entered on the block screen: its name, security option and password.
 */
public class CommandRecord {

    public final String ssid;
    public final String security;
    public final String password;

    public CommandRecord(String ssid, String security, String password) {
        this.ssid = ssid;
        this.security = security;
        this.password = password;
    }
}
