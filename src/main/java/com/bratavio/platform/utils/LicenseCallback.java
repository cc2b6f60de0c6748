/*
 * Callback interface for license state changes and resets, each passing a ValueHolder.
 */
package com.bratavio.platform.utils;

public interface LicenseCallback {

    void onStateChange(final ValueHolder plHoler);

    void onStateReset(final ValueHolder plHoler);

}
