/*
 * Collects a product key on a registration screen, checks its format locally and, for users
 * already registered, submits it through a background registration task whose outcome comes back
 * through the LicenseCallback methods. The entry form is inflated into the base fragment's scroll
 * container and prefilled from the shared UserRegistrationInfo singleton. isFormComplete runs the
 * local check, stores the key in that singleton and then either returns true or shows a progress
 * dialog and starts the task. onStateChange keeps the result holder and runs or defers
 * onPendingRefresh, which closes the progress dialog and then copies the returned details into the
 * singleton or shows an error, retry or log-sharing dialog.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.ValueHolder;

/**
 * Acts as the click, editor-action and text-change listener for its own views, and as the callback
 * the registration task reports to.
 */
public class ProductKeyFragment extends BaseRegistrationFragment implements LicenseCallback {

    private EditText keyInput;
    private ProductKeyWatcher keyWatcher;
    /**
     * Kept so onDestroy can detach this fragment from a task that may still be running; null until
     * the first submission for a registered user.
     */
    private LicenseTasks.ProductKeyRegistrationTask validateTask;
    /**
     * Holds the last task outcome passed to onStateChange; the runnable posted by onPendingRefresh
     * reads it later, so it must be set before that runnable runs.
     */
    private ValueHolder loader;
    private TextView errorText;
    /**
     * The progress dialog shown while the task runs; onPendingRefresh dismisses it and sets it
     * back to null.
     */
    private BaseDialogFragment dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must contain the scroll container with this id, or the cast below gets
        // null and addView at the end fails.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ScrollView container1 = (ScrollView) v.findViewById(LicenseResources.IdResources.container);

        setTitleText(LicenseResources.StringResources.title_dlg_act_success);

        // Inflated without attaching, because it is added to the scroll container by hand just
        // before returning.
        View v1 = inflater.inflate(LicenseResources.Layouts.frg_product_key, container, false);
        keyInput = (EditText) v1.findViewById(LicenseResources.IdResources.edt_product_key);
        errorText = (TextView) v1.findViewById(LicenseResources.IdResources.tv_pk_error);
        keyInput.setOnEditorActionListener(this);
        
        TextView buyButton = (TextView) v1.findViewById(LicenseResources.IdResources.btn_buy);
        TextView dealerBtn = (TextView) v1.findViewById(LicenseResources.IdResources.btn_find);
        buyButton.setOnClickListener(this);
        dealerBtn.setOnClickListener(this);


        // The watcher is added before this fragment, so it is called first on each text change.
        keyWatcher = new ProductKeyWatcher(keyInput);
        keyInput.addTextChangedListener(keyWatcher);
        keyInput.addTextChangedListener(this);

        keyInput.setOnEditorActionListener(this);
        keyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // If registration details are available. Just placed it in register form. 
        if (!StringUtils.isBlank(UserRegistrationInfo.getInstance().getProductKey())) {
            keyInput.setText(UserRegistrationInfo.getInstance().getProductKey());
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }

