/*
 * Maps numeric section ids to their Section handlers and answers which sections are on, using
 * boolean arrays read from resources and indexed by section id. The services array is read once
 * and kept. The license and premium arrays are chosen from the current StateUpdater and
 * PremiumStateUpdater flags, and each is cached with the resource id it came from, so it is read
 * again only when the chosen id changes. isEnabled combines the license array with the premium
 * array, the latter only in the advance edition.
 */
package com.bratavio.platform.devicestate.info;

import android.os.Build;
import android.util.SparseArray;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license.PremiumStateUpdater;
import com.bratavio.java.status.FlagStore;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.mobileantivirus.R;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.constants.FeatureNames;
import com.bratavio.platform.license.LicenseService;
import com.bratavio.platform.licensehelper.DefaultListener;
import com.bratavio.platform.licensehelper.NoOpListener;
import com.bratavio.platform.licensehelper.NoOpSection;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.services.AppAccessService;
import com.bratavio.platform.services.BatteryService;
import com.bratavio.platform.services.BeforeDownloadScanService;
import com.bratavio.platform.services.BroadcastMessageService;
import com.bratavio.platform.services.CallBlockService;
import com.bratavio.platform.services.CleanCacheService;
import com.bratavio.platform.services.ContinuousTraceService;
import com.bratavio.platform.services.MoveToSdCardService;
import com.bratavio.platform.services.NetworkMonitorService;
import com.bratavio.platform.services.OptimizationService;
import com.bratavio.platform.services.PermissionService;
import com.bratavio.platform.services.PrivacyAdvisorService;
import com.bratavio.platform.services.PrivacyProtectionService;
import com.bratavio.platform.services.QuickSettingsNotificationService;
import com.bratavio.platform.services.SafeBoxService;
import com.bratavio.platform.services.ScanService;
import com.bratavio.platform.services.SecurityAdviserService;
import com.bratavio.platform.services.Section16Service;
import com.bratavio.platform.services.Section32Service;
import com.bratavio.platform.services.Section40Service;
import com.bratavio.platform.services.UninstallProtectionService;
import com.bratavio.platform.services.UpdateService;
import com.bratavio.platform.services.VaultService;
import com.bratavio.platform.services.VirusProtectionService;
import com.bratavio.platform.utils.ResourceHelper;

public class ServiceRegistry implements FlagStore {
    private boolean[] serviceFlags;
    // Resource ids of the cached flag arrays; the initial values match no resource
    private int cachedLicenseResId = -20000;
    private boolean[] licenseFlags;
    private int cachedPremiumResId = -10000;
    private boolean[] premiumFlags;
    /**
     * Sized for FeatureNames.count() entries. The constructor appends keys out of ascending order,
     * which SparseArray handles by falling back to a sorted insert, so lookups by key still work.
     */
    private SparseArray<Section> handlers = new SparseArray<>(FeatureNames.count());

