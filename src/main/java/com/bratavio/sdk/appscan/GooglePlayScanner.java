/*
 * Recognises a Play Store app detail page from the accessibility node tree, reads the app name and
 * publisher shown there, then finds the package name and a version string by fetching web pages
 * with Jsoup and parsing them. readConfig must succeed first. It picks one entry from an asset
 * JSON list and copies its ids into instance fields, then loads a second asset holding URL
 * templates and selectors. isAppInstalledScreen and getAppName work on the screen, and
 * fetchAppInfo then resolves the package through detailUrls and the version through serverUrls. On
 * API 18 and up, nodes are looked up with findNode by configured id; below that, by text read from
 * the store's string resources.
 */
package com.bratavio.sdk.appscan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.config.server.AppDetailsList;
import com.bratavio.sdk.config.server.AppStoreConfig;
import com.bratavio.sdk.config.server.PlayStoreAppInfo;
import com.bratavio.sdk.config.server.ServerInfos;

class GooglePlayScanner extends AppStoreHandler {

    /**
     * URL templates for the package lookup, each formatted with the encoded app name, the encoded
     * publisher and "en". Null until readServerConfig succeeds.
     */
    private List<String> detailUrls;
    /**
     * Static, so it is shared by all instances and the last successful readServerConfig sets it.
     * It is static because getPackageNameFromPublisher is static.
     */
    private static String selectorFormat = "";
    /**
     * Selector template formatted with the raw app name and publisher in
     * getGooglePlayResponseForPkg.
     */
    private String publisherFormat = "";
    /**
     * Attribute read from each element matched by the publisherFormat selector.
     */
    private String elementAttr = "";
    /**
     * Text searched for inside that attribute value. The package name is cut from three characters
     * after where it starts.
     */
    private String packageMarker = "";
    /**
     * URL templates formatted with the resolved package name in fetchDetailUrl.
     */
    private List<String> serverUrls;
    /**
     * publisherSelector is the attribute name and publisherAttr the attribute value passed to
     * getElementsByAttributeValue in fetchDetailUrl.
     */
    private String publisherSelector;
    private String publisherAttr;

    /**
     * Filled by readAppInfoConfig from the chosen entry. As copied there, openButtonText holds the
     * app-name id and uninstallButtonText holds the publisher id. getAppNameFromNodes reads the
     * name and publisher through them.
     */
    private String openButtonText = "";
    private String uninstallButtonText = "";
    private String installButtonText = "";
    private String updateButtonText = "";
    private String uninstallSelector = "";
    private String openSelector = "";
    private String appNameSelector = "";


