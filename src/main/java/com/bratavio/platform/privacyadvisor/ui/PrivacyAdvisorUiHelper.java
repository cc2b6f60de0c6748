/*
 * Static helpers for the privacy advisor screens. Two raw comparators order PrivacyRecord lists,
 * by package name or by state. A set of switch lookups map a category index from 0 to 9 to a
 * record flag and to localized title, analytics and label strings through ResourceHelper, so one
 * index means the same category in every lookup. The rest launch either uninstall or device admin
 * settings for a package, add and remove the risk and promo dashboard cards under fixed ids, and
 * decide whether the promo card is hidden. The only shared state is the two comparator fields.
 */
package com.bratavio.platform.privacyadvisor.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.privacyadvisor.PrivacyTypes.Strings;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.appdetails.PrivacyAdvisorCard;
import com.bratavio.platform.privacyadvisor.ui.appdetails.PrivacyRiskCard;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.util.Comparator;

public class PrivacyAdvisorUiHelper
{
    // comparator for sorting on app name
    static Comparator APP_NAME_COMPARATOR = new  Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            // The casts run on every call, so sorting a list that holds anything other than
            // PrivacyRecord throws ClassCastException; the raw Comparator type means the compiler
            // does not catch this.
            return compareNames((PrivacyRecord) o1, (PrivacyRecord) o2);
        }

        public int compareNames(PrivacyRecord lhs, PrivacyRecord rhs)
        {
            // Orders by package name ignoring case, so "com.Foo" and "com.foo" compare as 0; under
            // a stable sort such as Collections.sort, those ties keep their input order.
            return lhs.getPackageName().compareToIgnoreCase(rhs.getPackageName());
        }
    };

    // comparator for sorting on severity
    static Comparator SCORE_COMPARATOR = new  Comparator()
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareScores((PrivacyRecord)o1, (PrivacyRecord)o2);
        }

        public int compareScores(PrivacyRecord lhs, PrivacyRecord rhs)
        {
            // Sorts by getState in descending order: for states 3 and 1 the result is -1, so the
            // record with state 3 comes first; equal states give 0.
            int res = 0;
            int left  = lhs.getState();
            int right = rhs.getState();
            if (left == right)
            {
                res = 0;
            }
            else if (left > right)
            {
                // LARGER scores go ahead!!!
                res = -1;
            }
            else if (left < right)
            {
                // LOWER scores go ahead!!!
                res = 1;
            }
            return  res;
        }
    };

    /**
     * Indexes 0 to 7 each return one boolean getter of the record, so the record must be non-null
     * for them; 8, 9 and any other index return false without touching the record.
     */
    public static boolean isCategoryEnabled(int category, PrivacyRecord record)
    {
        boolean res = false;
        switch(category)
        {
            case 0: //Call & SMS
                res = record.isNotified();
                break;
            case 1: //Personal Data
                res = record.isHidden();
                break;
            case 2: //Accounts
                res = record.isTrusted();
                break;
            case 3: //Pictures
                res = record.isRevoked();
                break;
            case 4: //Location
                res = record.isLocked();
                break;
            case 5: //Networks
                res = record.isMuted();
                break;
            case 6: //Identity Info
                res = record.isLogged();
                break;
            case 7: //Device Admin
                res = record.isDismissed();
                break;
            case 8: //Other permissions
                res = false;
                break;
            case 9: //Trusted apps
                res = false;
                break;
        }
        return res;
    }

    public static String getCategoryTitle(int index)
    {
        // Any index with no case returns this literal as is, unlocalized, so a caller that
        // displays it shows exactly "Wrong INDEX".
        String title="Wrong INDEX";
        switch(index)
        {
            case 0:title = ResourceHelper.getStringResource(Strings.title_pa_calls_n_sms       );break;
            case 1:title = ResourceHelper.getStringResource(Strings.title_pa_personal_data     );break;
            case 2:title = ResourceHelper.getStringResource(Strings.title_pa_accounts      );break;
            case 3:title = ResourceHelper.getStringResource(Strings.title_pa_pictures      );break;
            case 4:title = ResourceHelper.getStringResource(Strings.title_pa_location          );break;
            case 5:title = ResourceHelper.getStringResource(Strings.title_pa_networks       );break;
            case 6:title = ResourceHelper.getStringResource(Strings.title_pa_identityinfo       );break;
            case 7:title = ResourceHelper.getStringResource(Strings.title_pa_device_admin      );break;
            case 8:title = ResourceHelper.getStringResource(Strings.title_pa_other_permissions);break;
            case 9:title = ResourceHelper.getStringResource(Strings.title_pa_trusted_apps);break;
        }
        return title;
    }

    /**
     * Analytics names are read from string resources as well, using the same index to category
     * mapping as getCategoryTitle, so an index gives a matching title and analytics name.
     */
    public static String getCategoryAnalyticsName(int index)
    {
        String analyticsName="Wrong INDEX";
        switch(index)
        {
            case 0:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_calls_n_sms       );break;
            case 1:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_personal_data     );break;
            case 2:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_accounts      );break;
            case 3:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_pictures      );break;
            case 4:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_location          );break;
            case 5:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_networks       );break;
            case 6:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_identityinfo       );break;
            case 7:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_device_admin      );break;
            case 8:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_other_permissions);break;
            case 9:analyticsName = ResourceHelper.getStringResource(Strings.analytics_privacy_advisor_trusted_apps);break;
        }
        return analyticsName;
    }

    /**
     * Indexes with no case here fall back to the same "Wrong INDEX" literal as the other lookups.
     */
    public static String getCategoryLabel(int index)
    {
        String label="Wrong INDEX";
        switch(index)
        {
            case 0:label = ResourceHelper.getStringResource(Strings.lbl_pa_calls_n_sms       );break;
            case 1:label = ResourceHelper.getStringResource(Strings.lbl_pa_personal_data     );break;
            case 2:label = ResourceHelper.getStringResource(Strings.lbl_pa_accounts      );break;
            case 3:label = ResourceHelper.getStringResource(Strings.lbl_pa_pictures      );break;
            case 4:label = ResourceHelper.getStringResource(Strings.lbl_pa_location          );break;
            case 5:label = ResourceHelper.getStringResource(Strings.lbl_pa_networks       );break;
            case 6:label = ResourceHelper.getStringResource(Strings.lbl_pa_identityinfo       );break;
            case 7:label = ResourceHelper.getStringResource(Strings.lbl_pa_device_admin      );break;
            case 9:label = ResourceHelper.getStringResource(Strings.lbl_pa_trusted_apps);break;
        }
        return label;
    }

    /**
     * Gives the per-app wording for each category; index 9 reuses the trusted apps title resource,
     * not a separate app label.
     */
    public static String getAppCategoryLabel(int index)
    {
        String type = "Wrong INDEX";
        switch(index)
        {
            case 0:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_calls_n_sms       );break;
            case 1:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_personal_data     );break;
            case 2:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_accounts      );break;
            case 3:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_pictures      );break;
            case 4:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_location          );break;
            case 5:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_networks       );break;
            case 6:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_identityinfo       );break;
            case 7:type = ResourceHelper.getStringResource(Strings.lbl_pa_app_device_admin      );break;
            case 9: type = ResourceHelper.getStringResource(Strings.title_pa_trusted_apps);
        }
        return type;
    }

    // device admin apps are sent to the device admin settings, others to the uninstaller
    public static void showAppUninstallation(String packageName) {
        // A null package name does nothing: no intent is started and nothing is logged.
        if(packageName != null) {
            try {
                // The activity is started from the application context, not an Activity, which is
                // why both intents carry FLAG_ACTIVITY_NEW_TASK; Android refuses to start an
                // activity from a non-Activity context without it.
                Context appContext = ApplicationManager.getAppContext();

                // An app that is an active device admin goes to the device admin settings screen
                // instead of the uninstaller.
                boolean isDeviceAdminActive = ApplicationUtils.isAppDeviceAdmin(appContext, packageName);

                if (isDeviceAdminActive) {
                    Intent intent = UiUtils.getDeviceAdminSettingsIntent(true, new int[]{Intent.FLAG_ACTIVITY_NEW_TASK});
                    appContext.startActivity(intent);
                } else {
                    Intent iUninstall = UiUtils.getUninstallPackageIntent(packageName, true, Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(iUninstall);
                }
            }catch (Exception e){
                // Any exception from the admin check, from building the intent or from
                // startActivity ends here and is only logged at level 5, so the caller gets no
                // sign that nothing opened.
                if(LogHelper.enabled){
                    LogHelper.logMessage("PRIVACY ADVISOR", 5,"PAUIHelper : showAppUninstallation() Exception:" +e);
                }
            }
        }
    }

    /**
     * Unlike addPromoCard, this adds the card with no precondition check, so whether a repeat call
     * adds a duplicate depends on DashboardCardManager.
     */
    public static void addRiskCard() {
        // Card id 70 must match the id in removeRiskCard, or the card cannot be removed. The add
        // result is only logged.
        boolean result = DashboardCardManager.getInstance().addCard(PrivacyRiskCard.class, 70);
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 1, "PAUIHelper: addRiskCard() result=" + result);
        }
    }


    public static void removeRiskCard() {
        // Removal is by id alone; the result is only logged, so a missing card is not an error for
        // the caller.
        boolean result = DashboardCardManager.getInstance().removeCard(70);
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 1,"PAUIHelper: removeRiskCard(): result=" + result);
        }
    }


    public static void addPromoCard() {
        // The promo card is added only when the controller reports the advisor as not enabled;
        // otherwise the method returns without adding or logging anything.
        if(!PrivacyAdvisorController.isEnabled()){
            // Card id 56 must match the id in removePromoCard.
            boolean cardAdded=DashboardCardManager.getInstance().addCard(PrivacyAdvisorCard.class,56);
            if (LogHelper.enabled) {
                LogHelper.logMessage("PRIVACY ADVISOR", 1,"PAUIHelper:addPromoCard(): result="+cardAdded);
            }
        }
    }


    public static void removePromoCard() {
        // Called without checking whether the card was ever added; the result is only logged.
        boolean cardRemoved=DashboardCardManager.getInstance().removeCard(56);
        if (LogHelper.enabled) {
            LogHelper.logMessage("PRIVACY ADVISOR", 1,"PAUIHelper: removePromoCard(): result="+cardRemoved);
        }
    }


    /**
     * Returns true only when flag 20 in the flag store is enabled. Otherwise it returns false and,
     * as a side effect, shows the license message as a short toast when that message is not blank,
     * so calling it can show UI.
     */
    public static boolean isPromoCardHidden() {
        boolean isPromoCardHidden = false;
        if(!ApplicationManager.getInstance().getFlagStore().isEnabled(20)) {
            String message = LicenseHelper.getLicenseMessage();
            // A blank or empty license message shows no toast, but the method still returns false.
            if(!StringUtils.isBlank(message))
                ToastUtils.showAlert(message, Toast.LENGTH_SHORT);
        }else {
            isPromoCardHidden = true;
        }
        return isPromoCardHidden;
    }
}
