/*
 * Shows the product and license details screen: the product name, build version, virus-database
 * date, product key, expiry text, user line and license status, with buttons to update, share,
 * rate, renew, buy and restore, and links to the license agreement and insurance pages.
 * onCreateView inflates and binds the views, and onStart either fills them through refreshViews or
 * closes the activity when there is nothing to show. All clicks go through one onClick, which
 * drops repeated taps and then dispatches on the view id. The fragment is also an event listener
 * from onCreate to onDestroy, and onEvent reposts refreshViews to the UI thread or finishes the
 * activity. The view fields are cleared in onDestroyView, so every later use checks them for null
 * first.
 */
package com.bratavio.platform.license.ui.registration;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.StubFlags;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and as a listener for application events, so a
 * single instance takes both user input and state changes.
 */
public class AboutProductFragment extends BaseFragment implements View.OnClickListener, EventListener {

    /**
     * Share subject and title, built in loadShareInfo from the formatted share label and the app
     * name.
     */
    private String shareText;

    /**
     * Non-null only while a verification task runs: showProgressDialog creates it only when it is
     * null, and licenseListener dismisses it and sets it back to null.
     */
    private WaitDialog progressDialog;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the 500 ms check in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Promote link from LicenseHelper. It is appended to the share message and is the fallback
     * target in rateApp.
     */
    private String webUrl;
    /**
     * Store page URL formatted with this app's package name. It is the first target tried by
     * rateApp.
     */
    private String playStoreUrl;

    private TextView productNameView;

    private TextView buildVersionView;

    private TextView virusDatabaseView;

    private TextView productKeyView;

    private TextView validTillView;

    private TextView userNameView;

    private TextView licenseStatusView;

    private Button updateButton;

    private Button shareButton;

    private Button rateButton;

    private Button extendButton;

    private Button renewButton;

    private Button buyButton;

    private Button restoreButton;

    private TextView brataVioEula;

    private TextView insuranceEula;

    private TextView activateInsurance;

    private RelativeLayout insuranceLayout;

    /**
     * Receives the result of the verification task started from the extend button. It does nothing
     * unless a progress dialog is showing, so it acts only for a task this screen started.
     */
    private LicenseCallback licenseListener = new LicenseCallback() {
        @Override
        public void onStateChange(ValueHolder result) {
            // Because the dialog is cleared right after it is dismissed, a second onStateChange
            // call finds it null and is ignored. The finishing check keeps the dialog and the new
            // screen away from an activity that is closing.
            if (progressDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;

                // Avoid opening the license screen if the extension was already used
                if (ApplicationManager.getInstance().getDeviceSettings().isUpdatePending()) {
                    showExtensionUsedError();
                    // The view may already be destroyed when the task finishes, so the field can
                    // be null here.
                    if (extendButton != null) {
                        extendButton.setVisibility(View.GONE);
                    }
                } else {
                    openLicenseScreen();
                }
            }
        }

        // Resets are ignored. Only onStateChange dismisses the dialog, so after a reset the dialog
        // stays up until a state change arrives.
        @Override
        public void onStateReset(ValueHolder result) {
            // No action required.
        }
    };

