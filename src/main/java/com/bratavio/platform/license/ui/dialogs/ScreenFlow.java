/*
 * Keeps an ordered list of screen names for the license flow, plus a cursor, so dialogs can step
 * forward and back through the screens. The list comes from a FeatureListProvider built over
 * LicenseScreenList. Which list it holds depends on the constructor's activation and first-run
 * checks, or on the reload or load method called last. Every one of those methods sets the cursor
 * to -1, so the next nextScreen call returns the first entry. A shared instance is created at
 * class load and replaced by createFresh.
 */
package com.bratavio.platform.license.ui.dialogs;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.FeatureListProvider;

import java.util.ArrayList;

public class ScreenFlow {
    private static ScreenFlow instance;
    /**
     * Index of the screen returned last. The value -1 means none has been returned yet, so the
     * pre-increment in nextScreen lands on 0.
     */
    private int currentIndex;
    private FeatureListProvider screenLoader;
    private ArrayList<String> screens;

    static {
        instance = new ScreenFlow();
    }

    /**
     * The list for argument true is chosen for a fresh activation or when isFirstRun is false.
     * Only a first run that is not a fresh activation gets the list for false.
     */
    private ScreenFlow() {
        this.currentIndex = -1;
        this.screenLoader = new FeatureListProvider(new LicenseScreenList());
        if (UserRegistrationInfo.getInstance().isFreshActivation() || !isFirstRun()) {
            this.screens = this.screenLoader.getFeatureList(true);
        } else {
            this.screens = this.screenLoader.getFeatureList(false);
        }
        this.currentIndex = -1;
    }

    /**
     * Replaces the shared instance, which re-runs the constructor's checks against the current
     * registration and connectivity state.
     */
    public static ScreenFlow createFresh() {
        instance = null;
        instance = new ScreenFlow();
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** load fresh screens..");
        }
        return instance;
    }

    public static ScreenFlow getInstance() {
        return instance == null ? new ScreenFlow() : instance;
    }

    protected boolean isFirstRun() {
        // Returns true only when the connectivity status for argument 1 equals 0.
        return NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(), 1) == 0;
    }

    public void reloadScreens(boolean isActivation) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** reload relaod screens..");
        }
        this.screens = this.screenLoader.getFeatureList(isActivation);
        this.currentIndex = -1;
    }

    public void reloadRenewScreens() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** reload renew screens..");
        }
        this.screens = this.screenLoader.getSupportedFeatures();
        this.currentIndex = -1;
    }

    public void reloadRestoreScreens() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** reload restore screens..");
        }
        this.screens = this.screenLoader.getBasicFeatures();
        this.currentIndex = -1;
    }

    /**
     * Increments before checking bounds, so past the end the cursor keeps growing with each call.
     * With three screens, successive calls return indices 0, 1 and 2, then null with the cursor at
     * 3; a previousScreen from there returns index 2.
     */
    public String nextScreen() {
        this.currentIndex++;
        if (this.currentIndex >= this.screens.size()) {
            return null;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "**** Display NextScreen = " + this.currentIndex + ":" + ((String) this.screens.get(this.currentIndex)));
        }
        return (String) this.screens.get(this.currentIndex);
    }

    /**
     * Mirrors nextScreen by decrementing first and returning null once the cursor drops below 0.
     * From index 0 the cursor goes to -1, so the following nextScreen returns the first screen
     * again.
     */
    public String previousScreen() {
        this.currentIndex--;
        if (this.currentIndex < 0) {
            return null;
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "**** Display PreScreen = " + this.currentIndex + ":" + ((String) this.screens.get(this.currentIndex)));
        }
        return (String) this.screens.get(this.currentIndex);
    }

    public void loadPremiumPurchaseScreens() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** load premium purchase screens using product key..");
        }
        this.screens = this.screenLoader.getAdvancedFeatures();
        this.currentIndex = -1;
    }

    public void loadInsuranceScreens() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", 1, "*** load insurance Screens..");
        }
        this.screens = this.screenLoader.getStandardFeatures();
        this.currentIndex = -1;
    }

    /**
     * Reports whether the current list has any entries, without consulting the cursor.
     */
    public boolean hasScreens() {
        return !this.screens.isEmpty();
    }
}