    /**
     * Shared between fetches. It is cleared before each connect and again once a result is known.
     */
    private Connection.Response response;
    @Override
    public boolean readConfig(Context context, AppStoreConfig appConfig) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readConfig() : AppConfig: " + appConfig);
        }
        return readAppInfoConfig(context, appConfig);
    }

    /**
     * Picks the first entry whose apiLevel is at most the device SDK level and whose
     * versionCodeStart is at most the installed store's versionCode. For example, on SDK 21 an
     * entry with apiLevel 23 is logged and skipped, and the next entry with apiLevel 21 is used if
     * the version fits. Entries that fail only the version test are skipped without a log. If
     * nothing matches, or any exception is thrown, the result is false.
     */
    private boolean readAppInfoConfig(Context context, final AppStoreConfig appStoreConfig) {
        boolean result;

        try {
            String rawDetailConfig = ScanController.readAsset(appStoreConfig.getDetailConfig(), context);
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "GooglePlayScanner: readAppInfoConfig() : Detailed Config: " + rawDetailConfig);
            }
            AppDetailsList appDetailsList = ScanController.fromJson(rawDetailConfig, AppDetailsList.class);
            if (appDetailsList == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readAppInfoConfig() : App info Config null");
                }
                return false;
            }

            final List<PlayStoreAppInfo> appDetailConfigs = appDetailsList.getAppDetailConfigs();
            if (appDetailConfigs == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readAppInfoConfig() : Config list null");
                }
                return false;
            }

            final int OS = Build.VERSION.SDK_INT;
            final String packageName = appStoreConfig.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the store package is absent, which
            // the catch turns into false.
            final PackageInfo pkg = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            final int vers = (null != pkg) ? pkg.versionCode : 10;
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readAppInfoConfig() : Current OS: " + OS + " Google Play version: " + vers);
            }

            // List order decides the winner, so more specific entries must come before general
            // ones.
            for (final PlayStoreAppInfo playStoreAppInfo : appDetailConfigs) {
                final int apiLevel = playStoreAppInfo.getApiLevel();
                if (OS >= apiLevel) {
                    if (vers >= playStoreAppInfo.getVersionCodeStart()) {
                        openButtonText = playStoreAppInfo.getAppNameId();
                        uninstallButtonText = playStoreAppInfo.getPublisherId();
                        installButtonText = playStoreAppInfo.getInstallButtonId();
                        updateButtonText = playStoreAppInfo.getUpdateButtonId();
                        uninstallSelector = playStoreAppInfo.getUninstallButtonId();
                        openSelector = playStoreAppInfo.getOpenButtonId();
                        appNameSelector = playStoreAppInfo.getImageButtonId();
                        // Returns at once, so later entries are never looked at, even if
                        // readServerConfig fails.
                        return readServerConfig(context, playStoreAppInfo.getServerConfig());
                    }
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readAppInfoConfig() : Api Mismatch: " + OS + ":" + apiLevel);
                    }
                }
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", Log.WARN, "GooglePlayScanner: readAppInfoConfig()", ex);
            }
        }

        result = false;
        return result;
    }

    private boolean readServerConfig(Context context, String serverConfigName) {
        if (serverConfigName == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readServerConfig() : Server config file name null");
            }
            return false;
        }

        // A null read means the asset could not be loaded. Nothing is assigned in that case, so
        // fields from an earlier successful call are kept.
        String rawConfig2 = ScanController.readAsset(serverConfigName, context);
        if (rawConfig2 == null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", Log.DEBUG, "GooglePlayScanner: readServerConfig() : server config null");
            }
            return false;
        } {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: readServerConfig(): Server Config: " + rawConfig2);
            }
            ServerInfos serverInfos = ScanController.fromJson(rawConfig2, ServerInfos.class);
            if (serverInfos == null) {
                return false;
            }
            // A missing nested object throws NullPointerException here. The catch in
            // readAppInfoConfig turns it into false, but the fields assigned before it keep their
            // new values.
            detailUrls = serverInfos.pkgInfo.urls;

            // parentTag, attribute and childTag of pkgInfo become the selector template, the
            // attribute name and the package marker. subtitleSelector feeds the static fallback.
            publisherFormat = serverInfos.pkgInfo.parserInfo.parentTag;
            elementAttr = serverInfos.pkgInfo.parserInfo.attribute;
            packageMarker = serverInfos.pkgInfo.parserInfo.childTag;
            selectorFormat = serverInfos.pkgInfo.parserInfo.subtitleSelector;

            // For versionInfo, parentTag is used as the attribute name and childTag as the
            // attribute value in fetchDetailUrl.
            serverUrls = serverInfos.versionInfo.urls;
            publisherSelector = serverInfos.versionInfo.parserInfo.parentTag;
            publisherAttr = serverInfos.versionInfo.parserInfo.childTag;
            return true;
        }
    }

    @Override
    public boolean isAppInstalledScreen(final Context context, final AccessibilityNodeInfo nodeInfo) {
        return isAppDetailScreen(context, nodeInfo) && isNewOrUpdatableApp(context, nodeInfo);
    }

    /**
     * On API 18 and up, the page counts as a detail page when a node with appNameSelector as its
     * id exists. Below that, the store string named by appNameSelector is read, cut before its
     * first '%' and trimmed, and the page matches when any node contains that text.
     */
    private boolean isAppDetailScreen(final Context context, final AccessibilityNodeInfo nodeInfo) {

        AccessibilityNodeInfo infos;
        String temp;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            infos = findNode(nodeInfo, appNameSelector);
            if (infos == null) {
                return false;
            }
        } else {
            temp = readStringResource(context, "com.android.vending", appNameSelector);
            if (temp == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isAppDetailScreen() : Thumbnail content desc string not found");
                }
                return false;
            }

            // The resource must contain '%'. For example, "Open %1$s" becomes "Open " and then
            // "Open" after the trim.
            temp = temp.substring(0, temp.indexOf("%"));
            temp = temp.trim();
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isAppDetailScreen() : Searching:: " + temp);
            }

            // findAccessibilityNodeInfosByText matches nodes whose text contains the search
            // string, ignoring case.
            List<AccessibilityNodeInfo> infoList = nodeInfo.findAccessibilityNodeInfosByText(temp);
            if (null == infoList || infoList.size() <= 0) {
                return false;
            }

            infos = infoList.get(0);
            if (null == infos) {
                return false;
            }
        }

        return true;
    }

    /**
     * On API 18 and up, a visible install or update id returns true at once. Otherwise, and always
     * below API 18, the uninstall and open labels are read from store resources and searched by
     * text. The result is false only when both are found: neither found is true, one found is
     * true, both found is false.
     */
    private boolean isNewOrUpdatableApp(final Context context, final AccessibilityNodeInfo nodeInfo) {
        AccessibilityNodeInfo info;
        String temp;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            info = findNode(nodeInfo, installButtonText);
            if (null != info) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : Install button found");
                }
                return true;
            }

            info = findNode(nodeInfo, updateButtonText);
            if (null != info) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : Update button found found");
                }
                return true;
            }
        }

        AccessibilityNodeInfo uninstallBtnInfo = null;
        // A null resource skips the search, which leaves uninstallBtnInfo null and so makes the
        // result true.
        temp = readStringResource(context, "com.android.vending", uninstallSelector);
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : uninstall button text: " + temp);
        }
        if (temp != null) {
            info = findNodeWithText(nodeInfo, temp);
            if (info != null) {
                uninstallBtnInfo = info;
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : Uninstall button found");
                }
            }
        }

        AccessibilityNodeInfo openBtnInfo = null;
        temp = readStringResource(context, "com.android.vending", openSelector);
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : Open button text: " + temp);
        }
        if (temp != null) {
            info = findNodeWithText(nodeInfo, temp);
            if (info != null) {
                openBtnInfo = info;
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "isNewOrUpdatableApp() : Open button found");
                }
            }
        }

        // if we couldn't find either uninstall and open buttons, then it is 100% new app
        // or if we can find either one then it is new app too
        // or if we get both, we are crestfallen
        return (null == uninstallBtnInfo) || (null == openBtnInfo);
    }


    @Override
    public AppInfo getAppName(Context context, AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getAppNameBelowKitkat(context, nodeInfo);
        } else {
            return getAppNameFromNodes(nodeInfo);
        }

    }

    /**
     * Reads the texts of the nodes found by the app-name id and the publisher id. Both must be
     * non-null, otherwise the method returns null. A found node with null text counts as not
     * found.
     */
    private AppInfo getAppNameFromNodes(AccessibilityNodeInfo nodeInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        AppInfo appInfo = new AppInfo();
        AccessibilityNodeInfo infos = findNode(nodeInfo, openButtonText);
        if (infos != null) {
            String temp = infos.getText() != null ? infos.getText().toString() : null;
            if (temp != null) {
                appInfo.appName = temp;
            }
        }

        infos = findNode(nodeInfo, uninstallButtonText);
        if (infos != null) {
            String temp = infos.getText() != null ? infos.getText().toString() : null;
            if (temp != null) {
                appInfo.appPublisher = temp;
            }
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "GooglePlayScanner: getAppNameFromId(): App Name: " + appInfo.appName + " Publisher: " + appInfo.appPublisher);
        }

        if (appInfo.appName == null || appInfo.appPublisher == null) {
            return null;
        }
        return appInfo;
    }

    /**
     * Gets the prefix of the store string named by openButtonText, cut before its first '%'. It
     * then takes the content description of the first node containing that prefix, minus the
     * prefix, as the app name. The publisher is the leaf TextView that follows, in tree order, the
     * one whose text equals the trimmed name.
     */
    private AppInfo getAppNameBelowKitkat(Context context, AccessibilityNodeInfo nodeInfo) {
        AppInfo temp = null;
        try {
            String openstring = readStringResource(context, "com.android.vending", openButtonText);

            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getAppNameBelowKitkat(): String: " + openstring);
            }
            if (openstring == null) {
                return null;
            }

            // The same '%' cut as in isAppDetailScreen. Here a string without '%' throws into the
            // catch below, which returns null.
            String appNamePrefix = openstring.substring(0, openstring.indexOf("%"));
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getAppNameBelowKitkat(): appNamePrefix: " + appNamePrefix);
            }

            String appNameTemp = findContentDescription(nodeInfo, appNamePrefix);

            if (appNameTemp == null) {
                return null;
            }

            AppInfo appInfo = new AppInfo();
            appInfo.appName = appNameTemp.trim();
            // Tests the untrimmed value, so a description of only spaces still enters this block.
            if (!(TextUtils.isEmpty(appNameTemp))) {
                // collect text nodes into array
                collectTextViews(nodeInfo);

                if (textNodes != null) {
                    // stays at size() when no node matches the app name
                    int selectedNodeIndex = textNodes.size();
                    for (int i = 0; i < textNodes.size(); i++) {
                        AccessibilityNodeInfo node = textNodes.get(i);
                        if ((node.getText() != null) && node.getText().toString().equals(appNameTemp.trim())) {
                            selectedNodeIndex = i;
                            break;
                        }
                    }

                    // For example, with five nodes and a match at index 2, node 3 gives the
                    // publisher. A match at index 4 or no match leaves the publisher null, so null
                    // is returned.
                    if (selectedNodeIndex < (textNodes.size() - 1)) {
                        CharSequence publisherText = textNodes.get(selectedNodeIndex + 1).getText();
                        appInfo.appPublisher = publisherText != null ? publisherText.toString() : null;
                    }
                    // Without this, the next call would search stale nodes left from this screen
                    // as well.
                    textNodes.clear();
                }
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getAppNameBelowKitkat(): App Name: " + appInfo.appName + " Publisher: " + appInfo.appPublisher);
            }

            if (appInfo.appName == null || appInfo.appPublisher == null) {
                return null;
            }

            temp = appInfo;

        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("BeforeDownloadScanSDK", 1, "getAppNameBelowKitkat(): error in fetching app name. ", e);
            }
            return null;
        }
        return temp;
    }


    /**
     * Leaf text nodes gathered by collectTextViews in depth-first order. Only
     * getAppNameBelowKitkat reads it.
     */
    private List<AccessibilityNodeInfo> textNodes = new ArrayList<AccessibilityNodeInfo>();

    /**
     * Walks the tree depth-first, children in index order. A node with no children whose class
     * name contains "TextView" is collected. Any node with children is only descended into. A node
     * with a null class name ends its branch.
     */
    private void collectTextViews(AccessibilityNodeInfo root) {
        if (null == root || root.getClassName() == null)  // get out if no root or no class name
        {
            return;
        }

        int childCount = root.getChildCount();
        if ((0 == childCount) && (root.getClassName().toString()).contains(TextView.class.getSimpleName())) {
            textNodes.add(root);
        } else {
            for (int i = 0; i < childCount; i++) {
                collectTextViews(root.getChild(i));
            }
        }
    }

    /**
     * Takes the first node containing the prefix and returns its content description with the
     * prefix removed. replace drops every occurrence, not only the leading one: prefix "Open " and
     * description "Open Maps" give "Maps". Returns null when no node is found or it has no
     * description.
     */
    private String findContentDescription(AccessibilityNodeInfo nodeInfo, String appNamePrefix) {
        String temp = null;
        if (nodeInfo == null) {
            return null;
        }

        List<AccessibilityNodeInfo> infoList = nodeInfo.findAccessibilityNodeInfosByText(appNamePrefix);
        if (null == infoList || infoList.size() <= 0) {
            return null;
        }

        AccessibilityNodeInfo info = infoList.get(0);
        if (null == info || null == info.getContentDescription()) {
            return null;
        }
        temp = info.getContentDescription().toString();
        temp = temp.replace(appNamePrefix, "");
        return temp;
    }


    @Override
    public AppInfo fetchAppInfo(Context context, AppInfo appInfo) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        if (appInfo != null) {
            appInfo.packageName = resolvePackageName(appInfo);
            if (appInfo.packageName != null) {
                appInfo.versionName = fetchDetailUrl(appInfo.packageName);
            }
            appInfo.source = 2;
        } else {
            return null;
        }
        return appInfo;
    }

    private String resolvePackageName(AppInfo appInfo) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Uri.encode percent-encodes the values, so "My App" becomes "My%20App" before it is put
        // into the URL template.
        final String appName = Uri.encode(appInfo.appName);
        final String publisherName = Uri.encode(appInfo.appPublisher);

        // detailUrls is set only by a successful readConfig, which must run before this. URLs are
        // tried in order, and the first non-empty package name wins.
        for (String detailUrl : detailUrls) {
            String detUrl = detailUrl;
            final String finalUrl = String.format(detUrl, appName, publisherName, "en");
            String response = getGooglePlayResponseForPkg(finalUrl, appInfo.appName, appInfo.appPublisher);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }
        }
        return null;
    }

    /**
     * Connects once. On any exception it calls setSSLSocketCertificate and retries, and a second
     * failure is rethrown. The page is searched with the publisherFormat selector. Zero matches
     * fall back to getPackageNameFromPublisher; otherwise the first element whose attribute
     * contains packageMarker gives the package. The result is null when no element contains the
     * marker.
     */
    private String getGooglePlayResponseForPkg(final String radarUrl2, final String appName, String appPublisher) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() : " + radarUrl2 + " " + appName + " " + appPublisher);
        }

        // Drops the response left from an earlier lookup so it is never parsed again.
        if (response != null) {
            response = null;
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() set responce to null: ");
            }
        }
        try {
            response = Jsoup.connect(radarUrl2).execute();
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() Jsoup.connect: ");
            }
        } catch (Exception ex) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() Jsoup.connect: " + ex.toString() );
            }
            try {
                setSSLSocketCertificate();
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() Jsoup.connect: setSSLSocketCertificate");
                }
                response = Jsoup.connect(radarUrl2).execute();
            } catch (Exception ex1) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() Jsoup.connect2: " + ex1.toString());
                }
                response = null;
                throw ex1;
            }
        }
        if(response != null){
            // Built from the raw name and publisher, not the encoded ones used in the URL.
            String selector = String.format(publisherFormat, appName, appPublisher);
            if (LogHelper.enabled) {
                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() : Selector: " + selector);
            }

            Document doc = response.parse();
            if (doc != null) {
                Elements elements = doc.select(selector);
                if (elements != null) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() : Elements not null : " + elements.size());
                    }
                    if(elements.size() == 0){
                        // This can return an empty string, which resolvePackageName treats as a
                        // miss and answers by trying the next URL.
                        return getPackageNameFromPublisher(doc, appPublisher);
                    }

                    for (Element e : elements) {
                        String format = e.attr(elementAttr);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() : element: " + format);
                        }
                        final int innerIndex = format.indexOf(packageMarker);
                        if (innerIndex != -1) {
                            // The offset 3 is fixed whatever the marker's length. For example, a
                            // marker found at index 20 gives a package name starting at index 23.
                            final String packageName = format.substring(innerIndex + 3);
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getGooglePlayResponseForPkg() : Package Name : " + packageName);
                            }
                            response = null;
                            return packageName;
                        }
                    }
                }
            }
        }
        response = null;
        return null;
    }

    /**
     * Every path in the loop body returns, so only the first server URL is fetched. A null page,
     * no matching element or an empty serverUrls list gives "dummy". Otherwise the text of the
     * first element gives the version. HTTP and I/O errors from get propagate as IOException.
     */
    private String fetchDetailUrl(final String packageName) throws IOException {

         for (String serverUrl : serverUrls) {
             final String detailsUrl = String.format(serverUrl, packageName);
             Connection temp =
                     Jsoup.connect(detailsUrl).timeout(5000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com");
             Document doc = temp.get();
             if (doc == null) {
                 if (LogHelper.enabled) {
                     LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getVersionName() : No result from Server!");
                 }
                 return "dummy";
             }

             // Selects elements whose publisherSelector attribute equals publisherAttr.
             Elements publisherText = doc.getElementsByAttributeValue(publisherSelector, publisherAttr);
             if ((publisherText == null) || (0 == publisherText.size())) {
                 if (LogHelper.enabled) {
                     LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getVersionName() : Elements null");
                 }
                 return "dummy";
             }
             Iterator<Element> iterator = publisherText.iterator();
             // return first matching result
             while (iterator.hasNext()) {
                 Element next = iterator.next();
                 return next.text();
             }

        }

        return "dummy";
    }

    /**
     * Static, so it reads the static selectorFormat from the last successful readServerConfig. It
     * formats that template with the publisher and selects matching elements. The package is the
     * text between "/store/apps/details?id=" and the next double quote in the selection's HTML.
     * Returns "" when extraction fails.
     */
    private static String getPackageNameFromPublisher(Document doc, String appPublisher)
    {
        String packageName = "";
        String selector2 = String.format(selectorFormat, appPublisher);
        if (LogHelper.enabled) {
            LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getPackageNameFromPublisher() : selector2: " + selector2);
        }
        Elements packageText = doc.select(selector2);
        if (packageText != null) {
            try {
                //Start index
                int startIndex = packageText.toString().indexOf("/store/apps/details?id=");
                //End index
                int endIndex = packageText.toString().indexOf("\"", startIndex);
                // An empty selection renders as "", so both indexes are -1 and substring throws.
                // The catch then leaves the result as "".
                packageName = packageText.toString().substring(startIndex + "/store/apps/details?id=".length(), endIndex);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("BeforeDownloadScanSDK", 1, "getPackageNameFromPublisher() : Elements not null: " + packageName);
                }
                return packageName;
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("BeforeDownloadScanSDK", 1, "getPackageNameFromPublisher()", e);
                }
            }
        }
        return packageName;
    }

   @Override
    public void deInit() {
        // Only the inherited launchedToday is cleared. The config fields are kept, so later
        // lookups still work without a new readConfig.
        launchedToday = null;
    }
  }
