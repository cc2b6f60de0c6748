package com.bratavio.lib.util.version;

/** An Android release version, such as "7.1.1". */
public class OsVersion extends Version {
    public OsVersion(String text) {
        super(text);
    }
}
