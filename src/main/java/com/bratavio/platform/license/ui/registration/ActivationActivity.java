/*
 * Drives the activation step of registration. It starts the registration manager with the stored
 * country code, phone number and state, listens for activation results, and turns each result into
 * a dialog. Results arrive through onEvent, which maps them to message codes 100, 200, 300 or 400.
 * Each code is either sent to handler3 at once or parked in pendingMessage for onPendingRefresh to
 * resend. handler3 shows a retry, SMS-wait, report or success dialog, and the success paths end by
 * opening ScrWalkThrough and finishing the host activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.device.BluetoothReceiver;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.CancelListener;
import com.bratavio.platform.dialog.BaseDialogFragment.DismissListener;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.RegistrationManager;
import com.bratavio.platform.license.backend.RegistrationManager.ActivationResult;
import com.bratavio.platform.license.ui.activities.ScrWalkThrough;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs.FinishListener;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.RegistrationValidator;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as an EventListener for ApplicationManager event id 12 in openRegistrationHome
 * and removes itself again in onDestroy.
 */
public class ActivationActivity extends BaseRegistrationFragment implements EventListener
{
    /**
     * Shared singleton. It supplies the phone number, country code, registration state and the
     * registered and fresh-activation flags read throughout this class.
     */
    private UserRegistrationInfo  licenseInfo         = UserRegistrationInfo.getInstance();
    /**
     * Progress dialog built by showActivationDialog. handleMessage dismisses and clears it
     * whenever it is set but not added.
     */
    private BaseDialogFragment    activationDialog    = null;
    /**
     * Success dialog built by showResultDialog, whose buttons are handled by DialogCallback.
     */
    private BaseDialogFragment    resultDialog        = null;
    /**
     * Dialog built for message 300. showResultDialog dismisses and clears it only while the
     * activity is available and the dialog is added.
     */
    private BaseDialogFragment    smsWaitDialog       = null;
    
