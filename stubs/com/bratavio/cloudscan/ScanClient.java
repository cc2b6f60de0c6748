/*
 * Stand-in for the outside cloud-scan client library (com.bratavio.cloudscan.ScanClient). The
 * maker's cloud-scan server is not rebuilt: each call sends its request to the configured server
 * (a setting points it at this machine) and, as no cloud-scan server answers there, fails with a
 * ScanError code that the app's own error paths handle (2 server not reachable, 3 answer not
 * understood, 4 cloud scan disabled, 5 bad argument).
 */
package com.bratavio.cloudscan;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ScanClient {

    private static final int TIMEOUT_MS = 5000;

    private final ClientConfig config;
    private final ServerInfo server;
    private ScanRequest request;
    private boolean enabled = true;

    public ScanClient(ClientConfig config, ServerInfo server, ScanRequest request) {
        this.config = config;
        this.server = server;
        this.request = request;
    }

    public boolean register(String productKey, String clientId, ScanError error) {
        return call("register", error, "productKey", productKey, "clientId", clientId);
    }

    public boolean init(ScanRequest scanRequest, ScanError error) {
        if (scanRequest != null)
            this.request = scanRequest;
        return call("init", error);
    }

    public boolean deInit() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean refreshCache(ScanError error) {
        return call("refreshCache", error);
    }

    public boolean notifyInstalled(String packageName, String apkPath, int versionCode, ScanError error) {
        return call("notifyInstalled", error, "packageName", packageName, "versionCode", String.valueOf(versionCode));
    }

    public boolean notifyUninstalled(String packageName, ScanError error) {
        return call("notifyUninstalled", error, "packageName", packageName);
    }

    public boolean scanFile(String fileName, FileScanResult result, ScanError error) {
        return call("scanFile", error, "file", fileName);
    }

    public boolean scanApp(String apkPath, String packageName, int versionCode, boolean isSystem, FileScanResult result, ScanError error) {
        return call("scanApp", error, "packageName", packageName, "versionCode", String.valueOf(versionCode));
    }

    public boolean scanAppBeforeDownload(String apkPath, String downloadUrl, String packageName, int versionCode, FileScanResult result, ScanError error) {
        return call("scanAppBeforeDownload", error, "packageName", packageName, "url", downloadUrl);
    }

    public boolean scanInstalledApk(String packageName, String apkPath, int versionCode, boolean isSystem, ApkScanResult result, ScanError error) {
        return call("scanInstalledApk", error, "packageName", packageName, "versionCode", String.valueOf(versionCode));
    }

    public boolean scanApkFile(String fileName, ApkScanResult result, ScanError error) {
        return call("scanApkFile", error, "file", fileName);
    }

    /**
     * Sends one request; always false, since no answer of the maker's server can be had here:
     * the error code tells why.
     */
    private boolean call(String operation, ScanError error, String... params) {
        if (!enabled) {
            setError(error, 4);
            return false;
        }
        if (server == null || server.host == null || server.port < 0) {
            setError(error, 5);
            return false;
        }
        HttpURLConnection connection = null;
        try {
            String pattern = server.urlPattern == null ? "" : server.urlPattern;
            if (!pattern.startsWith("/"))
                pattern = "/" + pattern;
            URL url = new URL("http", server.host, server.port, pattern + (pattern.endsWith("/") ? "" : "/") + operation);
            StringBuilder body = new StringBuilder();
            if (request != null)
                body.append("appId=").append(encode(request.appId)).append("&clientVersion=").append(encode(request.clientVersion));
            for (int i = 0; i + 1 < params.length; i += 2)
                body.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            connection.getResponseCode();
            // An answer came, but not one of the maker's cloud-scan server.
            setError(error, 3);
            return false;
        } catch (IOException | RuntimeException e) {
            setError(error, 2);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static void setError(ScanError error, int code) {
        if (error != null)
            error.setCode(code);
    }
}
