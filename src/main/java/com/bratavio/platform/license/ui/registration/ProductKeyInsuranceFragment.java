/*
 * Shows an insurance product-key screen inside the base registration layout, enabling Next only
 * while a key is typed and the EULA box is checked. On submit, isFormComplete validates the key,
 * resets the stored invoice state and writes the keys into the UserRegistrationInfo singleton. For
 * a registered user it then starts an ActivationRequestTask with this fragment as its callback.
 * The task reports back through onStateChange, which stores the result in insResult and leads to
 * onPendingRefresh. That method dismisses the progress dialog and, on the handler, proceeds, opens
 * the insurance web page, or shows an error or retry dialog.
 */
package com.bratavio.platform.license.ui.registration;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.backend.LicenseTasks.ActivationRequestTask;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.ValueHolder;
import com.bratavio.registerapi.RegisterInfo;

import java.io.IOException;

/**
 * The fragment is passed as the click, editor-action and text-change listener, so those interfaces
 * come from this class or its base; the checked-change listener re-evaluates Next whenever the
 * EULA box is toggled.
 */
public class ProductKeyInsuranceFragment extends BaseRegistrationFragment implements CompoundButton.OnCheckedChangeListener, LicenseCallback
{
	private EditText productKeyInput;
	private TextView pkErrorView,eulaLink,buyButton;
	private CheckBox eulaCheckBox;
	private ProductKeyWatcher keyWatcher;
	/**
	 * Holds the transaction and product keys that are copied into the activation request and later
	 * into the insurance URL.
	 */
	private UserRegistrationInfo licenseStore = UserRegistrationInfo.getInstance();
	private ActivationRequestTask registerTask;
	/**
	 * Written by onStateChange just before onPendingRefresh runs; the posted runnable dereferences
	 * it, so it must be set before any refresh.
	 */
	private ValueHolder insResult;
	/**
	 * Non-null only from the start of an activation until onPendingRefresh dismisses it.
	 */
	private BaseDialogFragment progressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base view supplies the scroll container; the product-key layout is inflated
		// separately and added to it just before returning.
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		ScrollView scrollView = (ScrollView)mainView.findViewById(LicenseResources.IdResources.container );
		View productKeyLayout = inflater.inflate(LicenseResources.Layouts.frg_ins_product_key, container, false);
		getActivity().setTitle(LicenseResources.StringResources.text_activate_insurance_header );
		productKeyInput = (EditText)productKeyLayout.findViewById(LicenseResources.IdResources.edt_product_key);
		pkErrorView = (TextView)productKeyLayout.findViewById(LicenseResources.IdResources.tv_pk_error);
		eulaCheckBox = (CheckBox)productKeyLayout.findViewById(LicenseResources.IdResources.cb_ins_eula);
		eulaLink = (TextView)productKeyLayout.findViewById(LicenseResources.IdResources.tv_ins_eula);
		buyButton = (TextView) productKeyLayout.findViewById(LicenseResources.IdResources.btn_buy);
		productKeyInput.setOnEditorActionListener(this);
		String eulaText = getString(LicenseResources.StringResources.text_license_option_ins_eula);
		// The last five characters of the text are shown as a link
		eulaLink.setText(createLinkSpan(eulaText, eulaText.length() - 5, eulaText.length()));
		eulaLink.setMovementMethod(LinkMovementMethod.getInstance());
		eulaLink.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		eulaCheckBox.setOnCheckedChangeListener(this);
		DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
		if(deviceSettings != null)
			setBarsVisible(!deviceSettings.isProtected());
		keyWatcher = new ProductKeyWatcher(productKeyInput);
		productKeyInput.addTextChangedListener(keyWatcher);
		productKeyInput.addTextChangedListener(this);
		productKeyInput.setOnEditorActionListener(this);
		productKeyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// A previously stored transaction key is restored into the input, but Next stays disabled
		// until the EULA box is also checked.
		if(!StringUtils.isBlank(UserRegistrationInfo.getInstance().getTransactionKey()))
		{
			productKeyInput.setText(UserRegistrationInfo.getInstance().getTransactionKey());
			setNextEnabled(isInputValid());
		} 
		else
			setNextEnabled(false);
		scrollView.addView(productKeyLayout);
		return mainView;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The EULA link is matched by its view's id, the buy button by its resource id.
		if(v.getId() == eulaLink.getId())	
		{
			IntruderHelper.openAssetPage(getActivity(), "InsuranceEula.htm", LicenseResources.StringResources.ga_ins_license_agreement, "Registration");
		}
		else if(v.getId() == LicenseResources.IdResources.btn_buy)
		{
			// The purchase page is only opened while connected; offline, a no-network dialog is
			// shown instead.
			if(NetworkUtil.isConnected(getContext())) 
			{				
				String strPurchase = getString(LicenseResources.StringResources.phone_url_buy_ins_license);
				if(strPurchase == null) {
					ToastUtils.makeToast(getString(LicenseResources.StringResources.msg_error_unable_to_open_link), 0);
				} else {
					IntruderHelper.openUrl(getActivity(), strPurchase, LicenseResources.StringResources.text_buy_now_header, LicenseResources.StringResources.ga_but_now, "Registration", true);
				}
				
			}
			else
			{
				replaceFragment(DialogFactory.createNoNetworkDialog(), "");
			}
		}
	}
	
	private SpannableString createLinkSpan(String text, int start, int end) {
		SpannableString link = new SpannableString(text);
		// Only a color span is applied, so the link look comes from the color while clicks on any
		// part of the TextView reach onClick.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), LicenseResources.ColorResources.link));
		link.setSpan(colorSpan, start, end, 0);
		return link;
	}
	
	@Override
	protected boolean isInputValid()
    {
	    // Uses the untrimmed text; an empty key hides a stale error message and returns false, and
	    // a key such as "A" returns true only when the EULA box is checked.
	    String productKey = productKeyInput.getText().toString();
	    if(productKey.length() == 0)
	    	pkErrorView.setVisibility(View.GONE);
	    boolean licenseAckChecked = eulaCheckBox.isChecked();
	    return productKey.length() > 0 && licenseAckChecked;
    }

	@Override
	public String getScreenName() {
	    return "Registration:" + getString(StringResources.ga_insurance_product_key);
    }
	
	@Override
	protected boolean isFormComplete()
	{
		// Trimmed here, unlike in isInputValid, so an input of only spaces can enable Next yet
		// reaches validation as an empty key.
		String productKey = productKeyInput.getText().toString().trim();
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("REGISTRATION", Log.DEBUG, "Insurance PRD : Perfrming next operation");			
        }
		try
		{ 
			// A CodedException from validation shows its message under the input and returns
			// before any stored state is changed.
			LicenseTasks.validateProductKey(productKey, 1);	
		}
		catch (CodedException error)
		{
			pkErrorView.setVisibility(View.VISIBLE);
			pkErrorView.setText(error.getMessage());
			if (LogHelper.enabled)
	        {
	            LogHelper.logMessage("REGISTRATION", Log.DEBUG, "Insurance PRD : Error");     
	        }
			return false;
		}
		// Clears the invoice-uploaded flag and deletes the saved invoice image; deletion failures
		// are only logged, so the submission continues.
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_INVOICE_UPLOADED", false);
		SecureFileDeleter imageFileDeleterHelper = new SecureFileDeleter(RegistrationHelper.getInvoiceImagePath());
		try
		{
			imageFileDeleterHelper.delete(ApplicationManager.getAppContext());
		}
		catch (IOException ioException)
		{
			if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("REGISTRATION", Log.WARN, "failed to delete invoice", ioException);
            }
		}
		catch (com.bratavio.lib.exception.CodedException storageException)
		{
			if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable("REGISTRATION", Log.WARN, "failed to delete invoice", storageException);
            }
		}
		pkErrorView.setVisibility(View.GONE);
		// The typed key becomes the transaction key and the carrier name becomes the product key;
		// both are read back into the RegisterInfo below.
		licenseStore.setTransactionKey(productKey); 
		licenseStore.setProductKey(ApplicationManager.getInstance().getCarrierName());	 
		if (LogHelper.enabled)
        {
            LogHelper.logMessage("REGISTRATION", Log.DEBUG, "****PerformNext");        	
        }		
		// Activation starts only for a registered user; otherwise the method just logs and
		// returns.
		if(licenseStore.isRegistered())
		{
			progressDialog = LicenseDialogs.createProgressDialog(-1, -1);
			// Cancelling the progress dialog finishes the whole activity rather than returning to
			// the form.
			progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener()
			{			
			@Override
			public void onCancelled(BaseDialogFragment dialogFragment)
			{
				Activity activity = getActivity();		
				if(activity != null)
				  activity.finish();
			}
			});
			replaceFragment(progressDialog, "");
			 if (LogHelper.enabled)
	        {
	        	 LogHelper.logMessage("REGISTRATION", Log.DEBUG, "****TEUTN TRUEE");        	
	        }
			RegisterInfo regInfo = LicenseBackend2.getInstance().createRegisterInfo(licenseStore.getRegType());
	    	regInfo.strProductKey = licenseStore.getProductKey();
	    	regInfo.transactionKey = licenseStore.getTransactionKey();
	    	regInfo.iActivationMethod = licenseStore.getRegistrationState();
	    	// The fragment is passed as the task's callback, so the outcome arrives through
	    	// onStateChange.
	    	registerTask = new ActivationRequestTask(this, 2000);
	    	registerTask.execute(regInfo);
	    }
		else
		{
			if (LogHelper.enabled)
	        {
	            LogHelper.logMessage("REGISTRATION", Log.DEBUG, "****RETUN GFALSE>>.");      	
	        }
		}
		// Returns false on every path, so completion never comes from this return value; the flow
		// continues from the activation callback.
		return false;
	}
	

	@Override
	public void onStateChange(ValueHolder value)
	{
		this.insResult = value;
		// While the fragment is paused, the result is only marked as pending. Otherwise it is
		// applied at once.
		if(resumed)
			pendingRefresh = true;
		else
			onPendingRefresh();
	}

	@Override
	public void onStateReset(ValueHolder value){}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		setNextEnabled(isInputValid());
	}

	@Override
	protected void onPendingRefresh()
	{
		// The dialog field is nulled after dismissal so a later refresh does not dismiss it again.
		if(!isActivityUnavailable())
		{
			if(progressDialog!=null && !progressDialog.isAdded())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}		
		}
		// The UI work is posted to the handler, and insResult is read when the runnable runs, not
		// when it was posted.
		handler.post(new Runnable() 
		{
			@Override
			public void run() {
				if (LogHelper.enabled)
		        {
		            LogHelper.logMessage("REGISTRATION", 1, "InsPrdResult : " +insResult.isEnabled());       	
		        }
				// An enabled result continues only when the last error has type 4 or 1; type 1
				// with reason 0 and a description first shows that description as a long toast.
				if(insResult.isEnabled())
				{	
					RegistrationError error = LicenseBackend2.getInstance().getLastError();				
					if((error != null) && (error.getType() == 4)
							|| (error != null) && (error.getType() == 1))
					{
						if(error.getDescription() != null && error.getType() == 1 && error.getReason()==0)
						{
							ToastUtils.makeToast(error.getDescription(), Toast.LENGTH_LONG);
						}
						
						// With a sync pending the flow moves to the next step; otherwise the
						// insurance web page is opened.
						if((UserRegistrationInfo.getInstance()).syncPending)
					     {
					        	proceedToNext();							
						 }
					 	else
						{
					    	  // The placeholders take IMEI 1, IMEI 2 (empty when dual SIM is not
					    	  // preferred), the product key, the transaction key without hyphens
					    	  // and 1; for example, a transaction key "AB-CD" is sent as "ABCD".
					    	  String insWebUrl = LicenseUrls.getWebInsuranceUrl()+"mImei1=%1$s&mImei2=%2$s&mpKey=%3$s&mInsKey=%4$s&mDevType=%5$d&mOs=1";	
					    	  TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getContext());
					    	  
								String url = String.format(insWebUrl, telephonyInfo.getImei1(), telephonyInfo.isDualSimPref() ? telephonyInfo.getImei2() 
									: "", licenseStore.getProductKey(), licenseStore.getTransactionKey().replace("-", ""), Integer.valueOf(1));
								IntruderHelper.openUrl(getContext(), url, StringResources.text_activate_insurance_header,  StringResources.ga_activate_insurance_web_launched, "Registration", true);
						}
					}
					else
					{
						// Any other error type in the enabled case gets the generic
						// validation-failure dialog, shown only while the fragment is attached.
						if(isAdded() && !isActivityUnavailable())
							LicenseDialogs.showMessageDialog(getActivity(), StringResources.phone_msg_lic_failed_validate_pk, null);
					}
				}
				else if (isAdded() && !isActivityUnavailable())
				{
					RegistrationError registrationError = LicenseBackend2.getInstance().getLastError();
					// A disabled result offers a retry dialog for error types 5 or 6, shows the
					// error description for other types, and falls back to the generic failure
					// message when there is no description.
					if ((registrationError != null) && (null != registrationError.strDescription))
					{
						if((registrationError.getType() == 5) || (registrationError.getType() == 6))
						{
							BaseDialogFragment retryConfirm = LicenseDialogs.createRetryDialog(registrationError.getDescription(),
									new BaseDialogFragment.ButtonCallback()
									{
										@Override
										public boolean onPositive(DialogFragment dialog) {
											// Retrying runs isFormComplete again, which
											// re-validates the current input and starts a new task
											// with a new progress dialog.
											isFormComplete();
											return true;
										}

										@Override
										public boolean onNegative(DialogFragment dialog) {
											// Declining the retry finishes the activity if it is
											// still attached.
											if(getActivity() != null)
												getActivity().finish();
											return false;
										}
									});
							replaceFragment(retryConfirm, "dlg");
						}
						
						else
						{
							LicenseDialogs.showMessageDialog(getActivity(), -1, registrationError.getDescription());
						}
					}
					else
					{
						LicenseDialogs.showMessageDialog(getActivity(), StringResources.phone_msg_lic_failed_validate_pk, null);
					}
				}
			}
		});
	}
}