    /**
     * Listeners are added here and removed in onDestroy rather than in the view callbacks, so they
     * stay registered while the view is torn down and rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Register for the events this screen reacts to.
        ApplicationManager.getInstance().addListener(6, this, 0);
        ApplicationManager.getInstance().addListener(15, this, 0);

        // With no arguments no update is started. The update flag is read only once, at creation.
        Bundle args = getArguments();

        if (args != null) {
            // Launch the update when the arguments ask for it.
            if (args.getBoolean("EXTRA_UPDATE_VDB", false)) {
                // This runs before onCreateView, which is fine because checkForUpdates uses only
                // the activity and touches no view fields.
                checkForUpdates();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        rootView = inflater.inflate(LicenseResources.Layouts.frg_layout_about_product, container, false);

        // Loaded before any click can arrive, because shareApp and rateApp read shareText, webUrl
        // and playStoreUrl without checking them.
        loadShareInfo();

        productNameView = (TextView) rootView.findViewById(IdResources.tvProductName);

        buildVersionView = (TextView) rootView.findViewById(IdResources.tvBuildVersion);

        virusDatabaseView = (TextView) rootView.findViewById(IdResources.tvVirusDatabase);

        productKeyView = (TextView) rootView.findViewById(IdResources.tvProductKeyValue);

        validTillView = (TextView) rootView.findViewById(IdResources.tvValidTill);

        userNameView = (TextView) rootView.findViewById(IdResources.tvUserName);

        licenseStatusView = (TextView) rootView.findViewById(IdResources.tvLicenseStatus);

        updateButton = (Button) rootView.findViewById(IdResources.btnUpdate);
        // Update, share, rate and the BrataVio EULA always get listeners. Extend, renew, buy,
        // restore and the insurance EULA get theirs in refreshViews, depending on edition and
        // state.
        updateButton.setOnClickListener(this);

        shareButton = (Button) rootView.findViewById(IdResources.btnShare);
        shareButton.setOnClickListener(this);

        rateButton = (Button) rootView.findViewById(IdResources.btnRate);
        rateButton.setOnClickListener(this);

        RelativeLayout rateShareLayout = (RelativeLayout) rootView.findViewById(IdResources.rlRateShare);
        // The rate/share row appears only for the three edition flags tested here. The antivirus
        // edition keeps the row but hides share, so only rate remains; any other edition hides the
        // whole row.
        if (EditionFlags.isGpe() || EditionFlags.isFdn() || EditionFlags.isAntivirusEdition()) {
            rateShareLayout.setVisibility(View.VISIBLE);
            if (EditionFlags.isAntivirusEdition()) {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            rateShareLayout.setVisibility(View.GONE);
        }

        // These four buttons are only looked up here; whether each one shows and gets a listener
        // is decided in refreshViews.
        extendButton = (Button) rootView.findViewById(IdResources.btnExtend);
        renewButton = (Button) rootView.findViewById(IdResources.btnRenew);
        buyButton = (Button) rootView.findViewById(IdResources.btnBuy);
        restoreButton = (Button) rootView.findViewById(IdResources.btnRestore);

        brataVioEula = (TextView) rootView.findViewById(IdResources.tvBrataVioEula);
        brataVioEula.setOnClickListener(this);

        insuranceEula = (TextView) rootView.findViewById(IdResources.tvInsuranceEula);
        activateInsurance = (TextView) rootView.findViewById(IdResources.tvActivateInsurance);
        insuranceLayout = (RelativeLayout) rootView.findViewById(IdResources.rlInsurance);
        // The activate link always gets a listener, but it can only be seen when refreshViews
        // makes insuranceLayout visible.
        activateInsurance.setOnClickListener(this);

        return rootView;

    }

    /**
     * Views are refreshed each time the fragment starts, so changes made on the renew, buy or
     * restore screens show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(LicenseResources.StringResources.title_about_product_screen));
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // Missing settings, a pending update or an unprotected device all close the host activity
        // instead of showing partial data.
        if ((deviceSettings != null) && (!deviceSettings.isUpdatePending()) && deviceSettings.isProtected()) {
            refreshViews();
        } else {
            // Nothing to show, close the screen
            getActivity().finish();
        }
    }

    // NOTE: This is called from a UI Thread

    @SuppressWarnings("deprecation")
    private void refreshViews() {
        // Settings are read without a null check, so callers must reach this only when settings
        // exist. onStart checks this before calling.
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();

        // The extend button is always hidden.
        if (extendButton != null) {
            // The log line reports card visibility and Wi-Fi state, but the button is hidden and
            // its listener removed either way.
            if (LogHelper.enabled)
                LogHelper.logMessage("REGISTRATION", 1,
                        "CanExtend :" + LicenseHelper.isCardVisible() + " : " + deviceSettings.isWifiConnected());
            extendButton.setVisibility(View.GONE);
            extendButton.setOnClickListener(null);
        }

        if (userNameView != null) {
            // The value from getCountryCode is shown through the user-name format string; a blank
            // value hides the row.
            String userName = deviceSettings.getCountryCode();
            if (!StringUtils.isBlank(userName)) {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(ResourceHelper.getFormattedString(StringResources.gs_user_name, userName));
            } else {
                userNameView.setVisibility(View.GONE);
            }
        }

        // The FDN edition offers buy and possibly restore; every other edition offers renew. Their
        // listeners are attached only in the branch that shows them.
        if (EditionFlags.isFdn()) {
            if (renewButton != null) {
                renewButton.setVisibility(View.GONE);
            }

            if (buyButton != null) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener(this);
            }

            if (restoreButton != null) {
                // Restore is hidden only when auto-scan is on and the user is not premium. For
                // example, auto-scan on with premium false gives GONE, while auto-scan off or
                // premium true shows the button and wires it.
                if (deviceSettings.isAutoScanOn() && (!deviceSettings.isPremium())) {
                    restoreButton.setVisibility(View.GONE);
                } else {
                    restoreButton.setVisibility(View.VISIBLE);
                    restoreButton.setOnClickListener(this);
                }
            }
        } else {
            if (renewButton != null) {
                renewButton.setVisibility(View.VISIBLE);
                renewButton.setOnClickListener(this);
            }

            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }
        }

        if (productNameView != null) {
            productNameView.setText(ResourceHelper.getStringResource(StringResources.app_name));
        }

        // Declared outside the key block so it stays null when the key view is missing.
        String keyVal = null;
        if (deviceSettings.isProtected()) {

            if (productKeyView != null) {
                // The FP edition shows the server URL setting in the key field; others show the
                // carrier name setting.
                if (EditionFlags.isFpEdition()) {
                    keyVal = deviceSettings.getServerUrl();
                } else {
                    keyVal = deviceSettings.getCarrierName();
                }
                // A blank value leaves whatever text the key view already had.
                if (!StringUtils.isBlank(keyVal)) {
                    SpannableStringBuilder keyValSpanable = new SpannableStringBuilder(keyVal);
                    // The value is wrapped in an editable copy and run through the watcher's
                    // afterTextChanged. This way the displayed key gets whatever formatting the
                    // watcher applies to text typed in an input field.
                    ProductKeyWatcher watcher = new ProductKeyWatcher(null);
                    watcher.afterTextChanged(keyValSpanable);
                    productKeyView.setText(keyValSpanable.toString());
                }
            }

            if (validTillView != null) {

                // FDN without auto-scan hides the expiry line. FDN with auto-scan shows a premium
                // message, and every other case formats the install date into the valid-till text.
                if (EditionFlags.isFdn() && (!deviceSettings.isAutoScanOn())) {
                    validTillView.setVisibility(View.GONE);
                } else {
                    validTillView.setVisibility(View.VISIBLE);
                    String validTillMessage = null;

                    if (EditionFlags.isFdn() && deviceSettings.isAutoScanOn()) {
                        // A premium user sees the fixed expired text. Otherwise the license key
                        // string from ApplicationManager fills the premium valid-till format.
                        if (deviceSettings.isPremium()) {
                            validTillMessage = ResourceHelper.getStringResource(StringResources.msg_premium_expired);
                        } else {
                            String validTill = ApplicationManager.getInstance().getLicenseKey();
                            if (!StringUtils.isBlank(validTill)) {
                                validTillMessage = ResourceHelper.getFormattedString(StringResources.premium_valid_till,
                                        validTill);
                            }
                        }
                    }

                    else {
                        String validTill = ApplicationManager.getInstance().getInstallDate();
                        if (!StringUtils.isBlank(validTill)) {
                            validTillMessage = ResourceHelper.getFormattedString(StringResources.valid_till, validTill);
                        }
                    }

                    // When no message could be built, the view stays visible with its previous
                    // text.
                    if (!StringUtils.isBlank(validTillMessage)) {
                        validTillView.setText(validTillMessage);
                    }
                }
            } // valid till

            if (buildVersionView != null) {
                // The version name is looked up for the app context's own package; a blank result
                // hides the line.
                Context context = ApplicationManager.getAppContext();
                String version = ApplicationUtils.getAppVersionName(context, context.getPackageName());
                if (!StringUtils.isBlank(version)) {
                    buildVersionView.setText(ResourceHelper.getFormattedString(StringResources.build_version, version));
                    buildVersionView.setVisibility(View.VISIBLE);
                } else {
                    buildVersionView.setVisibility(View.GONE);
                }
            }

            if (virusDatabaseView != null) {
                // A date of zero or less means no database date is known and hides the line.
                // Otherwise the value is formatted by formatDate and placed into the
                // virus-database text.
                long vdbDate = ScanUtil.getVirusDatabaseDate();
                if (vdbDate <= 0) {
                    virusDatabaseView.setVisibility(View.GONE);
                } else {
                    String vdb = formatDate(vdbDate);
                    if (!StringUtils.isBlank(vdb)) {
                        virusDatabaseView.setText(ResourceHelper.getFormattedString(StringResources.virus_database, vdb));
                        virusDatabaseView.setVisibility(View.VISIBLE);
                    } else {
                        virusDatabaseView.setVisibility(View.GONE);
                    }
                }
            }

            if (licenseStatusView != null) {
                // Starting from empty text and GONE means any branch that sets neither leaves an
                // empty, hidden status view.
                String licenseStatus = "";
                int visibility = View.GONE;
                // FDN always uses the copy text, but shows it only when auto-scan is off or the
                // user is premium, the same condition that shows restore.
                if (EditionFlags.isFdn()) {
                    licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_fdn_copy);

                    if (!(deviceSettings.isAutoScanOn() && (!deviceSettings.isPremium()))) {
                        visibility = View.VISIBLE;
                    }

                } else {
                    // Other editions take the first true test in this order. For example, with
                    // scan scheduled false and auto-update true, the expired text is shown even if
                    // the device is rooted.
                    if (deviceSettings.isScanScheduled()) {
                        licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_expire_today);
                        visibility = View.VISIBLE;
                    } else if (deviceSettings.isAutoUpdate()) {
                        licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_expired_copy);
                        visibility = View.VISIBLE;
                    } else if (deviceSettings.isDeviceRooted()) {
                        licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_trial_copy);
                        visibility = View.VISIBLE;
                    } else if (!deviceSettings.isProtected()) {
                        licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_non_registered_copy);
                        visibility = View.VISIBLE;
                    } else if (deviceSettings.isProtected()) {
                        licenseStatus = ResourceHelper.getStringResource(StringResources.lbl_license_status_registered_copy);
                        visibility = View.VISIBLE;
                    } else {
                        visibility = View.VISIBLE;
                    }
                }

                licenseStatusView.setText(licenseStatus);
                licenseStatusView.setVisibility(visibility);
            }

        }

        // This block sits outside the protected check and runs for every refresh. When the trial
        // has expired, Wi-Fi decides between the EULA link and the insurance layout. Otherwise
        // both are hidden.
        if ((insuranceEula != null) && (insuranceLayout != null)) {
            if (EditionFlags.isTrialExpired()) {
                if (ApplicationManager.getInstance().getDeviceSettings().isWifiConnected()) {
                    insuranceEula.setVisibility(View.VISIBLE);
                    insuranceEula.setOnClickListener(this);
                    insuranceLayout.setVisibility(View.GONE);
                } else {
                    // In this branch the insurance EULA link keeps whatever visibility it had
                    // before.
                    insuranceLayout.setVisibility(View.VISIBLE);
                }

            } else {
                insuranceEula.setVisibility(View.GONE);
                insuranceLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted tap are dropped. Only accepted taps move
        // lastClickTime: with taps at 1000, 1300 and 1600 ms, the 1300 tap is dropped and the 1600
        // tap is accepted, since 1600 - 1000 = 600.
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currentTime;

        // Ids match the views given this fragment as their listener in onCreateView and
        // refreshViews.
        int btnID = v.getId();

        if (btnID == IdResources.btnUpdate) {
            checkForUpdates();
        } else if (btnID == IdResources.btnShare) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1, "Share button clicked");
            }
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_share_btn_click), null);
            shareApp();
        } else if (btnID == IdResources.btnExtend) {
            // When a trial is available or a registered user exists, the extension-used dialog is
            // shown and no network check or task is started.
            if (canExtendLicense()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("REGISTRATION", 3, "License is promoted already.");
                }
                showExtensionUsedError();
            } else if (!NetworkUtil.isConnected(getActivity())) {
                IntruderHelper.showFragmentDialog(getActivity());
            } else {
                // The dialog must be shown before execute, because licenseListener acts only when
                // progressDialog is non-null. A null task skips verification and opens the
                // extension screen directly.
                AsyncTask task = LicenseHelper.createVerificationTask(licenseListener);
                if (task != null) {
                    showProgressDialog();
                    task.execute();
                } else {
                    openLicenseScreen();
                }
            }
        } else if (btnID == IdResources.btnRenew) {
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_renew_btn_click), null);

            openRenewPage();
        } else if (btnID == IdResources.btnRate) {
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_rate_btn_click), null);
            if (!NetworkUtil.isConnected(getActivity())) {
                IntruderHelper.showFragmentDialog(getActivity());
            } else {
                rateApp();
            }
        } else if (btnID == IdResources.btnRestore) {
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_restore_btn_click), null);
            // Restore skips the connectivity check that rate, buy and update perform.
            LicenseHelper.openNextFragment(getActivity());
        } else if (btnID == IdResources.btnBuy) {
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_buy_btn_click), null);
            if (!NetworkUtil.isConnected(getActivity())) {
                IntruderHelper.showFragmentDialog(getActivity());
            } else {
                // A null intent from LicenseHelper means nothing is opened and no message is
                // shown.
                Intent statusIntent = LicenseHelper.createStatusIntent();
                if (statusIntent != null) {
                    startActivity(statusIntent);
                }
            }
        } else if (IdResources.tvBrataVioEula == btnID) {
            // Both links open bundled asset pages, each with its own analytics label and the same
            // category string.
            IntruderHelper.openAssetPage(getActivity(), "LicenceAgreement." + "html",
                    StringResources.gs_analytics_qh_eula, "General Settings");
        } else if (IdResources.tvInsuranceEula == btnID) {
            IntruderHelper.openAssetPage(getActivity(), "InsuranceEula." + "htm",
                    StringResources.gs_analytics_insurance_eula, "General Settings");
        } else if (IdResources.tvActivateInsurance == btnID) {
            // This uses getContext rather than getActivity, unlike the other handlers.
            LicenseHelper.openInsuranceHome(getContext());
        }
    }

    /**
     * When offline, only the connectivity dialog is shown. When online, the license check runs on
     * a new background thread and its return value is ignored. The database update and the
     * stub-flag reset then run on the calling thread without waiting for that check.
     */
    private void checkForUpdates() {
        if (!NetworkUtil.isConnected(getActivity())) {
            IntruderHelper.showFragmentDialog(getActivity());
        } else {
            AnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality",
                    ResourceHelper.getStringResource(StringResources.gs_analytics_abt_update_btn_click), null);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("REGISTRATION", 3,
                                "Updating license from about screen.");
                    }
                    LicenseHelper.isLicenseActive();
                }
            }).start();
            ScanUtil.startUpdateDatabase();
            StubFlags.resetStubFlags();
        }
    }

    /**
     * Opens the shared host activity and names the fragment to show through the
     * EXTRA_FRAGMENT_NAME extra.
     */
    private void openLicenseScreen() {
        Intent extensionIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        extensionIntent.putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        startActivity(extensionIntent);
    }

    /**
     * The null guard keeps a second call from stacking another dialog while one is already
     * showing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.setTitle(StringResources.app_name);
            progressDialog.showMessage(StringResources.msg_please_wait);
            progressDialog.show();
        }
    }

    private void openRenewPage() {
        LicenseHelper.openCardFragment(getActivity());
    }

    /**
     * The error is shown by replacing the current fragment with a dialog fragment that carries a
     * title and description.
     */
    private void showExtensionUsedError() {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(ResourceHelper.getStringResource(StringResources.phone_lbl_get_free_extension));
        dialog.setDescription(ResourceHelper.getStringResource(StringResources.phone_msg_lic_failure_extension_already_used));
        replaceFragment(dialog, null);
    }

    /**
     * True when either a trial is available or a registered user exists; onClick treats true as
     * the extension already being used.
     */
    private boolean canExtendLicense() {
        return LicenseHelper.isTrialAvailable() || LicenseHelper.hasRegisteredUser();
    }

    /**
     * Builds a plain-text send chooser whose message is the default promote text, a newline and
     * webUrl. The package prefix in the exclusion list is passed as the chooser's filter list.
     */
    private void shareApp() {
        final ShareInfo shareInfo = new ShareInfo();
        ArrayList<String> exclusionList = new ArrayList<String>(1);
        exclusionList.add("com.bratavio.");
        shareInfo.subject = shareText;
        shareInfo.message = ResourceHelper.getStringResource(StringResources.msg_promote_message_default) + '\n' + webUrl;
        shareInfo.title = shareText;
        shareInfo.contentType = "text/plain";
        shareInfo.action = Intent.ACTION_SEND;
        shareInfo.exclusiveFilterList = exclusionList;

        final AppInviteInfo inviteInfo = new AppInviteInfo();
        inviteInfo.title = getString(StringResources.title_share_tip);
        inviteInfo.message = ResourceHelper.getStringResource(StringResources.msg_promote_message_default);
        inviteInfo.installMessage = getString(StringResources.msg_install_app);
        inviteInfo.deepLink = getString(StringResources.base_deep_link);
        inviteInfo.baseImageLink = getString(StringResources.app_invite_base_img_link);
        inviteInfo.scheme = getString(StringResources.app_invite_scheme);
        inviteInfo.host = getString(StringResources.app_invite_host);
        inviteInfo.trackingId = AnalyticsTracker.getInstance().getTrackingId();

        // The sn and spk parameters are filled only for a protected device, from the country-code
        // and carrier-name settings.
        Map<String, String> params = new HashMap<String, String>();
        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        if ((deviceSettings != null) && deviceSettings.isProtected()) {
            params.put("sn", deviceSettings.getCountryCode());
            params.put("spk", deviceSettings.getCarrierName());
        }
        inviteInfo.customParams = params;

        Intent shareChooser = UiUtils.createShareChooser(getContext(), shareInfo);

        if (shareChooser != null) {
            // NEW_TASK is added to the chooser intent before it is started from the fragment.
            shareChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareChooser);
        } else {
            // A null chooser means no app can handle the share, so a short toast is shown instead.
            ToastUtils.makeToastById(StringResources.no_app_to_perform_action, Toast.LENGTH_SHORT);
        }

    }

    /**
     * The store URL is formatted with the application context's package name, and the share label
     * is formatted with the app name.
     */
    private void loadShareInfo() {
        playStoreUrl = ResourceHelper.getFormattedString(StringResources.phone_url_app_playstore,
                ApplicationManager.getInstance().getContext().getPackageName());

        webUrl = LicenseHelper.getPromoteLink();
        shareText = ResourceHelper.getFormattedString(StringResources.phone_lbl_app_share,
                ResourceHelper.getStringResource(StringResources.app_name));
    }

    /**
     * Tries the store URL first, then webUrl if no activity handles it. If both fail it only logs,
     * and logs only when logging is enabled.
     */
    private void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) {
            try {
                // Fall back to the web link
                String uri = webUrl;
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("REGISTRATION", 5,
                            "ActivityNotFoundException while processing rate application task. ", exp);
                }
            }
        }
    }

    /**
     * Formats milliseconds as day, month and four-digit year separated by slashes.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long dateMS) {
        return DateUtils.formatDate(dateMS, "dd/MM/yyyy");
    }

    /**
     * Clearing the views here lets a refresh posted after view destruction pass harmlessly, since
     * refreshViews checks each field for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        productNameView = null;
        buildVersionView = null;
        virusDatabaseView = null;
        productKeyView = null;
        validTillView = null;
        userNameView = null;
        licenseStatusView = null;

        updateButton = null;
        shareButton = null;
        rateButton = null;
        extendButton = null;
        renewButton = null;
        buyButton = null;
        restoreButton = null;

        brataVioEula = null;
        insuranceEula = null;
        activateInsurance = null;
        insuranceLayout = null;
    }

    /**
     * The event codes removed here must match those added in onCreate, or the fragment stays
     * registered after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove the event listeners.
        ApplicationManager.getInstance().removeListener(6, this, 0);
        ApplicationManager.getInstance().removeListener(15, this, 0);
    }

    /**
     * Returns 2 for the two event codes handled below and 3 for any other code.
     */
    @Override
    public int onEvent(int evt, Object data) {
        int retVal = 2;

        // With an update pending the screen closes; otherwise the refresh is posted to the UI
        // thread, because refreshViews touches views. The null checks cover a fragment that is no
        // longer attached.
        if (65 == evt) {
            if (ApplicationManager.getInstance().getDeviceSettings().isUpdatePending()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshViews();
                        }
                    });
                }
            }
        } else if (36 == evt) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        } else {
            retVal = 3;
        }

        return retVal;
    }

    /**
     * The prefix and the resource string are joined with no separator between them.
     */
    @Override
    public String getScreenName() {
        return "General Settings" + ResourceHelper.getStringResource(StringResources.google_analytics_about_product);
    }

}
