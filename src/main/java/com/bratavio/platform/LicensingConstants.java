package com.bratavio.platform;

/**
 * Names of Google Play's licensing service.
 */
public final class LicensingConstants {

    /** Intent action that binds Play licensing on releases up to KitKat. */
    public static final String licensingServiceName =
            "com.android.vending.licensing.ILicensingService";

    private LicensingConstants() {
    }
}
