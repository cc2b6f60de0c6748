package com.bratavio.sdk.appscan;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

public class ScanSdk
{
    /**
     * init replaces this after calling deInit on the previous controller if it is still active.
     */
    private static ScanController controller;

    private static boolean controllerActive;

    /**
     * Initialize the SDK.
     *
     * @param context  The Application Context
     * @param config   The initial configuration
     * @return         True if Success, False otherwise
     */
    public static boolean init(final Context context, final BeforeDownloadScanConfig config)
    {
        if (controller != null && controllerActive)
        {
            controller.deInit();
            controllerActive = false;
        }
        controller = new ScanController();
        controllerActive = true;
        return controller.init(context, config);
    }

    /**
     * Passes an Accessibility Event to the SDK.
     *
     * @param event  The Accessibility Event
     * @return       True if this event was handled for a configured Application Package, False otherwise
     */
    public static boolean onAccessibilityEvent(AccessibilityEvent event)
    {
        // Throws until init has run. After deInit the controller is still set, so this doesn't
        // throw, but events return false.
        if (controller == null)
        {
            throw new RuntimeException("SDK not initialized");
        }
        return controller.onAccessibilityEvent(event);
    }

    /**
     * Deinitialize the SDK
     *
     * @return  True if success, False otherwise
     */
    public static boolean deInit()
    {
        // A second deInit reaches a controller whose apps is already null.
        if (controller == null)
        {
            throw new RuntimeException("SDK not initialized");
        }
        controllerActive = false;
        return controller.deInit();
    }
}
