/*
 * Computes two application-name strings once, at class load: appName from
 * StorageUtils.resolveAppPath on the app context, and appNameNoSpaces from the app_name string
 * resource.
 */
package com.bratavio.platform.constants;

import com.bratavio.java.common.AesEncryptor;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.platform.resources.AppResources.StringRes;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.ResourceHelper;

public class AppNames {
    /**
     * Resolved once at class load, which requires ApplicationManager.getAppContext() to be usable by
     * then.
     */
    public static final String appName = StorageUtils.resolveAppPath(ApplicationManager
            .getAppContext(), AesEncryptor
            .resolveConstant("E69880E6A480E6B080E69480E78C80"));
    public static final String appNameNoSpaces = readAppName();

    private static String readAppName() {
        // Removes only the space character, so "Demo App" becomes "DemoApp"; tabs and other
        // whitespace stay.
        return ResourceHelper.getStringResource(StringRes.app_name).replace(" ", "");
    }
}
