/*
 * Runs the entry flow for locking apps. On first creation it makes sure a password exists, then
 * that the permissions the lock card needs are granted. Only after both does it lock the optional
 * package passed in the arguments and hand over to the app list screen. Each gate that needs user
 * action starts an activity for result, and onActivityResult resumes the flow at the next gate by
 * matching the request code. A cancelled password setup or permissions still missing after the
 * wizard finish the host activity instead.
 */
package com.bratavio.platform.appaccess.applist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.contacts.BaseFragment;

import java.util.ArrayList;

/**
 * Launch app access from ui that helps user to lock an application.
 *
 */
public class AppAccessLaunchFragment extends BaseFragment {
    /**
     * Request codes tie each started screen back to its branch in onActivityResult; 501 is the
     * code used when launching the permission wizard.
     */
    private static final int REQUEST_CODE_CREATE_PASSWORD = 500;
    private static final int REQUEST_CODE_APP_LIST = 501;
    /**
     * Package name taken from the "AA_LOCK_APP_PACKAGE" argument; it stays null when no arguments
     * are given, and applyLock skips it when blank.
     */
    private String lockAppPackage = null;

    @Override
    public String getScreenName() {
        return "App Access" + getString(R.string.aa_analytics_launch);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flow runs only on a fresh start, so recreating the fragment from saved state does
        // not open the password or wizard screen a second time.
        if ( null == savedInstanceState) {
            Bundle arguments = getArguments();
            if(null != arguments){
                lockAppPackage = arguments.getString("AA_LOCK_APP_PACKAGE");
            }

            if ( SettingsUtil.hasPassword()) {
                showAppSelector();
            } else {
                // With no password yet, the password setup screen is opened first; if no intent is
                // built, nothing is started and the flow stops here.
                Intent intent = SettingsUtil.buildDirectSettingsIntent(getContext());
                if (null != intent) {
                    startActivityForResult(intent, REQUEST_CODE_CREATE_PASSWORD);
                }
            }
        }
    }

    private void showAppSelector() {
        //Check if proper permission is available, If no - launch permission wizard.
        ArrayList<String> requiredPermissions = PermissionUtil.getDeniedPermissions(getContext().getApplicationContext(),
                AppAccessCard.getRequiredPermissions());
        // Null and empty both mean nothing is denied, so the lock is applied at once; otherwise
        // the denied list is passed to the wizard inside the fragment arguments bundle.
        if (null != requiredPermissions && !requiredPermissions.isEmpty()) {
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY,
                    requiredPermissions);

            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);

            startActivityForResult(intent, REQUEST_CODE_APP_LIST);
        } else {
            applyLock();

            openMainFragment();
        }
    }

    private void applyLock() {
        if(!StringUtils.isBlank(lockAppPackage)){
            AppAccessController.lockApp(getContext(), lockAppPackage);
        }
    }

    private void openMainFragment() {
        // The list screen is hosted by the generic activity, which is told by name which fragment
        // to show and that it is password protected.
        Intent appListFragment = new Intent(ApplicationManager.getAppContext(),BaseActionBarActivity.class);
        appListFragment.putExtra("EXTRA_FRAGMENT_NAME",
                AppAccessListFragment.class.getName());
        appListFragment.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        getActivity().startActivityForResult(appListFragment,
                1);
        // The host activity is finished right after the launch so this launcher screen does not
        // stay behind the app list.
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CREATE_PASSWORD:
                if ( Activity.RESULT_OK == resultCode) {
                    showAppSelector();
                } else {
                    getActivity().finish();
                }
                break;
            case REQUEST_CODE_APP_LIST:
                //Permission has been returned from permission wizard.
                handleAppListResult();
                break;
            default:
                //Unhandled originating request code.
        }
    }

    private void handleAppListResult() {
        // Permissions are checked again after the wizard returns; the wizard's result code is not
        // read, so this check alone decides whether to lock or finish.
        boolean ensurePermissionsGranted = AppAccessCard
                .ensurePermissionsGranted(true);

        if (!ensurePermissionsGranted) {
            getActivity().finish();
        } else {

            applyLock();

            openMainFragment();
        }
    }

}
