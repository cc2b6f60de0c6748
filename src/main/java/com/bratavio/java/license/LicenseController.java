/*
 * Builds a licence info wrapper backed by a new LicenseSnapshot, which the static factory supplies
 * so it can be passed to the super constructor.
 */
package com.bratavio.java.license;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.platform.devicestate.info.LicenseInfoWrapper;
import com.bratavio.platform.license.backend.LicenseSnapshot;

public class LicenseController extends LicenseInfoWrapper {

    public LicenseController() {
        super(createBackend());
    }

    protected static DeviceSettings createBackend() {
        return new LicenseSnapshot();
    }
}