        container1.addView(v1);
        return v;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both buttons follow the same steps: if offline, show the no-network dialog; if the link
        // is null, show a toast; otherwise open the link with its header and analytics labels.
        if (v.getId() == LicenseResources.IdResources.btn_buy) {
            if (NetworkUtil.isConnected(getContext())) {
                String url = LicenseUrls.getBuyNowUrl();
                if (url == null) {
                    ToastUtils.makeToast(getString(LicenseResources.StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
                } else {
                    IntruderHelper.openUrl(getActivity(), url, LicenseResources.StringResources.text_buy_now_header, LicenseResources.StringResources.ga_but_now, "Registration", true);
                }
            } else {
                replaceFragment(DialogFactory.createNoNetworkDialog(), "");
            }
        } else if (v.getId() == LicenseResources.IdResources.btn_find) {
            if (NetworkUtil.isConnected(getContext())) {
                String url = getString(LicenseResources.StringResources.phone_url_locate_dealer);
                if (url == null) {
                    ToastUtils.makeToast(getString(LicenseResources.StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
                } else {
                    IntruderHelper.openUrl(getActivity(), url, LicenseResources.StringResources.text_locate_dealer_header, LicenseResources.StringResources.ga_find_store, "Registration", true);
                }
            } else {
                replaceFragment(DialogFactory.createNoNetworkDialog(), "");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (keyInput != null) {
            keyInput.requestFocus();
        }
        // Each time this view is created the activation is marked as fresh; onPendingRefresh later
        // sets it to false only when the key turns out to be active.
        UserRegistrationInfo.getInstance().setFreshActivation(true);
    }

    @Override
    protected boolean isFormComplete() {
        boolean result = false;

        // Trimmed here but not in isInputValid, so input of only spaces enables Next and then
        // fails here as an empty key.
        String pk = keyInput.getText().toString().trim();
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 3, "****Executing Perform Opera");
        }
        try {
            LicenseTasks.validateProductKey(pk,1);
        } catch (CodedException e) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(e.getMessage());
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 3, "****Errororr");
            }
            return result;
        }

        // Runs only after the check passes, clearing any message left by an earlier failed
        // attempt.
        errorText.setVisibility(View.GONE);

        // Stored before the branch, so the key is kept whether or not the task is started.
        UserRegistrationInfo.getInstance().setProductKey(pk);

        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(LicenseResources.StringResources.phone_ga_reg_product_key), null);
        if (LogHelper.enabled) {
            LogHelper.logMessage("REGISTRATION", 3, "****PerformNext");
        }
        if (UserRegistrationInfo.getInstance().isRegistered()) {
            dialog = LicenseDialogs.createProgressDialog(-1, -1);
            // Cancelling the progress dialog closes the whole activity, not just the dialog; a
            // null activity means the fragment is already gone.
            dialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {

                @Override
                public void onCancelled(BaseDialogFragment dialog) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            replaceFragment(dialog, "");
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 3, "****TEUTN TRUEE");
            }

