/*
 * Fetches the license status when this fragment is first created and sends the user on once it is
 * known. A fresh instance starts a LicenseStatusUpdateTask and shows a progress dialog, and
 * cancelling that dialog closes the activity. The task reports back through onStateChange, which
 * dismisses the dialog and then either opens ScrPreDashboard or moves to the next screen given by
 * ScreenFlow. If fetchTask is already set when onCreate runs, the route is chosen at once from the
 * device's licensed flag, with no task run.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.backend.LicenseTasks.LicenseStatusUpdateTask;
import com.bratavio.platform.license.ui.activities.ScrPreDashboard;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;

public class LicenseRetrieveFragment extends BaseFragment implements LicenseCallback {

    /**
     * Only set on the fresh-instance path of onCreate, so it may be null in routeToNextScreen;
     * onStateChange nulls it after dismissal.
     */
    BaseDialogFragment progressDialog;
    LicenseStatusUpdateTask fetchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A non-null task means no new fetch is started, and routing is decided from the current
        // device settings.
        if (fetchTask == null) {
            fetchTask = new LicenseStatusUpdateTask(this);
            fetchTask.execute();
            progressDialog = LicenseDialogs.createProgressDialog(LicenseResources.StringResources.app_name,
                                                                 LicenseResources.StringResources.msg_retrieving);
            progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
                                                    @Override public void onCancelled(BaseDialogFragment dialog) {
                                                        // The cancel may arrive after the fragment is
                                                        // detached, when getActivity() returns null.
                                                        if (getActivity() != null) {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
            replaceFragment(progressDialog, "dialog");

        } else {

            // This path checks isLicensed, while onStateChange checks isProtected.
            if (!ApplicationManager.getInstance().getDeviceSettings().isLicensed()) {
                startActivity(new Intent(getActivity(), ScrPreDashboard.class));
                getActivity().finish();
            } else {
                routeToNextScreen();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public String getScreenName() {
        // The resource text is appended directly after "Registration", with no separator.
        return "Registration" + getString(LicenseResources.StringResources.ga_update_license);
    }

    @Override
    public void onStateChange(final ValueHolder result) {
        // Clearing the field after the dismissal makes the dismiss check in routeToNextScreen
        // fail, so the dialog is not dismissed twice.
        if (!isActivityUnavailable() && progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The ScrPreDashboard path needs a live activity and does nothing without one, while
        // routeToNextScreen makes its own checks.
        if (!ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
            if (!isActivityUnavailable()) {
                startActivity(new Intent(getActivity(), ScrPreDashboard.class));
                getActivity().finish();
            }
        } else {
            routeToNextScreen();
        }
    }

    @Override
    public void onStateReset(final ValueHolder result) {

    }

    /**
     * Shows the next screen's fragment, or finishes the activity when there is none.
     */
    private void routeToNextScreen() {
        // The isRemoving test skips a dialog whose removal has already begun.
        if (!isActivityUnavailable() && progressDialog != null && progressDialog.isAdded() && !progressDialog.isRemoving()) {
            progressDialog.dismiss();
        }
        // A null name means there is no further screen in the flow.
        String fragmentName = ScreenFlow.getInstance().nextScreen();
        if (fragmentName == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // Fragment.instantiate builds the fragment by reflection, so the name must be a full
            // fragment class name with a public no-argument constructor.
            android.support.v4.app.Fragment newFragment = android.support.v4.app.Fragment.instantiate(getActivity(), fragmentName);
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // This replaces whatever occupies the content container, normally this fragment
            // itself.
            transaction.replace(LicenseResources.IdResources.content, newFragment);
            transaction.commit();
        }
    }

}
