package com.bratavio.sdk.appscan;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.config.server.AppStoreConfig;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Reads an app store's screens through accessibility: on an app detail screen that offers install
 * or update, it takes the app's name and publisher, looks up its package and version, and reports
 * them to the ScanListener. Subclasses know one store's screens and servers.
 */
abstract class AppStoreHandler {

    /** The app last read from the detail screen; cleared by deInit, so it is read again. */
    protected AppInfo launchedToday;

    public abstract boolean readConfig(Context context, AppStoreConfig appConfig);

    /** True on an app detail screen that offers to install or update the app. */
    public abstract boolean isAppInstalledScreen(Context context, AccessibilityNodeInfo nodeInfo);

    /** Name and publisher of the app on the screen, or null. */
    public abstract AppInfo getAppName(Context context, AccessibilityNodeInfo nodeInfo);

    /** Fills the package name, version and source of the app. */
    public abstract AppInfo fetchAppInfo(Context context, AppInfo appInfo)
            throws IOException, KeyManagementException, NoSuchAlgorithmException;

    public abstract void deInit();

    /**
     * Handles one accessibility event's node tree. A newly shown app is looked up on a background
     * thread; the same app shown again is not looked up twice.
     */
    public void handleNodes(final Context context, AccessibilityNodeInfo rootNode, final ScanListener listener) {
        if (!isAppInstalledScreen(context, rootNode)) {
            return;
        }
        final AppInfo shown = getAppName(context, rootNode);
        if (shown == null || shown.equals(launchedToday)) {
            return;
        }
        launchedToday = shown;
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "AppStoreHandler: handleNodes() : App: " + shown);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfo info = fetchAppInfo(context, shown);
                    if (info.packageName != null) {
                        listener.onPackageDetected(info.packageName);
                    }
                    listener.onAppDetailsFound(info);
                } catch (Exception e) {
                    listener.onAppDetailsFailed(shown, e);
                }
            }
        }).start();
    }

    /** First node with the given view id (a full "package:id/name" id), or null. */
    protected AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String viewId) {
        if (root == null || viewId == null || viewId.length() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(viewId);
        return (nodes == null || nodes.isEmpty()) ? null : nodes.get(0);
    }

    /** First node whose text is the given text (ignoring case), or null. */
    protected AccessibilityNodeInfo findNodeWithText(AccessibilityNodeInfo root, String text) {
        if (root == null || text == null || text.length() == 0) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return null;
        }
        for (AccessibilityNodeInfo node : nodes) {
            if (node != null && node.getText() != null && text.equalsIgnoreCase(node.getText().toString().trim())) {
                return node;
            }
        }
        return null;
    }

    /** The text of a string resource of another installed package, or null. */
    protected String readStringResource(Context context, String packageName, String resourceName) {
        if (resourceName == null || resourceName.length() == 0) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            int id = resources.getIdentifier(resourceName, "string", packageName);
            return id == 0 ? null : resources.getString(id);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", 1, "AppStoreHandler: readStringResource()", e);
            }
            return null;
        }
    }

    /** Puts the platform's default TLS settings back in place for HTTPS connections. */
    protected void setSSLSocketCertificate() throws NoSuchAlgorithmException {
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }
}