    /**
     * Last message parked by onEvent or by the SMS timer while resumed is set. Each new park
     * overwrites the previous one, and onPendingRefresh resends whatever is held here.
     */
    private Message               pendingMessage      = null;
    private boolean waitingForSms      = false;
    private boolean registrationStarted = false;
    /**
     * Set in onCreate whenever registration is started or resumed, so that onViewCreated shows the
     * progress dialog once a view exists.
     */
    private boolean showDialogOnViewCreated = false;
    /**
     * True when the user was already registered at first creation. In that case any successful
     * type-2 result goes straight to the success message 200, skipping the SMS-code handling.
     */
    private boolean                         pendingRetry        = false;
    /**
     * Shows the activation dialogs for the messages posted by the activation flow.
     */
    Handler                                        handler3            = new Handler()
                                                                       {
                                                                           
                                                                           // Runs on the looper of the thread that created this
                                                                           // fragment, since handler3 is built with the
                                                                           // no-argument Handler constructor. A stale progress
                                                                           // dialog is cleared first. If the fragment is then
                                                                           // detached or not resumed, the method returns and no
                                                                           // dialog is shown for that message.
                                                                           @Override
                                                                           public void handleMessage(Message msg)
                                                                           {
                                                                               if (LogHelper.enabled)
                                                                                   LogHelper.logMessage("ACTIVATION", 1, "Inside msg: " + msg.what);
                                                                               
                                                                               if (!isActivityUnavailable()
                                                                                       && activationDialog != null && !activationDialog.isAdded())
                                                                               {
                                                                                   activationDialog.dismiss();
                                                                                   activationDialog = null;
                                                                               }
                                                                               
                                                                               if (isDetached() || !isResumed())
                                                                               {
                                                                                   return;
                                                                               }
                                                                               
                                                                               switch (msg.what)
                                                                               {
                                                                                   // failure that offers a retry
                                                                                   case 400:
                                                                                       // Retry dialog carrying the manager's failure text
                                                                                       // from msg.obj. The positive button shows the
                                                                                       // progress dialog again and restarts the manager
                                                                                       // without verification using the same stored data,
                                                                                       // whatever the edition. The negative button prepares
                                                                                       // log sharing.
                                                                                       BaseDialogFragment dialog = LicenseDialogs.createRetryShareDialog((String) msg.obj,
                                                                                           new ButtonCallback()
                                                                                           {                                                                          
                                                                                               @Override
                                                                                               public boolean onPositive(DialogFragment dialog)
                                                                                               {
                                                                                                   showActivationDialog();
                                                                                                   RegistrationManager regManager = RegistrationManager.getInstance();                                                    
                                                                                                   regManager.setRegistrationData(licenseInfo.getCountryCode(),licenseInfo.getPhoneNumber(), licenseInfo.getRegistrationState());
                                                                                                   regManager.startWithoutVerification();                                                                 
                                                                                                   return true;
                                                                                               }                                                                          
                                                                                               @Override
                                                                                               public boolean onNegative(DialogFragment dialog)
                                                                                               {
                                                                                                   // prepareLogSharing(false) runs on the looper
                                                                                                   // returned by BackgroundHandler.createLooper rather
                                                                                                   // than on handler3's thread.
                                                                                                   BackgroundHandler.createLooper().post(new Runnable()
                                                                                                   {                                                                                                   
                                                                                                       @Override
                                                                                                       public void run()
                                                                                                       {
                                                                                                           prepareLogSharing(false);
                                                                                                       }
                                                                                                   });
                                                                                                   return true;
                                                                                               }
                                                                                           });
                                                                                       replaceFragment(dialog, "dlg");
                                                                                       break;
                                                                                   
                                                                                   // activation succeeded
                                                                                   case 200:
                                                                                       showResultDialog();
                                                                                       break;
                                                                                   
                                                                                   // SMS wait timed out
                                                                                   case 300:
                                                                                       if (LogHelper.enabled)
                                                                                           LogHelper.logMessage("REGISTRATION", 1, "Show SMS wait dialog");
                                                                                       // A new dialog is built on every message 300. Its OK
                                                                                       // button uses FinishListener, and tapping outside
                                                                                       // cannot close it.
                                                                                       smsWaitDialog = new BaseDialogFragment();
                                                                                       smsWaitDialog.setPositiveButton(StringResources.btn_ok, new FinishListener());
                                                                                       smsWaitDialog.setCanceledOnTouchOutside(false);
                                                                                       // On dismissal, a protected device moves on to the
                                                                                       // success dialog. Otherwise the walkthrough opens
                                                                                       // and the host activity finishes.
                                                                                       smsWaitDialog.setOnDismissListener(new DismissListener()
                                                                                       {
                                                                                           @Override
                                                                                           public void onDismissed(DialogFragment dlg)
                                                                                           {
                                                                                               if (ApplicationManager.getInstance().getDeviceSettings().isProtected())
                                                                                               {
                                                                                                   showResultDialog();
                                                                                               }
                                                                                               else
                                                                                               {
                                                                                                   dlg.dismiss();
                                                                                                   openWalkThrough();
                                                                                                   getActivity().finish();
                                                                                               }
                                                                                           }
                                                                                       });
                                                                                       
                                                                                       smsWaitDialog.setTitle(StringResources.title_dlg_act_success);
                                                                                       smsWaitDialog.setDescription(getString(StringResources.msg_dlg_sms_act_wait));
                                                                                       replaceFragment(smsWaitDialog,"dialog");
                                                                                       break;
                                                                                   
                                                                                   // activation failed
                                                                                   case 100:
                                                                                       // The failure text from msg.obj is passed to the
                                                                                       // report screen together with -1 and false.
                                                                                       LicenseDialogs.showReportFragment(getActivity(), -1, (String) msg.obj, false);
                                                                                       break;
                                                                               }
                                                                           }
                                                                       };
    private Timer smsTimer = null;
    
