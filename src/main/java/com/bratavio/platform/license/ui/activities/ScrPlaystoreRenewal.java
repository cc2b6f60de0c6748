/*
 * Lists the renewal schemes passed in the launching intent, lets the user pick one with radio
 * buttons, and runs an in-app purchase task for the chosen scheme when OK is pressed. The activity
 * is its own LicenseCallback, so task progress arrives through onStateReset and onStateChange. A
 * result that arrives while the activity is paused is stored and handled in onResume. A 30 second
 * timer shows an in-progress notice if no result comes back, and it is stopped when a purchase
 * succeeds. Activity results with request code 200 are forwarded to the running task.
 */
package com.bratavio.platform.license.ui.activities;

import com.bratavio.platform.activities.FragmentHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.BaseDialogFragment.ButtonCallback;
import com.bratavio.platform.dialog.BaseDialogFragment.CancelListener;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.backend.LicenseTasks.InAppPurchaseTask;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs.FinishListener;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScrPlaystoreRenewal extends BaseActionBarActivity 
					implements LicenseCallback{
	
	RelativeLayout renewDialogLayout;
	LinearLayout optionsLayout;	
	SchemeDetails[] renewalOptions;
	private SchemeDetails selectedScheme;
	private RadioButton[] optionButtons;
	private Button okButton;
	/**
	 * Last result given to onStateChange; setOverflowListener reads it, possibly later from
	 * onResume.
	 */
	private ValueHolder renewalResult;
	private BaseDialogFragment progressDialog;
	BaseDialogFragment infoDialog,successDialog;
	boolean dialogDismissed = false,waitDialogDismissed = false;
	/**
	 * paused and resultPending work together to defer result handling until the activity is
	 * resumed.
	 */
	boolean paused = false;
	boolean resultPending = false;
	
	/**
	 * One-shot task scheduled on timer by createOverflowButton; both are cancelled only on a
	 * successful purchase.
	 */
	private TimerTask timeoutTask;
	Timer timer= new Timer();
	
	/**
	 * Current purchase task, replaced on each OK click and cancelled in onDestroy or when the
	 * purchase flow returns RESULT_CANCELED.
	 */
	private LicenseTasks.InAppPurchaseTask renewTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Load the renewal options passed to the Activity
		Bundle bundle =getIntent().getExtras();
		// Without extras nothing can be shown, so the activity ends before any view is built.
		if (bundle == null) {
			// No renewal options passed, finish the activity
			finish();
			return;
		} else {
			// Read the renewal option parcels
			ArrayList<SchemeDetails> renewalOpts = bundle.getParcelableArrayList("RENEWAL_OPTIONS");
			// The copied array's order sets the row order and makes index 0 the default selection.
			int mCodeCount = renewalOpts.size();
			renewalOptions = new SchemeDetails[mCodeCount];
			for(int iCode = 0; iCode < mCodeCount; ++iCode) {
				renewalOptions[iCode] = renewalOpts.get(iCode);				
			}
		}

		selectedScheme = null;
		if (savedInstanceState != null) {
			selectedScheme = savedInstanceState.getParcelable("selected_item_id");
		}
			
		
		// Must run after renewalOptions is filled, because it sizes optionButtons from it.
		countOverflowItems();
		
		AnalyticsTracker.getInstance().sendScreenView("Registration:ScrRenewLicense");

	}

		
	/**
	 * Inflates the options layout into the card and adds one row per scheme. Each radio button is
	 * tagged with its SchemeDetails so onClick can recover the chosen scheme.
	 */
	private void countOverflowItems(){
		
		setTitle(ResourceHelper.getStringResource(StringResources.text_renew_header));
				
		LayoutInflater inflater = LayoutInflater.from(this);
		CardView cdView = (CardView) findViewById(IdResources.content);
		View rootView = inflater.inflate(Layouts.phone_frg_act_renewal_options, null);		
		cdView.addView(rootView);
		okButton = (Button)findViewById(IdResources.btn_ok);
		optionsLayout = (LinearLayout) findViewById(IdResources.ll_renew_options);
		renewDialogLayout = (RelativeLayout) findViewById(IdResources.ll_renew_dialog);
		ViewGroup renewViewGroup = (ViewGroup) findViewById(IdResources.container_subscription_options);
		okButton.setOnClickListener(this);
		// Add the option buttons to display in the dialog
		int mCodeCount = renewalOptions.length;
		optionButtons = new RadioButton[mCodeCount];
		for (int iCode = 0; iCode < mCodeCount; ++iCode) {
			
			// attachToRoot is false, so the row is added explicitly below with its own layout
			// params.
			View optionView = inflater.inflate(Layouts.phone_frg_act_renewal_buttons, renewViewGroup, false);
			TextView opName = (TextView) optionView.findViewById(IdResources.tvName);
			TextView opPrice = (TextView) optionView.findViewById(IdResources.tvPrice);
			RadioButton button = (RadioButton)optionView.findViewById(IdResources.rbSelect);
			optionButtons[iCode] = button;
			String currentPrice = renewalOptions[iCode].getToken();
			if(LogHelper.enabled){
				LogHelper.logMessage("RENEW", 1, "Renewal option id : "+ currentPrice);
			}
			// A null description is replaced by empty text so the label never shows "null".
			String labelStart = RegistrationHelper.getPurchaseDescription(1 ,renewalOptions[iCode].getAmount());
			if(labelStart == null){
				labelStart ="";
			}
			String durationString = renewalOptions[iCode].getOrderId();
			
			opName.setText(labelStart);
			opPrice.setText(durationString);
			button.setTag(renewalOptions[iCode]);
			button.setOnClickListener(this);
			// All rows share the rbSelect ID, so automatic state saving would put every button in
			// the same slot. Checked state is driven only by selectedScheme through
			// updateRadioSelection.
			button.setSaveEnabled(false);
			renewViewGroup.addView(optionView, optionView.getLayoutParams());
		}
		
		// Keeps a selection restored from saved state; otherwise the first scheme is selected.
		if (selectedScheme == null) {
			selectedScheme = renewalOptions[0];
		}

		updateRadioSelection();
		
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);	    

	}

		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200 is handled; other codes are passed to super and nothing more.
		switch (requestCode) {
		case 200:
			handlePurchaseResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * Handle the in-app purchase result
	 */
	private void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
		// A cancelled purchase cancels the task and forwards no result to it.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (renewTask != null) {
				renewTask.cancel(true);
			}
			return;
		}
		
		if (renewTask != null) {
			renewTask.onPurchaseResult(requestCode, resultCode, data);
		}
	}

	// Renewal option or OK button clicked
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Every option button has the same ID, so the tag is what identifies the scheme.
		if (view.getId() == IdResources.rbSelect) {
			// Update the option selection
			selectedScheme = (SchemeDetails)view.getTag();
			updateRadioSelection();
		} else if (view.getId() == IdResources.btn_ok) {
			// check for already running renewal task
			if (renewTask != null) {
				// The previous task is cancelled before a new one starts, with its isNotCancelled
				// result passed as the cancel argument.
				renewTask.cancel(renewTask.isNotCancelled());
			}			
			// OK button clicked, start the renewal task
			renewTask = new InAppPurchaseTask(this,this);
			renewTask.execute(selectedScheme);
			
		}
	}

	@Override
	public void onStateReset(ValueHolder data) {
		// Codes other than 1, 2 and 3 are ignored.
		int state = data.getCode();
		// 1: failed, 2: in progress, 3: complete
		if (state == 1) {
			LicenseDialogs.showMessageDialog(this, -1, data.getLabel());
		} else if (state == 2) {
			// Shows the wait dialog and starts the 30 second timeout.
			createOverflowButton();
		} else if (state == 3) {
			onStateChange(data);
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Tells onStateChange to defer result handling until onResume.
	    paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		
		// The flag is cleared first, so the stored result is handled only once.
		if(resultPending){
			resultPending = false;
			setOverflowListener();			
		}
	}
	
	/**
	 * renewalResult.isEnabled() selects the path. On success the payload is cast to
	 * RegistrationError. On failure an Integer or RegistrationError payload gives a return code
	 * that picks the message.
	 */
	private void setOverflowListener() {
		if (renewalResult.isEnabled()) {
			// Task purchase success
			handleExpiryCheck(renewTask.isPurchaseSuccessful(), renewTask.getPurchaseOrderId(), 
							(RegistrationError)renewalResult.getPayload());
		} else {
				// Task purchase failed
			Object payload = renewalResult.getPayload();
			if (payload != null) {
				// Stays -1 when the payload is neither type, for example a String, which then
				// falls through to the generic failure toast unless -1 equals one of the task
				// constants.
				int retCode = -1;
				if (payload instanceof Integer) {
					retCode = ((Integer)payload).intValue();
				} else if (payload instanceof RegistrationError) {
					retCode = ((RegistrationError)payload).getStatusCode();
				}
				
				// The default code marks a renewal as pending in encrypted prefs and shows the
				// network message. The GPE code shows the server message and schedules a renewal
				// restart.
				if(retCode == InAppPurchaseTask.REQUEST_CODE_DEFAULT){
					EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_RENEW_PENDING", true);  					    
					showMessageDialog(getString(StringResources.phone_msg_renew_failed_net_problem));
				} else if(retCode == InAppPurchaseTask.REQUEST_CODE_GPE){
					showMessageDialog(getString(StringResources.phone_msg_renew_failed_server_problem));
					LicenseHelper.scheduleRenewalRestart();;				
				} else {
					showPurchaseFailed();
				}
			} else {
				showPurchaseFailed();
			}
		}
	}
	
	@Override
	public void onStateChange(ValueHolder data) {
		// Stored before the pause check so onResume can still process it.
		renewalResult = data;
		// The wait dialog is dismissed even while paused, so only the result handling waits.
		dismissWaitDialog();
		
		if(paused){		
			resultPending = true;
			return;			
		} else {
			setOverflowListener();			
		}								
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed only when attached and not already being removed, and each
		// reference is then cleared.
		if (renewTask != null) {
			renewTask.cancel(true);
		}
		if (infoDialog != null && infoDialog.isAdded() && !infoDialog.isRemoving()) {
			infoDialog.dismiss();
			infoDialog = null;
		}
		if (successDialog != null && successDialog.isAdded() && !successDialog.isRemoving()) {
			successDialog.dismiss();
			successDialog = null;
		}
	}
	

	/**
	 * Update the selected option in the UI.
	 */
	private void updateRadioSelection() {
    	// Exactly one button is checked when selectedScheme equals one tag. The match uses equals,
    	// so a restored scheme matches only if SchemeDetails.equals treats it as equal.
    	int buttonCount = optionButtons.length;
		for (int buttonIndex = 0; buttonIndex < buttonCount; ++buttonIndex) {
			RadioButton button = optionButtons[buttonIndex];
			if (button.getTag().equals(selectedScheme)) {
				// Set the current selection
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}
	
	private void showPurchaseFailed(){
		if(LogHelper.enabled){
			LogHelper.logMessage("PLAY STORE", 5, "Task purchase failed ");
		}
		ToastUtils.makeToastById(StringResources.phone_msg_playstore_renew_purchase_failed, Toast.LENGTH_LONG);
	}
	
	/**
	 * Handle the expiry information processing
	 */
	private void handleExpiryCheck(boolean success, String orderId, RegistrationError rce) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("PLAY STORE", 1, 
					"Renew Expiry: " + orderId + " : Result: " + success);
		}
		// On success the expired flag is cleared and the timeout is stopped, so the in-progress
		// dialog cannot appear over the success dialog.
		if (success) {
			// Renewal purchase completed, clear the expired flag
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);
			if(timeoutTask != null){
				timeoutTask.cancel();
			}
			if(timer != null){
				// Cancelling the Timer ends its thread; purge drops the cancelled task.
				timer.cancel();
				timer.purge();
			}
			showRenewalSuccess();
			
		} else {
			
			// On failure the toast text is built from the RegistrationError with 6 as the third
			// argument.
			ToastUtils.makeToast(RegistrationHelper.getLicenseStatusMessage((Activity)this, rce, 6), Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Display the Success dialog box.
	 */
	private void showRenewalSuccess() {
		 // OK finishes the activity and, in the advance paid edition, opens the help screen with
		 // CLEAR_TOP. The negative button and cancelling only finish.
		 successDialog = LicenseDialogs.createActivationSuccessDialog(StringResources.phone_title_reg_renewal_success, 
				 StringResources.msg_success_renewal);
		 
		 successDialog.setPositiveButton(StringResources.btn_ok, new ButtonCallback() {
			
			@Override
			public boolean onPositive(DialogFragment aDialog) {
				aDialog.dismiss();
				aDialog.getActivity().finish();
				if (EditionFlags.isAdvancePaid() == true) {
					Intent intent = LicenseHelper.createHelpIntent(ScrPlaystoreRenewal.this);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				return false;
			}
			
			@Override
			public boolean onNegative(DialogFragment aDialog) {
				aDialog.dismiss();
				aDialog.getActivity().finish();
				return false;
			}
		});
		 
		 successDialog.setOnCancelListener(new CancelListener() {

				@Override
				public void onCancelled(BaseDialogFragment dialog) {
					finish();
				}
			});
	    
	    FragmentHelper.showFragment(this, successDialog, "");
	}

		
	/**
	 * Cannot be closed by an outside touch; OK uses FinishListener and cancelling finishes the
	 * activity.
	 */
	private void showMessageDialog(String msg) {
		infoDialog = new BaseDialogFragment();
		infoDialog.setTitle(StringResources.phone_title_reg_renewal);
		infoDialog.setDescription(msg);
		
		infoDialog.setPositiveButton(StringResources.btn_ok, new FinishListener());
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.setOnCancelListener(new CancelListener() {

			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				finish();
			}
		});
		FragmentHelper.showFragment(this, infoDialog, "");
	}
	
	
	
	/**
	 * Display the Renew in progress dialog box.
	 */
	private void showRenewInProgressDialog() {
		// Skipped while finishing. Otherwise any shown info dialog is replaced, so only one is on
		// screen.
		if (!isFinishing()) {
			// Dismiss the info dialog box if shown already
			if (infoDialog != null && infoDialog.isAdded() && !infoDialog.isRemoving()) {
				infoDialog.dismiss();
				infoDialog = null;
			}
			
			infoDialog = new BaseDialogFragment();	
			
			infoDialog.setTitle(StringResources.phone_title_reg_renewal);
			infoDialog.setDescription(StringResources.phone_msg_reg_error_in_progress_renew);
			
			infoDialog.setPositiveButton(StringResources.btn_ok, new FinishListener());
			infoDialog.setOnCancelListener(new CancelListener() {

				@Override
				public void onCancelled(BaseDialogFragment dialog) {
					finish();
				}
			});
			FragmentHelper.showFragment(this, infoDialog, "");
		}
	}
	
	
	/**
	 * Runs when the task reports state 2. It shows the wait dialog and schedules a one-shot task
	 * on the Timer's background thread. If no successful result has stopped the timer within 30
	 * seconds, the wait dialog is replaced by the in-progress notice.
	 */
	public void createOverflowButton(){
				
		if(!isFinishing()){
			showWaitDialog();
		}
		
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// Dismiss the wait dialog box
				if(!isFinishing()){
					dismissWaitDialog();
					showRenewInProgressDialog();
				}
			}
		};
		
	    // 30000 ms is 30 seconds.
	    timer.schedule(timeoutTask, 30000); // time in milisecond
	}

	// Show the wait dialog box
	private void showWaitDialog() {
		// Cancelling the wait dialog finishes the activity.
		progressDialog = LicenseDialogs.createProgressDialog(StringResources.app_name, StringResources.msg_please_wait);
		
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new CancelListener() {

			@Override
			public void onCancelled(BaseDialogFragment dialog) {
				if(ScrPlaystoreRenewal.this!=null)
					ScrPlaystoreRenewal.this.finish();
			}
		});
		FragmentHelper.showFragment(this, progressDialog, "dialg");
	}
	
	// Dismiss the wait dialog box
	private void dismissWaitDialog() {
		// The null check and reset make repeated calls harmless, for example from both the timeout
		// and onStateChange.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	}
}
