/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ServerInfo). Where the cloud-scan server is.
 */
package com.bratavio.cloudscan;

public class ServerInfo {
    public String host;
    public int port;
    public String urlPattern;

    public ServerInfo() {
    }
}
