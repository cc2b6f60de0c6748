/*
 * Collects a product key on a registration screen, checks its format locally and, when online
 * validation is required, runs a background registration task whose result comes back through the
 * LicenseCallback methods. canProceed validates the trimmed input and stores it in the shared
 * UserRegistrationInfo singleton. It then either returns true so the base class advances, or shows
 * a progress dialog and starts the task. The task reports through onStateChange, which keeps the
 * ValueHolder and runs onPendingResume at once or defers it while paused. onPendingResume reads
 * LicenseBackend2's last error to choose between advancing, showing a report dialog or offering a
 * retry.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratavio.java.registration.error.RegistrationDetails;
import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.license.backend.LicenseBackend2;
import com.bratavio.platform.license.backend.LicenseTasks;
import com.bratavio.platform.license.ui.dialogs.LicenseDialogs;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ProductKeyWatcher;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.ValueHolder;

public class EnterProductKeyFragment extends RegCommonFragment implements LicenseCallback {
    /**
     * Kept in a field so onStop can detach this fragment from the running task.
     */
    private LicenseTasks.ProductKeyRegistrationTask validateTask;
    private static final int TASK_TIMEOUT = 2000;
    private EditText productKeyInput;
    private TextView errorView;
    private ProductKeyWatcher keyWatcher;
    /**
     * Latest result delivered by onStateChange; it stays null until the first callback, and
     * onPendingResume dereferences it.
     */
    private ValueHolder activationStatus;
    /**
     * Kept so onPendingResume can dismiss the progress dialog once a result has arrived.
     */
    private BaseDialogFragment progressDialog = null;
    ScrollView productKeyScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout containerView = (RelativeLayout) mView.findViewById(R.id.container);
        setTitleRes(R.string.enter_pk_title);
        setDescriptionRes(R.string.enter_pk_title_desc);
        // Inflated with attachToRoot false and only added to the base layout's container at the
        // end of this method.
        View contentView = inflater.inflate(R.layout.frg_av_product_key, container, false);
        productKeyInput = (EditText) contentView.findViewById(R.id.edt_product_key);
        errorView = (TextView) contentView.findViewById(R.id.tv_pk_error);
        setBackVisible(true);
        productKeyScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);

        TextView buyText = (TextView) contentView.findViewById(R.id.tvBuy);
        buyText.setOnClickListener(this);
        // The key watcher is registered before the fragment's own text listener, so TextWatchers
        // run in that order on every edit; the base class also serves as text, editor-action and
        // click listener.
        keyWatcher = new ProductKeyWatcher(productKeyInput);
        productKeyInput.addTextChangedListener(keyWatcher);
        productKeyInput.addTextChangedListener(this);
        productKeyInput.setOnEditorActionListener(this);
        productKeyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A key stored earlier is put back into the field, and Next starts enabled only in that
        // case.
        if (!StringUtils.isBlank(UserRegistrationInfo.getInstance().getProductKey())) {
            productKeyInput.setText(UserRegistrationInfo.getInstance().getProductKey());
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
        containerView.addView(contentView);
        return mView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBuy) {
            if (NetworkUtil.isConnected(getContext())) {
                String link = LicenseUrls.getBuyNowUrl();
                // A null buy URL gives an error toast instead of opening a page.
                if (link == null) {
                    ToastUtils.makeToast(getString(R.string.msg_error_unable_to_open_link), 0);
                } else {
                    IntruderHelper.openUrl(getActivity(), link, R.string.text_buy_now_header, R.string.ga_but_now, "Registration", true);
                }
            } else {
                // When offline, the no-network dialog is shown instead of the buy page.
                replaceFragment(DialogFactory.createNoNetworkDialog(), "");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (productKeyInput != null) {
            productKeyInput.requestFocus();

            // Scrolls to the bottom after focus is requested.
            findWritableExternalPath();
        }
        // Activation is marked pending as soon as the screen appears; only a successful result
        // with active details clears it in onPendingResume.
        UserRegistrationInfo.getInstance().setActivationPending(true);
    }

    @Override
    protected boolean canProceed() {
        // Trimmed here, while isNextInputValid checks the untrimmed length, so whitespace-only
        // input enables Next but reaches validateProductKey as an empty string.
        String productKeyLookup = productKeyInput.getText().toString().trim();
        try {
            // A CodedException shows its message under the field, scrolls it into view and blocks
            // the step.
            LicenseTasks.validateProductKey(productKeyLookup, 1);
        } catch (CodedException e) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(e.getMessage());
            findWritableExternalPath();

            return false;
        }
        errorView.setVisibility(View.GONE);
        UserRegistrationInfo.getInstance().setProductKey(productKeyLookup);
        AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(R.string.phone_ga_reg_product_key), null);
        // The online path returns false so the base does not advance; advancing happens later
        // through showNextScreen in onPendingResume.
        if (UserRegistrationInfo.getInstance().isOnlineValidationRequired()) {
            progressDialog = LicenseDialogs.createProgressDialog(-1, -1);
            progressDialog.setOnCancelListener(new BaseDialogFragment.CancelListener() {
                @Override
                public void onCancelled(BaseDialogFragment dialog) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            replaceFragment(progressDialog, "");
            validateTask = new LicenseTasks.ProductKeyRegistrationTask(this, TASK_TIMEOUT);
            validateTask.execute(productKeyLookup);
            return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the listener is detached; the task itself is not cancelled here.
        if (validateTask != null) validateTask.detachListener();
    }

    @Override
    protected boolean isNextInputValid() {
        String value = productKeyInput.getText().toString();
        // Emptying the field hides any stale error; any non-empty text makes Next valid.
        if (value.length() == 0) {
            errorView.setVisibility(View.GONE);
        }
        return value.length() > 0;
    }

    @Override
    public String getScreenName() {
        return "Registration:SetAVProductKey";
    }

    @Override
    protected void onPendingResume() {
        if (!isActivityUnavailable()) {
            if (progressDialog != null && !progressDialog.isAdded()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // Result handling is posted to the base class's handler instead of running inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs an enabled holder, a RegistrationDetails payload and a last error
                // of type 4 or 1; every other combination ends in a report or retry dialog.
                if (activationStatus.isEnabled()) {
                    if (activationStatus.getPayload() instanceof RegistrationDetails) {
                        RegistrationDetails serviceDetails = (RegistrationDetails) activationStatus.getPayload();
                        if (serviceDetails != null) {
                            RegistrationError regerr = LicenseBackend2.getInstance().getLastError();
                            if (regerr != null && (regerr.getType() == 4 || regerr.getType() == 1)) {
                                // A toast is shown only for type 1 with reason 0 and a non-null
                                // description.
                                if (regerr.getDescription() != null && regerr.getType() == 1 && regerr.getReason() == 0) {
                                    ToastUtils.makeToast(regerr.getDescription(), 1);
                                }
                                UserRegistrationInfo.getInstance().setUserName(serviceDetails.getName());
                                UserRegistrationInfo.getInstance().setVendor(serviceDetails.getVendor());
                                // Name, vendor and registration state 1 are stored before
                                // advancing in both cases; only the pending-activation flag
                                // depends on isActive.
                                UserRegistrationInfo.getInstance().setRegistrationState(1);

                                if (serviceDetails.isActive()) {
                                    showNextScreen();
                                    UserRegistrationInfo.getInstance().setActivationPending(false);
                                } else {
                                    showNextScreen();
                                    UserRegistrationInfo.getInstance().setActivationPending(true);
                                }
                            } else {
                                if (isAdded() && !isActivityUnavailable()) {
                                    LicenseDialogs.showReportFragment(getActivity(), -1, regerr.getDescription(), false);
                                }
                            }
                        } else if (isAdded() && !isActivityUnavailable()) {
                            RegistrationError regerr = LicenseBackend2.getInstance().getLastError();
                            if (regerr != null) {
                                LicenseDialogs.showReportFragment(getActivity(), -1, regerr.getDescription(), false);
                            } else {
                                LicenseDialogs.showReportFragment(getActivity(), R.string.phone_msg_lic_failed_validate_pk, null, false);
                            }
                        }
                    } else if (isAdded() && !isActivityUnavailable()) {
                        RegistrationError regerr = LicenseBackend2.getInstance().getLastError();
                        if (regerr != null) {
                            LicenseDialogs.showReportFragment(getActivity(), -1, regerr.getDescription(), false);
                        } else {
                            LicenseDialogs.showReportFragment(getActivity(), R.string.phone_msg_lic_failed_validate_pk, null, false);
                        }
                    }
                } else {
                    // A disabled holder means the task did not succeed: types 5 and 6 get a retry
                    // dialog, other errors a report, and no error at all the generic
                    // validation-failed message.
                    if (isAdded() && !isActivityUnavailable()) {
                        RegistrationError regerr = LicenseBackend2.getInstance().getLastError();
                        if (regerr != null) {
                            if (regerr.getType() != 5 && regerr.getType() != 6) {
                                LicenseDialogs.showReportFragment(getActivity(), -1, regerr.getDescription(), false);
                            } else {
                                BaseDialogFragment dialog = LicenseDialogs.createRetryShareDialog(regerr.getDescription(), new BaseDialogFragment.ButtonCallback() {
                                    @Override
                                    public boolean onPositive(DialogFragment dialog) {
                                        // Retrying re-runs canProceed, which revalidates the
                                        // current field text and starts a new task.
                                        canProceed();
                                        return true;
                                    }

                                    @Override
                                    public boolean onNegative(DialogFragment dialog) {
                                        // The negative button posts
                                        // requestStoragePermission(false) to a background looper
                                        // instead of calling it on the current thread.
                                        BackgroundHandler.createLooper().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                requestStoragePermission(false);
                                            }
                                        });
                                        return true;
                                    }
                                });
                                replaceFragment(dialog, "dlg");
                            }
                        } else {
                            LicenseDialogs.showReportFragment(getActivity(), R.string.phone_msg_lic_failed_validate_pk, null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStateChange(ValueHolder valueHolder) {
        // Stored before branching so that a deferred onPendingResume still sees this result.
        activationStatus = valueHolder;
        // While paused, only the base class's pendingResume flag is set so the result is handled
        // later; otherwise it is handled now.
        if (isPaused) {
            pendingResume = true;
        } else {
            onPendingResume();
        }
    }

    @Override
    public void onStateReset(ValueHolder valueHolder) {
    }

    // Scrolls the form down to its bottom
    void findWritableExternalPath() {
        productKeyScrollView.post(new Runnable() {
            @Override
            public void run() {
                productKeyScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
