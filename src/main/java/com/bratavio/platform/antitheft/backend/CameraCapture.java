package com.bratavio.platform.antitheft.backend;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.sdk.intruder.IntruderGallery;

/**
 * Takes the intruder photo after a wrong PIN on the anti-theft screens. The result is broadcast
 * as com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE with the image path.
 */
public class CameraCapture {

    public static final String ACTION_INTRUDER_IMAGE = "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE";

    public static void captureIntruder() {
        IntruderGallery.setData(ApplicationManager.getAppContext(), ACTION_INTRUDER_IMAGE,
                AppNames.appNameNoSpaces, ".ATIntruder", null);
    }
}
