/*
 * Supplies ordered lists of fully qualified screen class names for license activation, renewal,
 * reactivation, restore, insurance and premium-key flows. The three id-taking methods pick a flow
 * by numeric id and, as a side effect, write the registration type and fresh-activation flag into
 * the shared UserRegistrationInfo singleton, so those values reflect the flow last requested. The
 * three no-argument overloads return fixed lists and call no setters on that singleton. Every
 * method returns a new ArrayList, empty when an id matches no case.
 */
package com.bratavio.platform.license.ui.dialogs;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.FeatureListProvider;
import com.bratavio.platform.license.ui.registration.ProductKeyInsuranceFragment;
import com.bratavio.platform.license.ui.registration.PlayStoreRenewalFragment;
import com.bratavio.platform.license.ui.registration.EnterProductKeyFragment;
import com.bratavio.platform.license.ui.registration.RenewalDetailsScreen;
import com.bratavio.platform.license.ui.registration.RenewPreCheckActivity;
import com.bratavio.platform.license.ui.registration.PremiumKeyFragment;
import com.bratavio.platform.license.ui.registration.AccountSetupFragment;
import com.bratavio.platform.license.ui.registration.SetOtpFragment;
import com.bratavio.platform.license.ui.registration.MobileNumberFragment;
import com.bratavio.platform.license.ui.registration.RenewalKeyFragment;
import com.bratavio.platform.license.ui.registration.LicenseRetrieveFragment;
import com.bratavio.platform.license.ui.registration.RenewalKeyFragment2;
import com.bratavio.platform.license.ui.registration.SetRenewalKeyFragment;
import com.bratavio.platform.license.ui.registration.PremiumPurchaseFragment2;
import com.bratavio.platform.license.ui.registration.ActivationOptionScreen;
import com.bratavio.platform.license.ui.registration.ActivationActivity;
import com.bratavio.platform.license.ui.registration.RegistrationPreCheckActivity;
import com.bratavio.platform.license.ui.registration.ProductKeyFragment;
import com.bratavio.platform.license.ui.registration.RestoreCheckFragment;
import com.bratavio.platform.license.ui.registration.RegistrationFragment;
import com.bratavio.platform.license.ui.registration.ActivationFragment;
import com.bratavio.platform.license.ui.registration.FdnCheckFragment;

import java.util.ArrayList;

/**
 * The feature-named methods of FeatureListProvider.FeatureListSource return screen sequences here,
 * and each numeric id is handled by exactly one of the three id-taking methods.
 */
public class LicenseScreenList implements FeatureListProvider.FeatureListSource {
    /**
     * Handles the fresh activation ids 1, 2, 3 and 10. Each list begins with
     * RegistrationPreCheckActivity; ids 1, 2 and 3 end with ActivationActivity, while id 10 ends
     * with ActivationFragment. The switch has no default, so any other id yields an empty list and
     * sets no registration fields.
     */
    @Override
    public ArrayList<String> getBasicFeatures(int id) {
        ArrayList<String> screenList = new ArrayList<String>();
        UserRegistrationInfo regData = UserRegistrationInfo.getInstance();

        switch (id) {
            case 1:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all free activation screens.");
                }

                // Reg type 112 is also set by the free trial reactivation id 7, whose list drops
                // the pre-check and FDN check screens and keeps only ActivationActivity.
                regData.setRegType(112);
                regData.setFreshActivation(true);

                screenList.add(RegistrationPreCheckActivity.class.getName());
                screenList.add(FdnCheckFragment.class.getName());
                screenList.add(ActivationActivity.class.getName());
                break;
            case 2:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all QH activation screens.");
                }