    /**
     * Resends the parked message, if any. The field is left as it is after sending.
     */
    @Override
    protected void onPendingRefresh()
    {
        if(pendingMessage != null)
            handler3.sendMessage(pendingMessage);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // First creation checks a precondition before anything starts. Already-registered users
        // need the connectivity check to pass, and new users need SMS support. A failed check
        // shows error dialog 300 or 700 and returns, leaving showDialogOnViewCreated false and the
        // manager not started.
        if(savedInstanceState == null)
        {
            if (licenseInfo.isRegistered())
            {
                pendingRetry = true;
                if(!findWritableExternalPath()){
                    LicenseDialogs.showErrorDialog(getActivity(), 300, -1);
                    return;
                }
            }
            else
            {
                pendingRetry = false;
                if(!RegistrationValidator.isSmsSupported(getActivity())){
                    LicenseDialogs.showErrorDialog(getActivity(), 700, -1);
                    return;
                }
            }
            
            showDialogOnViewCreated = true;
            openRegistrationHome();
        }
        else
        {
            // After recreation, a protected device goes straight to the success dialog. Otherwise
            // the progress dialog is scheduled, and the manager is restarted unless it reports a
            // pending registration.
            if (ApplicationManager.getInstance().getDeviceSettings().isProtected())
            {
                showResultDialog();
            }
            else
            {
                showDialogOnViewCreated = true;
                if(!RegistrationManager.getInstance().isPending()){ 
                    String phoneNumber = licenseInfo.getPhoneNumber();
                    String countryCode = licenseInfo.getCountryCode();
                    RegistrationManager regManager = RegistrationManager.getInstance();
                    regManager.setRegistrationData(countryCode, phoneNumber, licenseInfo.getRegistrationState());
                    // The antivirus edition always starts without verification. Other editions
                    // start a fresh activation only when licenseInfo flags one, and otherwise also
                    // start without verification.
                    if(EditionFlags.isAntivirusEdition()){
                        regManager.startWithoutVerification();
                    } else {
                        if(licenseInfo.isFreshActivation())
                            regManager.startFreshActivation();
                        else
                            regManager.startWithoutVerification();
                    }                   
                }
            }
        }
    }