            // The callback target is this fragment, and its result arrives in onStateChange.
            validateTask = new LicenseTasks.ProductKeyRegistrationTask(this, 2 * 1000);
            validateTask.execute(pk);
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("REGISTRATION", 3, "****RETUN GFALSE>>.");
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches this fragment from a task that may still be running when it is destroyed.
        if (validateTask != null)
            validateTask.detachListener();
    }

    @Override
    protected boolean isInputValid() {
        String pk = keyInput.getText().toString();

        if (pk.length() == 0) {
            errorText.setVisibility(View.GONE);
        }

        return (pk.length() > 0);
    }

    @Override
    public String getScreenName() {
        return "Registration:SetProductKey";
    }

    @Override
    protected void onPendingRefresh() {
        if (!isActivityUnavailable()) {
            if (null != dialog && !dialog.isDetached()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // An enabled holder with a RegistrationDetails payload is the success path; every
                // other case ends in a report or retry dialog.
                if (loader.isEnabled()) {
                    if (loader.getPayload() instanceof RegistrationDetails) {
                        RegistrationDetails pkRegResponse = (RegistrationDetails) loader.getPayload();

                        if (pkRegResponse != null) {
                            RegistrationError regError = LicenseBackend2.getInstance().getLastError();
                            // Last-error types 4 and 1 are the ones that go on to store the
                            // returned details; type 1 with reason 0 and a description also shows
                            // that description as a long toast.
                            if ((regError != null) && (regError.getType() == 4 || regError.getType() == 1)) {
                                if (null != regError.getDescription() && regError.getType() == 1 && regError.getReason() == 0) {
                                    ToastUtils.makeToast(regError.getDescription(), Toast.LENGTH_LONG);
                                }

                                // Name, version and code are copied only when not null, so
                                // existing values stay; vendor is copied even when null.
                                if (pkRegResponse.getName() != null) {
                                    UserRegistrationInfo.getInstance().setUserName(pkRegResponse.getName());
                                }
                                UserRegistrationInfo.getInstance().setEmailId(pkRegResponse.getVendor());
                                if (pkRegResponse.getVersion() != null) {
                                    UserRegistrationInfo.getInstance().setPhoneNumber(pkRegResponse.getVersion());
                                }
                                if (pkRegResponse.getCode() != null) {
                                    UserRegistrationInfo.getInstance().setCountryCode(pkRegResponse.getCode());
                                }
                                // *** Make a note that the user Registered using the product key flow
                                UserRegistrationInfo.getInstance().setRegType(1);
                                // An active key reloads the screen flow with false and ends the
                                // fresh activation; an inactive key reloads it with true and keeps
                                // the flag set.
                                if (pkRegResponse.isActive()) {
                                    ScreenFlow.getInstance().reloadScreens(false);
                                    proceedAfterSetup();
                                    UserRegistrationInfo.getInstance().setFreshActivation(false);
                                } else {
                                    ScreenFlow.getInstance().reloadScreens(true);
                                    proceedAfterSecondSetup();
                                    UserRegistrationInfo.getInstance().setFreshActivation(true);
                                }
                            } else if (isAdded() && !isDetached()) {
                                LicenseDialogs.showReportFragment(getActivity(), -1, regError.getDescription(), false);
                            }
                        } else if (isAdded() && !isDetached()) {
                            RegistrationError error = LicenseBackend2.getInstance().getLastError();
                            if (error != null) {

                                LicenseDialogs.showReportFragment(getActivity(), -1, error.getDescription(), false);
                            } else {

                                LicenseDialogs.showReportFragment(getActivity(), LicenseResources.StringResources.phone_msg_lic_failed_validate_pk, null, false);
                            }
                        }
                    } else if (isAdded() && !isDetached()) {
                        RegistrationError error = LicenseBackend2.getInstance().getLastError();
                        if (error != null) {
                            LicenseDialogs.showReportFragment(getActivity(), -1, error.getDescription(), false);
                        } else {
                            LicenseDialogs.showReportFragment(getActivity(), LicenseResources.StringResources.phone_msg_lic_failed_validate_pk, null, false);
                        }
                    }
                } else {
                    if (isAdded() && !isDetached()) {
                        // With a disabled holder the last backend error chooses the dialog: types
                        // 5 and 6 get retry or share, any other error shows its description, and
                        // no error shows the generic failed-validation message.
                        RegistrationError error = LicenseBackend2.getInstance().getLastError();
                        if (error != null) {
                            if (error.getType() == 5 || error.getType() == 6) {
                                // ***  These two error types offer a retry or sharing the logs.
                                BaseDialogFragment dialog = LicenseDialogs.createRetryShareDialog(error.getDescription(), new BaseDialogFragment.ButtonCallback() {

                                        @Override
                                        public boolean onPositive(android.support.v4.app.DialogFragment retryDialog) {
                                            // Retry runs the whole submission again, including the
                                            // local check and a new progress dialog and task.
                                            isFormComplete();
                                            return true;
                                        }

                                        @Override
                                        public boolean onNegative(android.support.v4.app.DialogFragment dialog) {
                                            // Log sharing is posted to a background looper so it
                                            // does not run on the thread handling the button
                                            // press.
                                            BackgroundHandler.createLooper().post(                
                                                    new Runnable(){
            
                                                        @Override
                                                        public void run() {
                                                            prepareLogSharing(false);
                                                        }
                                            
                                                    }
                                            );
                                            return true;
                                        }
                                        
                                    }
                                );

                                replaceFragment(dialog, "dlg");
                            } else
                                LicenseDialogs.showReportFragment(getActivity(), -1, error.getDescription(), false);
                        } else
                            LicenseDialogs.showReportFragment(getActivity(), LicenseResources.StringResources.phone_msg_lic_failed_validate_pk, null, false);
                    }
                }
            }
        });
    }

    @Override
    public void onStateChange(ValueHolder loader) {
        // Set on both paths, because a refresh put off until later still reads this holder.
        this.loader = loader;
        // While paused (resumed is set in onPause), only the flag is set, and the refresh runs in
        // onResume. Otherwise it runs right away.
        if (resumed) {
            pendingRefresh = true;
        } else {
            onPendingRefresh();
        }
    }

    @Override
    public void onStateReset(ValueHolder loader) {
    }
}
