package com.bratavio.lib.util.version;

/** The version name of an application package. */
public class AppVersion extends Version {
    public AppVersion(String text) {
        super(text);
    }
}
