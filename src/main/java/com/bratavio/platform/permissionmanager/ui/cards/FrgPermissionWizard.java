/*
 * Runs a two-phase permission wizard inside a fragment. onCreate splits the requested names into
 * runtime permissions, which are asked for together in one system request, and special
 * permissions, which are walked through one at a time with stepIndex as the cursor. Each Continue
 * click starts the request or settings screen for the current step. The answer comes back through
 * onRequestPermissionsResult or onActivityResult, and both advance stepIndex and call updateUi to
 * redraw the description and icons. When the cursor passes the last special permission, or the
 * user cancels, finishWizard reports the current grant state of every requested permission to the
 * host activity.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.AccessibilityUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.permissionmanager.R;
import com.bratavio.platform.permissionmanager.controller.PermissionController;
import com.bratavio.platform.permissionmanager.ui.activities.ScrPermissionSdCardWalkThrough;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastHelper;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks the user through granting the requested permissions: runtime (M) permissions
 * are requested together, then the special permissions one step at a time.
 */
public class FrgPermissionWizard extends BaseFragment implements View.OnClickListener {

    /**
     * M permission list come in single listing
     */
    private ArrayList<String> runtimePermissions;

    /**
     * Non-M permission come in step by step
     */
    private ArrayList<String> specialPermissions;

    /**
     * Total permission need to grant
     */
    private ArrayList<String> requestedPermissions;

    /**
     * -1 = M permissions step
     * 0 or more = index of the current non-M permission
     */
    private short stepIndex = -1;
    private View rootView;
    private TextView descText;
    /**
     * Holds the last toast built by showToast, so cancelToast can dismiss it when a settings
     * screen returns.
     */
    private Toast toast;
    private ImageView iconView;
    /**
     * Resolved when the SD step starts and compared in onActivityResult against the folder the
     * user picked; a trailing slash may be appended there.
     */
    private String sdCardPath;
    /**
     * Static, so the timing is shared by every instance of the wizard. It is set in onClick just
     * before the grouped runtime request and read when a permission result arrives.
     */
    private static long lastRequestTime;
    private static long lastResultTime;
    /**
     * Eight image slots for the runtime step; updateUi hides them all first, then fills the first
     * N with the distinct group icons.
     */
    private static final int[] permissionIconIds = {
            R.id.ivPermission1, R.id.ivPermission2, R.id.ivPermission3, R.id.ivPermission4,
            R.id.ivPermission5, R.id.ivPermission6, R.id.ivPermission7, R.id.ivPermission8,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title cast requires the host activity to be a BaseActionBarActivity.
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(ResourceHelper.getStringResource(R.string.app_name));

        Bundle args = getArguments();
        if (args != null) {
            // Copying the list keeps the clear() in onDestroy from emptying the list held by the
            // arguments bundle.
            requestedPermissions = args.getStringArrayList("requestedPermissions") != null
                    ? new ArrayList<>(args.getStringArrayList("requestedPermissions")) : null;
            // With nothing to ask for, the host activity is finished at once and the rest of
            // onCreate is skipped.
            if (requestedPermissions == null || requestedPermissions.isEmpty()) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PERMISSION", 3, "FrgPermissionWizard: Null/empty permission passed");
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
            }
        }

        if (LogHelper.enabled)
            LogHelper.logMessage("PERMISSION", 3, "FrgPermissionWizard: alRequestedPermissions: " + requestedPermissions);

        runtimePermissions = new ArrayList<>();
        specialPermissions = new ArrayList<>();
        specialPermissions.addAll(requestedPermissions);
        runtimePermissions.addAll(requestedPermissions);


