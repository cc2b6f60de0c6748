/*
 * Stand-in for com.bratavio.miscapi.LinkInfo, the maker's reader of the link table that ships
 * with the engine files. The maker's servers are not rebuilt here: every link points at this
 * machine, at the base address given by the system property "bratavio.server.url"
 * (default http://127.0.0.1:8080), followed by the entry's name.
 */
package com.bratavio.miscapi;

public class LinkInfo {

    public static final String SERVER_URL_PROPERTY = "bratavio.server.url";

    private final String path;

    public LinkInfo(String path) {
        this.path = path;
    }

    public String GetUrl(int id, String name) {
        return baseUrl() + "/" + name;
    }

    public String GetMiscUrl(int id, String name) {
        return baseUrl() + "/misc/" + name;
    }

    public String[] GetUpdateUrl() {
        return new String[] { baseUrl() + "/update" };
    }

    public String[] GetMessengerUrl() {
        return new String[] { baseUrl() + "/messenger/" };
    }

    private static String baseUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8080");
    }
}
