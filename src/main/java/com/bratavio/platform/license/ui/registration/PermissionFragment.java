/*
 * Shows a registration step that asks for the runtime permissions in the inherited
 * requiredPermissions array and moves on once they are held. A tap on the next button removes its
 * own listener, then either advances at once or requests the permissions through takePermissions.
 * onRequestPermissionsResult records the outcome in permissionGranted, and onStart puts the
 * listener back and reads that flag. When permissions are present, onStart blocks a pirated
 * license with a dialog, closes the activity on MIPS devices, and otherwise advances.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.java.license2.LicenseManager;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

public class PermissionFragment extends BaseRegistrationFragment {

    private Button nextButton2;
    private boolean permissionGranted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout's container view is cast to ScrollView, which accepts only one direct
        // child, so permissionView is the single view added to it.
        ScrollView contentLayout = (ScrollView) baseView.findViewById(R.id.container);

        setTitleText(R.string.title_grant_permission);
        // Inflated with attachToRoot false against the parent container, then attached to
        // contentLayout below.
        View permissionView = inflater.inflate(R.layout.frg_reg_permission, container, false);

        setDescriptionText(R.string.msg_permission_description);

        nextButton2 = (Button) baseView.findViewById(R.id.btn_next);
        nextButton2.setText(R.string.btn_grant_permission);

        contentLayout.addView(permissionView);

        return baseView;
    }

    @Override
    protected boolean isInputValid() {
        // Always true: this step is gated by permission state in onClick and onStart, not by
        // input.
        return true;
    }

    @Override
    protected boolean isFormComplete() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Registration" + getString(R.string.phone_ga_reg_permission_screen);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            // Dropping the listener keeps repeated taps from firing a second request or
            // navigation; onStart and a denied result put it back.
            nextButton2.setOnClickListener(null);
            hideKeyboard(v);
            // Advances directly when the permissions were granted elsewhere, such as in system
            // settings.
            if (PermissionUtil.hasPermissions(requiredPermissions)) {
                proceedToNext();
            } else {
                takePermissions();
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-attached on every start, so the button works again after returning from the
        // permission dialog or the settings screen.
        nextButton2.setOnClickListener(this);
        // permissionGranted comes from the last result callback; the live check covers grants made
        // outside this fragment.
        if (permissionGranted || PermissionUtil.hasPermissions(requiredPermissions)) {
            if (LicenseManager.getInstance().isPirated()) {
                BaseDialogFragment dialog = LicenseDialogs.createPiratedDialog();
                FragmentHelper.showFragment(getActivity(), dialog, "dialog");
            } else if (ScanUtil.isMipsArchitecture()) {
                ToastUtils.showToastById(R.string.phone_err_architecture_not_supported, Toast.LENGTH_LONG);
                // A MIPS device gets a toast and the whole activity closes instead of advancing.
                getActivity().finish();
            } else {
                proceedToNext();
            }
        }
    }

    private void takePermissions() {
        String[] permissionArray = requiredPermissions;
        // A null or empty array requests nothing.
        if (permissionArray != null && permissionArray.length > 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 1,
                        "takePermissions() : Launch M permission intent");
            }

            // Once asked before and the rationale is no longer offered, send the user to the app settings
            if (EncryptedPrefs.getBoolean(getContext(),
                    "Mobsec",
                    "PREF_PERMISSION_ATTEMPTED", false)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI points the app details settings screen at this app's own
                // entry.
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getContext().startActivity(intent);
            } else {
                // Request code 101 is not checked by onRequestPermissionsResult, which re-reads
                // the actual permission state instead.
                requestPermissions(permissionArray, 101);
                // Stored only after the first request, so the settings-screen branch can apply
                // only from the second attempt on.
                EncryptedPrefs.putBoolean(getContext(), "Mobsec", "PREF_PERMISSION_ATTEMPTED", true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION", 1, "onRequestPermissionsResult() : requestCode: " + requestCode);
        }
        if (PermissionUtil.hasPermissions(requiredPermissions)) {
            permissionGranted = true;
        } else {
            //let the user try again
            nextButton2.setOnClickListener(this);
            permissionGranted = false;
        }
    }

    @Override
    public void goBack() {
        // Logs an analytics event for leaving the permission screen before the base class handles
        // back navigation.
        AnalyticsTracker.getInstance().sendEvent("Permissions",
                "Functionality",
                ResourceHelper.getStringResource(R.string.analytic_permission_screen_back_press),
                null);
        super.goBack();
    }
}
