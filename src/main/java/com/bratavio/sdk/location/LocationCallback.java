package com.bratavio.sdk.location;

/**
 * Implemented by SDK clients and registered through LocationSdk.initialize or
 * requestLocation.
 */
public interface LocationCallback {
    void onLocationResult(int status, LocationEntry locationEntry);
    void onLocationResultWithToken(int status, LocationEntry locationEntry, String requestToken);
    void onLocationError(int error, LocationEntry locationEntry, String requestToken);
}