    /**
     * Called only from onCreate on first creation. The event-12 listener is added before the
     * manager starts, so it is already registered when the start calls run.
     */
    private void openRegistrationHome(){
        registrationStarted = true;
        String phoneNumber = licenseInfo.getPhoneNumber();
        String countryCode = licenseInfo.getCountryCode();
        showShareLogsDialog();
        RegistrationManager regManager = RegistrationManager.getInstance();
        regManager.setRegistrationData(countryCode, phoneNumber, licenseInfo.getRegistrationState());
        // Same start choice as in the restored-state branch of onCreate.
        if(EditionFlags.isAntivirusEdition()){
            regManager.startWithoutVerification();
        } else {
            if(licenseInfo.isFreshActivation())
                regManager.startFreshActivation();
            else
                regManager.startWithoutVerification();
            
        }               
        
        // With an expired trial, the analytics label is the registration-install string, a space,
        // then the verify string. Otherwise the label is just the verify string.
        if (EditionFlags.isTrialExpired())
        {
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", 
                    ApplicationManager.getInstance().getContext().getString(StringResources.phone_ga_reg_ins) + " " + getString(StringResources.phone_ga_reg_verify), null);
        }
        else
        {
            AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", 
                    getString(StringResources.phone_ga_reg_verify), null);
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }   
    @Override
    public void onStop()
    {       
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base view is reused with -1 for title and description, and with next, back and help
        // all hidden.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        setTitleText(-1);
        setDescriptionText(-1);
        setNextVisible(false);
        setBackVisible(false);
        setHelpVisible(false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set only in onCreate, so a failed precondition there leaves the screen
        // without a progress dialog.
        if (showDialogOnViewCreated)
        {
            showActivationDialog();
        }
        
        // Bluetooth is turned off each time a view is created for this fragment, whether or not
        // the progress dialog is shown.
        BluetoothReceiver bluetooth = new BluetoothReceiver(getContext());
        bluetooth.turnBluetoothOff(getContext());
    }
    
    private void showShareLogsDialog(){       
        // Registers this fragment for event id 12 with 5000 as the last argument.
        // unregisterActivationListener removes it with the same arguments.
        ApplicationManager.getInstance().addListener(12, this, 5000);
    }
    
    private void unregisterActivationListener(){
        ApplicationManager.getInstance().removeListener(12, this, 5000);
    }
    
    
    /**
     * Returns true only when NetworkUtil.getConnectivityStatus with argument 1 returns 0. onCreate
     * treats false as the failure that shows error dialog 300.
     */
    protected boolean findWritableExternalPath()
    {
        return NetworkUtil.getConnectivityStatus(getContext(), 1) == 0;
    }

    @Override
    protected boolean isInputValid()
    {
        return false;
    }

    @Override
    protected boolean isFormComplete()
    {
        return true;
    }
    
    private void showResultDialog()
    {
        // The SMS-wait dialog is closed first, so only the success dialog is left. This method is
        // also reached from that dialog's own dismiss listener.
        if(!isActivityUnavailable() && smsWaitDialog != null && smsWaitDialog.isAdded()){
            smsWaitDialog.dismiss();
            smsWaitDialog = null;
        }
        // When EditionFlags.isAdvanceFdn is true, no dialog is shown. The walkthrough opens and
        // the activity finishes at once.
        if (EditionFlags.isAdvanceFdn())
        {
            openWalkThrough();
            getActivity().finish();
        }
        else
        {
            int title;
            int desc;
            
            // With an active VPN, the success dialog uses the renew-now message instead of the
            // default text.
            if(ApplicationManager.getInstance().getDeviceSettings().isVpnActive()){
                title = StringResources.phone_title_reg_activation_success;
                desc = StringResources.phone_msg_reg_show_renew_now;
                resultDialog = LicenseDialogs.createActivationSuccessDialog(title, desc);
            } else {
                // freshUser is the inverse of the stored PREF_FRESH_USER flag, which defaults to
                // false. With the preference absent and a non-blank Google account name, freshUser
                // is true and the title is -1. If the preference is true, freshUser is false and
                // the success title is used.
                boolean freshUser = !EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),"Mobsec", "PREF_FRESH_USER",false);
                String accountName = RegistrationHelper.getGoogleAccountName();
                title = freshUser && !StringUtils.isBlank(accountName) ? -1 : StringResources.phone_title_reg_activation_success;
                desc = -1;
                resultDialog = LicenseDialogs.createActivationSuccessDialog(title, desc,freshUser);
            }
            
            // Both buttons of the success dialog end in the walkthrough through DialogCallback.
            resultDialog.setPositiveButton(StringResources.btn_ok, new DialogCallback());
            replaceFragment(resultDialog, "dialog");
        }
    }
    
    @Override
    public void goBack()
    {  
        
    }
    
    @Override
    public boolean onBackPressed()
    {
        return false;
    }
    
    /**
     * Called on first view creation, after recreation, and from the retry button. Each call builds
     * a new progress dialog and sets SettingsUtil's stored flag to true.
     */
    private void showActivationDialog()
    {       
        activationDialog = LicenseDialogs.createProgressDialog(StringResources.title_dlg_act_success, StringResources.msg_dlg_act_desc);
        activationDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog finishes the host activity, but only while the fragment
        // is attached to one.
        activationDialog.setOnCancelListener(new CancelListener(){
            @Override
            public void onCancelled(BaseDialogFragment dialog)
            {
                if(getActivity() != null)
                    getActivity().finish();
            }});
        
        replaceFragment(activationDialog, "");
        SettingsUtil.setStoredFlag(true);
    }
    
    
    /**
     * Both buttons act the same way: dismiss, open the walkthrough, finish the host activity, and
     * return false.
     */
    private class DialogCallback implements ButtonCallback
    {
        @Override
        public boolean onPositive(DialogFragment dialog)
        {
            dialog.dismiss();
            openWalkThrough();
            
            getActivity().finish();
            
            
             return false;
        }
        
        @Override
        public boolean onNegative(DialogFragment dialog)
        {
            dialog.dismiss();
            openWalkThrough();
            getActivity().finish();
            return false;
        }
        
    }
    
    /**
     * Starts ScrWalkThrough with extra "id" set to 1. Every caller finishes the host activity
     * right after.
     */
    private void openWalkThrough(){
        Intent homeIntent = new Intent(getActivity(),ScrWalkThrough.class);
        homeIntent.putExtra("id", 1);
        startActivity(homeIntent);           
    }   
    
    @Override
    public String getScreenName(){
        // Fixed screen name reported for this step.
        return "Registration:ActivateUser";
    }

    /**
     * Acts only on event 78 with an ActivationResult payload, returning 1 for such a payload
     * whatever its type. Every other event or payload returns 2. Within event 78, only type-2
     * results lead to a message.
     */
    @Override
    public int onEvent(int event, Object data){
        switch (event){
        
            // activation result event
            case 78:
                if(data instanceof ActivationResult){
                                        
                    final ActivationResult result = (ActivationResult)data;
                    
                    if(LogHelper.enabled) LogHelper.logMessage("ACTIVATION", 1, "eventNotify = ." +result.success+":"+result.type);
                    if(result.type == 2){
                        // Example of success handling for a new user: resultCode 1 starts the
                        // 10-second SMS timer, and resultCode 2 cancels that timer and posts 200.
                        // Other success codes post nothing unless pendingRetry is set.
                        if(result.success){
                            
                                if(pendingRetry){
                                    // This delivery rule is used for every message here. While
                                    // resumed is set, the message is parked and pendingRefresh
                                    // raised for onPendingRefresh; otherwise it goes to handler3
                                    // straight away.
                                    if(resumed){
                                        pendingRefresh = true;
                                        setPendingMessage(handler3.obtainMessage(200));
                                    } else {
                                        handler3.sendEmptyMessage(200);
                                    }
                                } else if(result.resultCode == 1){
                                    startSmsTimer();
                                } else if(result.resultCode == 2){
                                    // The timer is cancelled, but the field keeps the cancelled
                                    // Timer. Later startSmsTimer calls therefore schedule nothing.
                                    if(smsTimer != null){
                                        smsTimer.cancel();
                                        if(LogHelper.enabled)
                                            LogHelper.logMessage("REGISTRATION", 1, "Sms Activation Timer canceled");
                                    }
                                    if(resumed){
                                        pendingRefresh = true;
                                        setPendingMessage(handler3.obtainMessage(200));
                                    } else {                                   
                                        handler3.sendEmptyMessage(200);
                                    }
                                }
                            
                        } else {
                            Message message = null;
                            // Codes 5 and 6 become the retry message 400, and any other failure
                            // code becomes 100, the report screen. result.message travels as
                            // msg.obj in both cases.
                            if(result.resultCode == 5 || result.resultCode == 6){
                                message = handler3.obtainMessage(400, result.message);
                            } else {
                                message = handler3.obtainMessage(100, result.message);
                            }
                            
                            if(resumed){
                                pendingRefresh = true;
                                setPendingMessage(message);
                            } else {
                                handler3.sendMessage(message);
                            }
                            if(LogHelper.enabled) LogHelper.logMessage("ACTIVATION", 1, "eventNotify = .Fail2 : " + result.message);
                        }
                    }
                    return 1;
                }
                break;        
        }
        return 2;
    }
    
    
    /**
     * Schedules a single task 10000 ms ahead on the Timer's own thread. The null check means only
     * the first call creates and schedules a timer.
     */
    private void startSmsTimer(){
        if(LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "startSmsTimer");
        if(smsTimer == null){
            smsTimer = new Timer();
            smsTimer.schedule(new TimerTask()
            {   
                @Override
                public void run(){
                    // The task runs off the handler's thread, so it reaches the UI only through
                    // handler3. It uses the same resumed rule as onEvent: send now, or park and
                    // raise pendingRefresh.
                    if(!resumed){
                        handler3.sendEmptyMessage(300);                     
                        if(LogHelper.enabled) LogHelper.logMessage("REGISTRATION", 1, "activationHandler.sendEmptyMessage(SMS_TIMEOUT);");
                    } else {
                        pendingRefresh = true;
                        setPendingMessage(handler3.obtainMessage(300));
                    }
                }
            }, 10000L);
        }
    }
    
    @Override
    public void onDestroy(){
        // Removes the event listener and tells the manager the registration was submitted,
        // whichever dialog was last shown.
        super.onDestroy();
        unregisterActivationListener();
        RegistrationManager.getInstance().markSubmitted();
    }
    
    /**
     * Overwrites any earlier parked message, so only the latest one is resent.
     */
    private void setPendingMessage(Message msg){
        this.pendingMessage = msg;
    }
}