                regData.setRegType(1);
                regData.setFreshActivation(true);
                screenList.add(RegistrationPreCheckActivity.class.getName());
                screenList.add(ProductKeyFragment.class.getName());
                // The registration and activation-option screens go between the product key and
                // activation screens only when the edition supports registration and no sync is
                // pending; with syncPending true the list is pre-check, product key, activation,
                // three entries instead of five.
                if (EditionFlags.isRegistrationSupported() && !regData.syncPending) {
                    screenList.add(RegistrationFragment.class.getName());
                    screenList.add(ActivationOptionScreen.class.getName());
                }
                screenList.add(ActivationActivity.class.getName());
                break;
            case 3:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all playstore activation screens.");
                }

                // Play Store activation uses reg type 5, the same value set by the Play Store
                // reactivation id 9.
                regData.setRegType(5);
                regData.setFreshActivation(true);
                screenList.add(RegistrationPreCheckActivity.class.getName());
                screenList.add(com.bratavio.platform.license.ui.registration.PlayStoreActivationFragment.class.getName());
                screenList.add(ActivationActivity.class.getName());
                break;
            // Id 10 sets the same reg type 1 as id 2 but replaces the product key path with mobile
            // number, OTP and key entry screens; id 12 repeats this sequence without the
            // pre-check, as a non-fresh activation.
            case 10:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all Avlite activation screens.");
                }

                regData.setRegType(1);
                regData.setFreshActivation(true);
                screenList.add(RegistrationPreCheckActivity.class.getName());
                screenList.add(MobileNumberFragment.class.getName());
                screenList.add(SetOtpFragment.class.getName());
                screenList.add(EnterProductKeyFragment.class.getName());
                screenList.add(ActivationFragment.class.getName());
                break;
        }
        return screenList;
    }

    /**
     * Handles renewal ids 4, 5, 6 and 11, each of which sets freshActivation to false; ids 4, 5
     * and 11 use reg type 2 and id 6 uses 6.
     */
    @Override
    public ArrayList<String> getStandardFeatures(int id) {
        ArrayList<String> screenList = new ArrayList<String>();
        UserRegistrationInfo regData = UserRegistrationInfo.getInstance();

        switch (id) {
            case 4:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all QH renewal screens.");
                }

                regData.setRegType(2);
                screenList.add(RenewPreCheckActivity.class.getName());
                // LicenseRetrieveFragment is added only when device settings report auto update,
                // so the QH renewal list has four entries with it and three without.
                if (ApplicationManager.getInstance().getDeviceSettings().isAutoUpdate()) {
                    screenList.add(LicenseRetrieveFragment.class.getName());
                }
                screenList.add(RenewalDetailsScreen.class.getName());
                screenList.add(RenewalKeyFragment2.class.getName());
                regData.setFreshActivation(false);

                break;
            case 5:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all old QH renewal screens.");
                }

                regData.setRegType(2);
                regData.setFreshActivation(false);
                break;
            case 6:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all playstore renewal screens.");
                }

                // Play Store renewal has its own reg type 6 and lists only the pre-check and the
                // Play Store renewal fragment, with no details or key screens.
                regData.setRegType(6);
                screenList.add(RenewPreCheckActivity.class.getName());
                screenList.add(PlayStoreRenewalFragment.class.getName());

                regData.setFreshActivation(false);
                break;
            // Builds the same list and registration state as id 4, including the auto-update
            // check.
            case 11:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all QH renewal screens.");
                }

                regData.setRegType(2);
                screenList.add(RenewPreCheckActivity.class.getName());
                if (ApplicationManager.getInstance().getDeviceSettings().isAutoUpdate()) {
                    screenList.add(LicenseRetrieveFragment.class.getName());
                }
                screenList.add(RenewalDetailsScreen.class.getName());
                screenList.add(RenewalKeyFragment2.class.getName());
                regData.setFreshActivation(false);
                break;
        }
        return screenList;
    }

    /**
     * Handles reactivation ids 7, 8, 9 and 12, all marked as non-fresh; unlike the fresh
     * activation flows, none of these lists starts with RegistrationPreCheckActivity.
     */
    @Override
    public ArrayList<String> getAdvancedFeatures(int id) {
        ArrayList<String> screenList = new ArrayList<String>();
        UserRegistrationInfo regData = UserRegistrationInfo.getInstance();
        switch (id) {
            case 7:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all free trial reactivation screens.");
                }
                regData.setRegType(112);
                regData.setFreshActivation(false);
                screenList.add(ActivationActivity.class.getName());
                break;
            case 8:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all QH reactivation screens.");
                }

                regData.setRegType(1);
                regData.setFreshActivation(false);
                // QH reactivation asks for the product key again before activation, whereas ids 7
                // and 9 go straight to ActivationActivity.
                screenList.add(ProductKeyFragment.class.getName());
                screenList.add(ActivationActivity.class.getName());
                break;
            case 9:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all playstore reactivation screens.");
                }

                regData.setRegType(5);
                regData.setFreshActivation(false);
                screenList.add(ActivationActivity.class.getName());
                break;
            case 12:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 1, "Preparing all QH AntiVirus activation screens.");
                }
                regData.setRegType(1);
                regData.setFreshActivation(false);
                screenList.add(MobileNumberFragment.class.getName());
                screenList.add(SetOtpFragment.class.getName());
                screenList.add(EnterProductKeyFragment.class.getName());
                screenList.add(ActivationFragment.class.getName());
                break;
        }
        return screenList;
    }

    /**
     * Restore screens in a fixed order: set renewal key, restore check, then renewal key entry; no
     * registration state is changed.
     */
    @Override
    public ArrayList<String> getBasicFeatures() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "add Restore Screens.");
        }

        ArrayList<String> screenList = new ArrayList<String>();

        screenList.add(SetRenewalKeyFragment.class.getName());
        screenList.add(RestoreCheckFragment.class.getName());
        screenList.add(RenewalKeyFragment.class.getName());
        return screenList;
    }

    /**
     * Insurance flow: product key insurance followed by account setup.
     */
    @Override
    public ArrayList<String> getStandardFeatures() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "add Insurance Screens.");
        }

        ArrayList<String> screenList = new ArrayList<String>();

        UserRegistrationInfo regData = UserRegistrationInfo.getInstance();

        screenList.add(ProductKeyInsuranceFragment.class.getName());
        screenList.add(AccountSetupFragment.class.getName());

        return screenList;
    }

    /**
     * Premium purchase by product key, with the key entry screen placed before the purchase
     * screen.
     */
    @Override
    public ArrayList<String> getAdvancedFeatures() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 1, "Preparing all premium purchase using product key screens.");
        }

        ArrayList<String> screenList = new ArrayList<String>();

        screenList.add(PremiumKeyFragment.class.getName());
        screenList.add(PremiumPurchaseFragment2.class.getName());
        return screenList;
    }
}
