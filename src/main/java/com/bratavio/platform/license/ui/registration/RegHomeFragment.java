/*
 * Shows the registration step that asks for the phone permissions held in the inherited
 * phonePermissions list, and moves on once they are granted. Tapping next detaches the button's
 * listener, then either advances through showNextScreen or asks for the permissions. onStart
 * re-attaches the listener and, if the permissions are held, runs the device checks before
 * advancing. onRequestPermissionsResult records the outcome in permissionGranted, which onStart
 * reads. A SharedPreferences-backed flag turns a repeated request into a jump to the app's
 * settings page.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.ApplicationManager;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

public class RegHomeFragment extends RegCommonFragment {

    /**
     * Its listener is removed on every tap and put back in onStart or after a denied request, so a
     * second tap cannot start another request while one is pending.
     */
    private Button nextButton;
    /**
     * Either this flag or a fresh hasPermissions check is enough for onStart to go on to the
     * device checks.
     */
    private boolean permissionGranted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.container);

        setTitleRes(R.string.title_grant_permission);

        // Inflated with attachToRoot false, so it joins the tree only when added to the parent's
        // container layout below.
        View permissionFragment = inflater.inflate(R.layout.frg_reg_permission, container, false);
        setDescriptionRes(R.string.msg_permission_description);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        nextButton.setText(R.string.btn_grant_permission);
        setBackVisible(false);

        layout.addView(permissionFragment);
        return view;
    }

    @Override
    protected boolean isNextInputValid() {
        return true;
    }

    @Override
    protected boolean canProceed() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Registration" + getString(R.string.phone_ga_reg_permission_screen);
    }

    @Override
    public void onClick(View v2) {
        if (v2.getId() == R.id.btn_next) {
            // Re-attached only by onStart or a denied permission result, so a tap that ends in
            // neither leaves the button unresponsive.
            nextButton.setOnClickListener(null);
            hideKeyboard(v2);

            if (PermissionUtil.hasPermissions(phonePermissions)) {
                showNextScreen();
            } else {
                requestPhonePermissions();
            }
        } else {
            super.onClick(v2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        nextButton.setOnClickListener(this);

        // The root check runs before the MIPS check, and both run only once the permissions are
        // held, so the device is never judged before permission is given.
        if (permissionGranted || PermissionUtil.hasPermissions(phonePermissions)) {
            if (ApplicationManager.isRooted()) {
                BaseDialogFragment dialogFragment = LicenseDialogs.createPiratedDialog();
                FragmentHelper.showFragment(getActivity(), dialogFragment, "dialog");
            } else if (ScanUtil.isMipsArchitecture()) {
                ToastUtils.showToastById(R.string.phone_err_architecture_not_supported, Toast.LENGTH_LONG);
                // A MIPS device gets a toast and the hosting activity is closed, ending
                // registration there.
                getActivity().finish();
            } else {
                showNextScreen();
            }
        }
    }

    private void requestPhonePermissions() {
        // With a null or empty list nothing is requested and the button stays detached until the
        // next onStart.
        if (phonePermissions != null && phonePermissions.length > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1, "takePermissions() : Launch M permission intent");
            }

            // Stored under the "Mobsec" file so it survives restarts; it reads false before the
            // first request.
            boolean permissionAttemptedBefore = EncryptedPrefs.getBoolean(getContext(), "Mobsec", "PREF_PERMISSION_ATTEMPTED", false);
            // Asked before and still not available: open the app's settings page instead
            if (permissionAttemptedBefore && !isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the settings screen at this app's own details page,
                // where the user can grant what the dialog can no longer ask for.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            } else {
                // The flag is written after the system request, so any later denied tap is routed
                // to settings instead of a second request dialog.
                requestPermissions(phonePermissions,
                        101);
                EncryptedPrefs.putBoolean(getContext(), "Mobsec", "PREF_PERMISSION_ATTEMPTED", true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", 1, "onRequestPermissionsResult() : requestCode: " + requestCode);
        }

        // The requestCode and grantResults are not used; the permission list is checked afresh.
        if (PermissionUtil.hasPermissions(phonePermissions)) {
            permissionGranted = true;
        } else {
            nextButton.setOnClickListener(this);
            permissionGranted = false;
        }
    }

    @Override
    public void goBack() {
        // The analytics event is sent before the parent handles the back navigation.
        AnalyticsTracker.getInstance().sendEvent("Permissions", "Functionality", ResourceHelper.getStringResource(R.string.analytic_permission_screen_back_press), null);
        super.goBack();
    }

}
