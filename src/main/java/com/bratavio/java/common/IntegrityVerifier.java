package com.bratavio.java.common;

import android.content.Context;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.SignatureVerifier;

/**
 * Remembers whether the installed package passed SignatureVerifier's check.
 */
public class IntegrityVerifier {

    private static volatile boolean verified = false;

    public static boolean isVerified() {
        return verified;
    }

    /**
     * Checks this app's own APK and signature; a package that fails stays unverified.
     */
    public static void verify() {
        Context context = ApplicationManager.getAppContext();
        verified = SignatureVerifier.getInstance().verifyPackage(
                context.getApplicationInfo().sourceDir, context.getPackageName());
    }
}
