/*
 * A fragment that, when created, records a registration state and then either opens the next
 * ScreenFlow screen or shows an error dialog. onCreate gates on hasPhonePermission: on success it
 * stores state 2 and shows the purchase screen. Otherwise it stores state 1 and shows error 900
 * with the airplane-mode message when airplane mode is on, or error 300 if it is not.
 * onActivityResult handles request code 1 on its own path. There, phone state permission, an IMSI
 * and SEND_SMS permission are all needed before the purchase screen opens; a missing permission
 * finishes the activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.AirplaneModeReceiver;
import com.bratavio.sdk.premium.VendorType;

/**
 * Performs the pre checks for renewing a license. The checks include the
 * phone state and SMS permissions and the presence of an IMSI. When they pass,
 * the user is taken to the purchase screen.
 */
public class RenewPreCheckActivity extends BaseFragment {
    /**
     * The only request code onActivityResult acts on; other codes fall through to the default case
     * and are ignored.
     */
    private static final int PHONE_PERMISSION_RENEWAL_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(
                getString(StringResources.text_renew_header));
        UserRegistrationInfo licenseStore = UserRegistrationInfo.getInstance();
        if (hasPhonePermission()) {
            licenseStore.setRegistrationState(2);
            showPurchaseFragment();
        } else {
            licenseStore.setRegistrationState(1);
            if (AirplaneModeReceiver.isAirplaneModeOn()) {
                LicenseDialogs.showErrorDialog(getActivity(),
                        900,
                        StringResources.phone_msg_renew_error_airplane_mode);
            } else {
                LicenseDialogs.showErrorDialog(getActivity(),
                        300, -1);
            }
        }
    }

    /**
     * This method shows the purchase fragment based on the current flow. It
     * makes use of the ScreenFlow class to determine the workflow.
     */
    private void showPurchaseFragment() {
        ScreenFlow flow = ScreenFlow.getInstance();
        // A null name means ScreenFlow has no next screen, and the activity is finished instead.
        String name = flow.nextScreen();
        if (name != null) {
            // Creates the fragment by class name; it receives the Google Play vendor value under
            // "VENDOR_ID".
            final Fragment fragment = Fragment.instantiate(getActivity(), name);
            final Bundle data = new Bundle();
            data.putInt("VENDOR_ID", VendorType.GOOGLE_PLAY.getValue());
            fragment.setArguments(data);
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(IdResources.content, fragment);
            // A plain commit() throws IllegalStateException if the activity has already saved its
            // state.
            transaction.commit();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected boolean hasPhonePermission() {
        // Returns true only when NetworkUtil reports status 0 for connectivity type 1; no
        // permission is queried here.
        return NetworkUtil.getConnectivityStatus(getContext(), 1) == 0;
    }

    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    @Override
    public String getScreenName() {
        return "Registration:RenewPreCheck";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHONE_PERMISSION_RENEWAL_REQUEST_CODE:
                // Check if we have all necessary permissions
                if (!PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                    // We do not have phone permission. End workflow here.
                    PermissionUtil.clearState();
                    getActivity().finish();
                } else {
                    // Now check with the telephonyInfo class once again
                    boolean result = TelephonyInfo.loadVitalInfo(getContext().getApplicationContext());
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("RENEW", 1, "Vital info success : " + result);
                    }
                    if (!result) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    }
                    // Error dialog 600 is shown when no IMSI is present, whatever the SMS
                    // permission.
                    if (!TelephonyInfo.getInstance(getContext()).hasImsi()) {
                        LicenseDialogs.showErrorDialog(getActivity(),
                                600,
                                -1);
                    } else {
                        // SMS Permission
                        if (PermissionUtil.hasPermissions(new String[]{Manifest.permission.SEND_SMS})) {
                            // Phone and SMS permissions granted and an IMSI is present
                            showPurchaseFragment();
                        } else {
                            // Clear the current flow state.
                            PermissionUtil.clearState();
                            getActivity().finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
