/*
 * Runs a license renewal in the background behind a progress dialog that cannot be cancelled, then
 * reports the result. onResume builds a RegisterInfo from the stored registration info and device
 * settings and starts the renewal task, at most once per fragment instance. The task reports back
 * through onStateChange. While the fragment is stopped, the result is held in pendingResult and
 * replayed from onStart, so result dialogs are shown only between onStart and onStop. handleResult
 * dismisses the progress dialog and chooses a message from the registration state, the payload
 * error and the backend's last error. A success while registered runs completeRenewal.
 */
package com.bratavio.platform.license.ui.registration;

import com.bratavio.platform.license.LicenseResources.StringResources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.CancelListener;
import com.bratavio.platform.dialog.BaseDialogFragment.DismissListener;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.license.R.string;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks.LicenseRenewalTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

public class RenewalKeyFragment2 extends BaseFragment implements LicenseCallback
{

  private boolean isPending = false;
  /**
   * Set between onStop and onStart; while true, onStateChange defers handleResult instead of
   * showing dialogs.
   */
  private boolean stopped = false;
  /**
   * Set when a result arrives while stopped; onStart clears it and runs handleResult once for that
   * result.
   */
  private boolean pendingStateChange = false;
  /**
   * Last ValueHolder from the task: isEnabled() marks success and getPayload() is read as a
   * RegistrationError, or null.
   */
  private ValueHolder pendingResult = null;
  private BaseDialogFragment renewDialog;
  private BaseDialogFragment successDialog;
  /**
   * Stays non-null after the first onResume, so later resumes never start a second renewal.
   */
  private LicenseRenewalTask renewalTask;
  @Override
  public void onCreate(Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringResources.text_renew_header));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    UserRegistrationInfo info = UserRegistrationInfo.getInstance();
    // Starts from the backend's template for the current registration type; the lines below
    // overwrite the keys, the contact fields and the activation method.
    RegisterInfo renewInfo = (LicenseBackend2.getInstance().createRegisterInfo(info.getRegType()));
    // On the FP edition, both keys come from device settings; if settings are null, they keep
    // whatever buildRegisterInfo put there.
    if(EditionFlags.isFpEdition()) {
      DeviceSettings settings = ApplicationManager.getInstance().getDeviceSettings();
  
      if(settings != null) {
        renewInfo.strProductKey = settings.getCarrierName();
        renewInfo.masterKey = settings.getServerUrl();
      }
    }
    else {
    renewInfo.strProductKey = info.getProductKey();
    }
    renewInfo.strRenewalKey = info.getRenewalKey();
    renewInfo.strEmailID = ApplicationManager.getInstance().getDeviceSettings().getProductId();
    renewInfo.strUserName = ApplicationManager.getInstance().getDeviceSettings().getCountryCode();
    renewInfo.strMobileNumber = ApplicationManager.getInstance().getDeviceSettings().getLicenseKey();
    renewInfo.iActivationMethod = info.getRegistrationState();
    if(renewalTask == null)
    {
      renewalTask = new LicenseRenewalTask(this);
      // The task was built with this fragment as its LicenseCallback, so its outcome arrives
      // through onStateChange.
      renewalTask.execute(new RegisterInfo[]{renewInfo});
    }
  }
  
  @Override
  public boolean onBackPressed() {
      return false;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The progress dialog is shown from onCreateView and stays up until handleResult or onDestroy
    // dismisses it.
    renewDialog = LicenseDialogs.createProgressDialog(StringResources.text_renew_header, StringResources.msg_dlg_renew_desc);
    renewDialog.setCancelable(false);
    renewDialog.setOnDismissListener(new DismissListener() {
      
      @Override
      public void onDismissed(android.support.v4.app.DialogFragment dialog) {
      }
    });
    renewDialog.setOnCancelListener(new CancelListener() {
      
      @Override
      public void onCancelled(BaseDialogFragment dialog) {
          // The activity is finished only while the fragment is still attached; getActivity()
          // returns null after detach.
          if(((RenewalKeyFragment2.this).getActivity() != null))
          {
            ((RenewalKeyFragment2.this).getActivity()).finish();    
          }
      }
    });
   // Uses the same "dialog" tag that showRenewSuccessDialog uses later.
   replaceFragment(renewDialog, "dialog");
   
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    stopped = true;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    stopped = false;
    // The flag is cleared before handleResult runs, so a deferred result is replayed once.
    if (pendingStateChange == true)
    {
      pendingStateChange = false;
      this.handleResult();
    }
  }

  private void handleResult()
  {
    // Dismisses only a dialog that is added and not already being removed; nulling the field stops
    // onDestroy from dismissing it again.
    if(renewDialog != null &&  renewDialog.isRemoving() == false && renewDialog.isAdded())
    {
      renewDialog.dismiss();
      renewDialog = null;
    }
    
    if(UserRegistrationInfo.getInstance().isRegistered())
    {
         if(pendingResult != null)
        {
          RegistrationError  err = LicenseBackend2.getInstance().getLastError();
          RegistrationError stateErr = (RegistrationError)pendingResult.getPayload();
          if(pendingResult.isEnabled())
          {
            completeRenewal();
          }
          else
          {
            // Payload error types 5 and 6 get their own error dialogs; every other payload falls
            // through to text messages.
            if(stateErr != null && stateErr.type == 5)
            {
              LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
            }
            else if(stateErr != null&&stateErr.type == 6)
            {
              LicenseDialogs.showErrorDialog(getActivity(), 400, -1);
            }
            else
            {
              // Message order is the payload description, then the backend's last error
              // description, then the generic renew_failed text. For example, an empty payload
              // description and a last error "X" show "X".
              String msg = stateErr != null ? stateErr.getDescription() : null;
              if (msg != null && msg.length() > 0)
              {
                LicenseDialogs.showMessageDialog(getActivity(), -1, stateErr.getDescription());
              }
              else
              {
                if (err != null && err.getDescription().length() > 0)
                {
                  LicenseDialogs.showMessageDialog(getActivity(), -1, err.getDescription());
                }
                else
                {
                  LicenseDialogs.showMessageDialog(getActivity(), -1, getString(StringResources.renew_failed));
                }
              }
            }
          }
          
        } 
         else
         {
          // With no pending result, a dialog appears only when the backend has a last error; if
          // getLastError() returns null, nothing is shown.
          RegistrationError  err =LicenseBackend2.getInstance().getLastError();
          RegistrationError  err2 =LicenseBackend2.getInstance().getLastError();
          if (err != null)
          {
            String msg = err.getDescription();
            if (msg != null && msg.length() > 0)
            {
              LicenseDialogs.showMessageDialog(getActivity(), -1, err.getDescription());
            }
            else
            {
              if (err2 != null && err2.getDescription().length() > 0)
              {
                LicenseDialogs.showMessageDialog(getActivity(), -1, err2.getDescription());
              }
              else
              {
                LicenseDialogs.showMessageDialog(getActivity(), -1, getString(StringResources.renew_failed));
              }
            }
          }
         }
      
    }
    else
    {
      // Not registered: a success shows the "request submitted" message; a failure or a null
      // result shows RegistrationHelper's status message for the payload error, or for null, with
      // mode 2.
      if(pendingResult != null)
      {
        RegistrationError  err = LicenseBackend2.getInstance().getLastError();
        RegistrationError stateErr = (RegistrationError)pendingResult.getPayload();
        if(pendingResult.isEnabled())
        {
          LicenseDialogs.showMessageDialog(getActivity(), -1,getString(StringResources.phone_msg_lic_reg_request_submitted));
        }
        else
        {
          RegistrationHelper.getLicenseStatusMessage(getActivity(),stateErr, 2);
        }
      }
      else
      {
        RegistrationHelper.getLicenseStatusMessage(getActivity(),null, 2);
      }
    }
    
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dialogs are dismissed only while the activity is still available; in every case the task is
    // detached below.
    if (isActivityUnavailable() == false){
      if(renewDialog != null && renewDialog.isRemoving() == false && renewDialog.isAdded())
      {
        renewDialog.dismiss();
        renewDialog = null;
      }
      if(successDialog != null && successDialog.isRemoving() == false && successDialog.isAdded())
      {
        successDialog.dismiss();
        successDialog = null;
      }      
    }
    if(renewalTask != null)
    {
      // Detaching keeps the running task from calling onStateChange on a destroyed fragment.
      renewalTask.detachListener();
    }
  }

  @Override
  public String getScreenName()
  {
    return "Registration:RenewalKeyActivation";  }

  @Override
  public void onStateChange(ValueHolder state)
  {
    // The result is stored first, so the deferred path in onStart still finds it.
    pendingResult = state;
    if(stopped)
    {
      pendingStateChange = true;
    }
    else
    {
      this.handleResult();
    }

  }

  @Override
  public void onStateReset(ValueHolder state)
  {
  }
  
  
  private void showRenewSuccessDialog() {
    successDialog = LicenseDialogs
        .createRenewSuccessDialog( StringResources.phone_title_reg_renewal_success, -1);
    successDialog.setPositiveButton( StringResources.btn_ok,
        new LicenseDialogs.FinishListener());
    // Touching outside does not close the dialog; it is closed through the OK button.
    successDialog.setCanceledOnTouchOutside(false);
    replaceFragment(successDialog,"dialog");
  }
  
  private void completeRenewal() {
    // Clears the "PREF_APPLICATION_EXPIRED" flag in the encrypted "Mobsec" preferences before the
    // registration info is logged out.
    EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
        "PREF_APPLICATION_EXPIRED", false);
    UserRegistrationInfo.getInstance().logout();
    // The event is posted on a new background thread, so the success dialog and the analytics
    // event below are not delayed by it.
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (LogHelper.enabled)
          com.bratavio.lib.logging.LogHelper.logMessage("LICENSE_MANAGER", 1, "Notifying one time services for: ");
        ApplicationManager.getInstance().postEvent(6, null, 93);
      }
    }).start();

    showRenewSuccessDialog();
    AnalyticsTracker.getInstance().sendEvent("Registration",
        "Functionality", getString(StringResources.phone_ga_reg_renew_success),
        null); 
  }
}