    public ServiceRegistry() {
        handlers.append(1, LicenseService.getInstance());
        handlers.append(19, new NoOpListener());
        handlers.append(27, new NoOpListener());
        handlers.append(23, new UninstallProtectionService());
        handlers.append(29, new DefaultListener());
        handlers.append(3, new AntitheftService());
        handlers.append(17, new ContinuousTraceService());
        handlers.append(5, new CallBlockService());
        handlers.append(26, new NoOpSection());
        handlers.append(2, new ScanService());
        handlers.append(10, VirusProtectionService.getInstance());
        handlers.append(46, new BeforeDownloadScanService());
        handlers.append(11, new UpdateService());
        handlers.append(32, new Section32Service());
        handlers.append(13, new NetworkMonitorService());
        handlers.append(14, new OptimizationService());
        handlers.append(16, new Section16Service());
        handlers.append(20, new PrivacyAdvisorService());
        handlers.append(21, new SecurityAdviserService());
        handlers.append(22, new PrivacyProtectionService());
        handlers.append(33, new VaultService());
        handlers.append(34, new AppAccessService());
        handlers.append(31, new QuickSettingsNotificationService());
        handlers.append(37, new BatteryService());
        handlers.append(38, new CleanCacheService());
        handlers.append(39, new MoveToSdCardService());
        handlers.append(40, new Section40Service());
        handlers.append(41, new BroadcastMessageService());
        // Section 42 is registered only on API 21 and later; on older devices getSection(42)
        // returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handlers.append(42, new PermissionService());
        }
        handlers.append(44, new NoOpSection());
        handlers.append(45, new SafeBoxService());
    }

    @Override
    public boolean[] getSectionFlags() {
        if (serviceFlags == null) {
            // Loaded on first use and kept; if the helper returns null, the next call tries again.
            serviceFlags = ResourceHelper.getBooleanArray(R.array.services);
        }
        return serviceFlags;
    }

    @Override
    public boolean[] getLockedFlags() {
        int resId = licenseStateResId();
        // A match means the license state still maps to the array already loaded, so no resource
        // read is needed; the cached array is returned even if it was null.
        if (resId == cachedLicenseResId) {
            return licenseFlags;
        }
        cachedLicenseResId = resId;
        licenseFlags = ResourceHelper.getBooleanArray(resId);
        return licenseFlags;
    }

    /**
     * The checks run in priority order: flag 256 wins over everything, then a missing 16384 flag,
     * then 4 (with 8 choosing the trial variant), then 1 likewise. Example: with 16384, 1 and 8
     * set and 256 and 4 clear, the result is lc_activated_trial.
     */
    private int licenseStateResId() {
        if (StateUpdater.isFlagSet(256L)) {
            return R.array.lc_pirated;
        }
        if (!StateUpdater.isFlagSet(16384L)) {
            return R.array.lc_agreement_not_accepted;
        }
        if (StateUpdater.isFlagSet(4L)) {
            return StateUpdater.isFlagSet(8L) ? R.array.lc_expired_trial : R.array.lc_expired;
        } else if (StateUpdater.isFlagSet(1L)) {
            return StateUpdater.isFlagSet(8L) ? R.array.lc_activated_trial : R.array.lc_activated;
        } else {
            return R.array.lc_not_activated;
        }
    }

    @Override
    public boolean isLocked(int section) {
        boolean[] flags = getSectionFlags();
        // Reads the services array, not the license array; ids outside its bounds, or a null
        // array, give false.
        return section >= 0 && flags != null && section < flags.length && flags[section];
    }

    @Override
    public boolean isEnabled(int section) {
        boolean[] flags = getLockedFlags();
        if (section < 0 || flags == null || section >= flags.length) {
            return false;
        }
        boolean result = flags[section];
        // Outside the advance edition the license array alone decides; inside it, a section must
        // also be true in the premium array. Example: license true and premium false gives true in
        // other editions but false in the advance one.
        if (!EditionFlags.isAdvanceFdn()) {
            return result;
        }
        boolean[] enabledFlags = getEnabledFlags();
        if (section < 0 || enabledFlags == null || section >= enabledFlags.length || !result || !enabledFlags[section]) {
            return false;
        }
        return true;
    }

    @Override
    public Section getSection(int section) {
        // Returns null for any id not registered in the constructor.
        return this.handlers.get(section, null);
    }

    @Override
    public boolean[] getEnabledFlags() {
        int resId = premiumResId();
        if (resId == cachedPremiumResId) {
            return premiumFlags;
        }
        cachedPremiumResId = resId;
        premiumFlags = ResourceHelper.getBooleanArray(resId);
        return premiumFlags;
    }

    public int premiumResId() {
        // The message, and the three flag reads inside it, are built only when logging is enabled.
        if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1,
                    "getPremiumConstantResourceIdentifier : "
                    + PremiumStateUpdater.hasFlag(4L) + " : "
                    + PremiumStateUpdater.hasFlag(3L) + " : "
                    + StateUpdater.isFlagSet(1L));
        }
        // Pirated (4) is checked before expired (3), and only when neither is set does flag 1
        // choose between purchased and not purchased.
        if (PremiumStateUpdater.hasFlag(4L)) {
            return R.array.premium_pirated;
        }
        if (PremiumStateUpdater.hasFlag(3L)) {
            return R.array.premium_expired;
        }
        return PremiumStateUpdater.hasFlag(1L) ? R.array.premium_purchased : R.array.premium_not_purchased;
    }
}