        // Each requested name ends up in exactly one list. specialPermissions keeps the names
        // absent from the permission group array, then runtimePermissions drops those, leaving
        // only names the array lists. Example: for [CAMERA, WRITE_SETTINGS] with only CAMERA in
        // the array, special becomes [WRITE_SETTINGS] and runtime becomes [CAMERA].
        List<String> runTimePermissionList = Arrays.asList(ResourceHelper.getStringArray(R.array.permission_groups_array));
        specialPermissions.removeAll(runTimePermissionList);
        runtimePermissions.removeAll(specialPermissions);
        if (LogHelper.enabled)
            LogHelper.logMessage("PERMISSION", 3, "FrgPermissionWizard: NON M PERMISSION: " + specialPermissions + ",M PERMISSION: " + runtimePermissions);
        // Without runtime permissions the wizard starts directly at the first special step.
        // Otherwise it stays at -1, so the first Continue sends the grouped request.
        if (runtimePermissions.isEmpty() && !specialPermissions.isEmpty()) {
            stepIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_permission_wizard, container, false);
        rootView = view;
        Button cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        Button continueBtn = (Button) view.findViewById(R.id.btnContinue);
        descText = (TextView) view.findViewById(R.id.tvPermissionDesc);
        iconView = (ImageView) view.findViewById(R.id.ivSinglePermission);
        // A placeholder toast, so cancelToast has something to cancel before showToast has run.
        toast = new Toast(getActivity());
        cancelBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        // updateUi needs the views found above, so it runs only after they are assigned. It may
        // also skip steps or finish the wizard straight away.
        updateUi();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped because the view hierarchy is gone, while the permission
        // lists and stepIndex live on until onDestroy.
        rootView = null;
        descText = null;
        iconView = null;
        toast = null;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (R.id.btnCancel == view.getId()) {
            // Cancel still reports the current status of every requested permission and closes the
            // activity.
            finishWizard(true);
        } else if (R.id.btnContinue == view.getId()) {
            if (-1 == stepIndex) {
                // All runtime permissions go out in one system request with code 102, and the
                // answer arrives in onRequestPermissionsResult.
                String[] perms = runtimePermissions.toArray(new String[runtimePermissions.size()]);
                /*
                 * Timer start for onRequestPermissionsResult(): if the result arrives within
                 * 200 ms, the app info screen is launched so the user can grant the permission there.
                 */
                lastRequestTime = System.currentTimeMillis();
                PermissionManager.requestPermissions(this, 102, perms);
            } else {
                String permission = specialPermissions.get(stepIndex);
                if (permission.equalsIgnoreCase("L_WRITE_SD_CARD")) {
                    // The SD step only proceeds when a storage path can be resolved. With a null
                    // path the click does nothing and the step stays on screen.
                    sdCardPath = SecureFileDeleter.resolvePath(PermissionController.getStoragePaths(ApplicationManager.getAppContext()));
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PERMISSION", 1, "FrgPermissionWizard: launchWriteSettingPermission(): common path: " + sdCardPath);
                    if (sdCardPath != null) {
                        // Request code 100 is the one case onActivityResult inspects. The
                        // walkthrough screen is started right after, carrying the resolved path.
                        PermissionManager.requestPermission(this, 100, permission);
                        launchSdCardHelp(sdCardPath);

                    }

                } else if (permission.equalsIgnoreCase("ACCESSIBILITY_SERVICE")) {
                    PermissionManager.requestPermission(this, 105, permission);
                    // The help text differs depending on whether the accessibility service is
                    // already running when the request is made.
                    if (AccessibilityUtil.isAccessibilityServiceRunning(ApplicationManager.getAppContext())) {
                        showToast(ResourceHelper.getFormattedString(
                                R.string.lbl_permission_accessibility_setting_mismatch_help,
                                new Object[]{ResourceHelper.getStringResource(R.string.app_name)}));
                    } else {
                        showToast(ResourceHelper.getFormattedString(
                                R.string.lbl_permission_accessibility_help,
                                new Object[]{ResourceHelper.getStringResource(R.string.app_name)}));
                    }
                } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS)) {
                    PermissionManager.requestPermission(this, 104, permission);
                    // The extra note is shown only on API 23, and only when the reported OS
                    // version string is exactly 6.0.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        String osVersion = DeviceInfo.getOsVersion();
                        if (!StringUtils.isBlank(osVersion) && osVersion.equals("6.0")) {
                            showToast(ResourceHelper.getStringResource(R.string.lbl_permission_write_system_setting_info));
                        }
                    }
                } else if (permission.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    PermissionManager.requestPermission(this, 103, permission);
                } else if (permission.equalsIgnoreCase(Manifest.permission.PACKAGE_USAGE_STATS)) {
                    showToast(ResourceHelper.getFormattedString(
                            R.string.lbl_permission_accessibility_help,
                            new Object[]{ResourceHelper.getStringResource(R.string.app_name)}));
                    PermissionManager.requestPermission(this, 101, permission);
                } else if (permission.equalsIgnoreCase("DATA_SAVER")) {
                    PermissionManager.requestPermission(this, 106, permission);
                } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
                    showToast(ResourceHelper.getFormattedString(
                            R.string.lbl_permission_accessibility_help,
                            new Object[]{ResourceHelper.getStringResource(R.string.app_name)}));
                    PermissionManager.requestPermission(this, 107, permission);
                } else if (permission.equalsIgnoreCase("NOTIFICATION_ACCESS")) {
                    PermissionManager.requestPermission(this, 108, permission);
                } else if (permission.equalsIgnoreCase("PROTECTED_APP")) {
                    // This step gets no request from PermissionManager. launchProtectedAppSettings
                    // starts the screen with code 109, and nothing happens if the device has no
                    // such screen.
                    launchProtectedAppSettings();
                }
            }
        }
    }

    private void launchProtectedAppSettings() {
        String infoText = null;
        // An info toast is chosen only for the two manufacturers that buildProtectedAppIntent
        // targets, and it is shown after the activity starts. A null intent means nothing is
        // launched and the step stays.
        Intent intent = buildProtectedAppIntent();
        if (intent != null) {
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                infoText = ResourceHelper.getFormattedString(
                        R.string.lbl_permission_white_list_honor_info,
                        new Object[]{ResourceHelper.getStringResource(R.string.app_name)});
            } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                infoText = ResourceHelper.getFormattedString(
                        R.string.lbl_permission_white_list_oppo_info,
                        new Object[]{ResourceHelper.getStringResource(R.string.app_name)});
            }
            startActivityForResult(intent, 109);
            if (!StringUtils.isBlank(infoText))
                showToast(infoText);
        }
    }

    /**
     * Callers can use a null result to test whether this device offers a protected-app settings
     * screen. The intent is returned only when the package manager resolves it to an activity that
     * accepts the default category.
     */
    public static Intent buildProtectedAppIntent() {
        Intent intent = new Intent();
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            intent.setComponent(new ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            intent.setComponent(new ComponentName(
                    "com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity"));
        }
        PackageManager packageManager = ApplicationManager.getAppContext().getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo == null ? null : intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // lastRequestTime is set only in the runtime branch of onClick, so the difference measures
        // the time since the last grouped request.
        lastResultTime = System.currentTimeMillis();
        long timeDiff = lastResultTime - lastRequestTime;
        if (LogHelper.enabled)
            LogHelper.logMessage("PERMISSION", 1, "FrgPermissionWizard: onRequestPermissionsResult() : Time Difference:" + timeDiff);
        // A fast reply sends the user to the app info screen with code 102 and leaves stepIndex
        // alone. That screen's result reaches the default branch of onActivityResult, which
        // advances stepIndex, for example from -1 to 0, and carries on.
        if (timeDiff < 200) {
            launchAppInfoScreen(ApplicationManager.getAppContext());
            showToast(ResourceHelper.getStringResource(R.string.lbl_permission_app_info_msg));
        } else {
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // An event is posted only for granted entries; grantResults is read at the
                    // same index as permissions.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ApplicationManager.getInstance().postEvent(
                                56,
                                permissions[i],
                                111
                        );
                    }
                }

            }
            // With special permissions waiting, the -1 runtime step becomes 0. Otherwise nothing
            // remains and the wizard ends.
            if (!specialPermissions.isEmpty()) {
                stepIndex++;
                updateUi();
            } else {
                finishWizard(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any toast already shown for the step that just returned is dismissed before moving on.
        cancelToast();
        switch (requestCode) {
            case 100:
                if (LogHelper.enabled)
                    LogHelper.logMessage("PERMISSION", 3, "FrgPermissionWizard: onActivityResult() : SD card");
                if (resultCode == Activity.RESULT_OK) {

                    // The result data is read only under RESULT_OK.
                    Uri treeUri = data.getData();

                    String grantedPath = SecureFileDeleter.resolveUriPath(ApplicationManager.getAppContext(), treeUri);
                    // Both paths get a trailing slash so the prefix test compares whole folder
                    // names. Example: a pick of /storage/AB12 becomes /storage/AB12/, which does
                    // not match /storage/AB123/, while the bare /storage/AB12 would.
                    if (grantedPath != null && !grantedPath.endsWith("/")) {
                        grantedPath = grantedPath + '/';
                    }

                    if (sdCardPath != null && !sdCardPath.endsWith("/")) {
                        sdCardPath = sdCardPath + '/';
                    }

                    // Granted when the selected tree contains the required SD card path
                    if (sdCardPath != null && grantedPath != null && sdCardPath.startsWith(grantedPath)) {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission granted");
                        ApplicationManager.getInstance().postEvent(
                                56,
                                "L_WRITE_SD_CARD",
                                111
                        );
                    } else {
                        if (LogHelper.enabled)
                            LogHelper.logMessage("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission denied");
                    }


                    // The tree URI permission is released only when the path did not match. The
                    // check only needs it once.
                    if (sdCardPath == null || grantedPath == null || !sdCardPath.startsWith(grantedPath)) {
                        SecureFileDeleter.releaseUriPermission(ApplicationManager.getAppContext(), treeUri);
                    }
                } else {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission operation canceled");
                }
                break;
            default:
                break;
        }
        // Every request code advances the cursor, including 102 from the app info screen and 109
        // from the protected-app settings. Example: with two special permissions, returning from
        // index 1 makes stepIndex 2, which equals the size and finishes the wizard.
        stepIndex++;
        if (stepIndex >= specialPermissions.size()) {
            finishWizard(true);
        } else {
            updateUi();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back passes false, so the activity is not finished here; the base class decides what the
        // back press does, and its answer is returned.
        finishWizard(false);
        return super.onBackPressed();
    }

    private void finishWizard(boolean finishActivity) {
        // returning whatever response is there for all permission asked
        String[] permissions = requestedPermissions.toArray(new String[requestedPermissions.size()]);
        boolean[] permissionStatus = PermissionManager.checkPermissions(ApplicationManager.getAppContext(), permissions);
        Intent intent = new Intent();
        intent.putExtra("permissionStatus", permissionStatus);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            if (finishActivity) {
                getActivity().finish();
            }
        }

        // The dashboard refresh runs on a new background thread each time the wizard ends, whether
        // or not an activity is still attached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionController.refreshDashboard();
            }
        }).start();
    }

    private void updateUi() {
        try {
            //reset permission icon so that right icon can set
            for (int permissionIconId : permissionIconIds) {
                ((ImageView) rootView.findViewById(permissionIconId)).setVisibility(View.INVISIBLE);
            }

            if (stepIndex >= 0) {  // step by step non M permission
                int permissionImageType = -1;
                String requestPermission = specialPermissions.get(stepIndex);
                // Each special name maps to a display case. Names not listed keep -1 and fall to
                // the default branch, which leaves the text and icon unchanged.
                switch (requestPermission) {
                    case Manifest.permission.PACKAGE_USAGE_STATS:
                        permissionImageType = 1;
                        break;
                    case Manifest.permission.SYSTEM_ALERT_WINDOW:
                        permissionImageType = 2;
                        break;
                    case Manifest.permission.WRITE_SETTINGS:
                        permissionImageType = 3;
                        break;
                    case "ACCESSIBILITY_SERVICE":
                        permissionImageType = 4;
                        break;
                    case "DATA_SAVER":
                        permissionImageType = 5;
                        break;
                    case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                        permissionImageType = 6;
                        break;
                    case "NOTIFICATION_ACCESS":
                        permissionImageType = 7;
                        break;
                    case "PROTECTED_APP":
                        permissionImageType = 8;
                        break;
                    case "L_WRITE_SD_CARD":
                        permissionImageType = 0;
                        break;
                }

                switch (permissionImageType) {
                    case 0:
                        // On API 23 and above the SD step is skipped when external storage write
                        // is not granted or the SD grant already exists. The cursor then moves on
                        // by recursion, which can skip several steps in a row or finish the
                        // wizard; below API 23 the SD step is always shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && (
                                !PermissionManager.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        || PermissionManager.isPermissionGranted(getContext(), "L_WRITE_SD_CARD")
                        )
                                ) {
                            stepIndex++;
                            if (stepIndex >= specialPermissions.size()) {
                                finishWizard(true);
                            } else {
                                updateUi();
                            }
                            return;
                        }
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_SD_Card));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_sd);
                        break;
                    case 1:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_usage_access));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_usage_access);
                        break;
                    case 2:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_draw_over_apps));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_draw_over_apps);
                        break;
                    case 3:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_write_settings));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_write_system_settings);
                        break;
                    case 4:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_accessibility));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_accessibility);
                        break;
                    case 5:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_data_saver));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_data_saver);
                        break;
                    case 6:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_dnd));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_permission_dnd);
                        break;
                    case 7:
                        descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_nofication_access));
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(R.drawable.ic_permission_notification_access);
                        break;
                    case 8:
                        // Text and icon are set only for the two manufacturers listed, while the
                        // icon view is made visible in every case.
                        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                            descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_white_list_honor_sub_text));
                            iconView.setImageResource(R.drawable.ic_permission_protected_apps);
                        } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                            descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_white_list_oppo_sub_text));
                            iconView.setImageResource(R.drawable.ic_permission_freezing_app);
                        }
                        iconView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                descText.setText(ResourceHelper.getStringResource(R.string.lbl_permission_desc_M_permissions));
                List<Integer> iconResIds = new ArrayList<>();
                // The LinkedHashSet drops repeated icons while keeping request order, so two
                // permissions sharing an icon fill one slot.
                Set<Integer> uniqueIcons = new LinkedHashSet<>();
                // runtimePermissions holds only names found in this array, so indexOf never
                // returns -1 here. The icon is read from the same position in the icons array,
                // which must list its entries in the same order.
                List<String> alPermissions = Arrays.asList(ResourceHelper.getStringArray(R.array.permission_groups_array));
                TypedArray taIcons = getResources().obtainTypedArray(R.array.icons);
                for (String requestedPermission : runtimePermissions) {
                    int permissionIndex = alPermissions.indexOf(requestedPermission);
                    uniqueIcons.add(taIcons.getResourceId(permissionIndex, -1));
                }
                // The TypedArray is recycled once all icons are read, as the platform requires.
                taIcons.recycle();
                iconResIds.addAll(uniqueIcons);
                int permissionIconCount = iconResIds.size();
                // A single distinct icon uses the large view. Two or more hide it and fill the
                // first slots of the eight-slot grid in order.
                if (1 == permissionIconCount) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(iconResIds.get(0));
                } else {
                    iconView.setVisibility(View.GONE);
                    for (int i = 0; i < permissionIconCount; i++) {
                        ImageView iconView = (ImageView) rootView.findViewById(permissionIconIds[i]);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageResource(iconResIds.get(i));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while drawing is logged and the screen is left as it is.
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("PERMISSION", 5, "FrgPermissionWizard: setPermissionUi()", e);
        }
    }

    private void launchSdCardHelp(String sdCardPath) {
        if (LogHelper.enabled)
            LogHelper.logMessage("PERMISSION", 3, "FrgPermissionWizard: launchSDCardHelpIntent() : SD Card path : " + sdCardPath);
        Intent intent = new Intent(getActivity(), ScrPermissionSdCardWalkThrough.class);
        // The resolved path travels to the walkthrough as the SDPath extra.
        intent.putExtra("SDPath", sdCardPath);
        startActivity(intent);
    }

    private void launchAppInfoScreen(Context context) {
        try {
            // Opens this app's details screen with code 102, the same code as the grouped runtime
            // request; when no intent is returned, nothing starts.
            Intent intent = UiUtils.getAppDetailsIntent(context, context.getPackageName(), false);
            if (intent != null) {
                startActivityForResult(intent, 102);
            }
        } catch (Exception e) {
            if (LogHelper.enabled)
                LogHelper.logWithThrowable("PERMISSION", 5, "FrgPermissionWizard: launchAppInfoScreen()", e);
        }
    }

    private void showToast(final String message) {
        // The toast appears 550 ms after the call, on the looper of the calling thread, and
        // replaces the stored toast so cancelToast can reach it. A cancel before that delay ends
        // does not stop it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast = ToastHelper.createCustomToast(message, 1000);
                toast.show();
            }
        }, 550);
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Cleared after cancelling so a second call does nothing.
            toast = null;
        }
    }

    @Override
    public void onDestroy() {
        // The special and runtime lists are still null when onCreate finished the activity early,
        // hence the null checks.
        if (specialPermissions != null) {
            specialPermissions.clear();
            specialPermissions = null;
        }

        if (runtimePermissions != null) {
            runtimePermissions.clear();
            runtimePermissions = null;
        }
        if (requestedPermissions != null) {
            requestedPermissions.clear();
            requestedPermissions = null;
        }
        super.onDestroy();
    }
}
