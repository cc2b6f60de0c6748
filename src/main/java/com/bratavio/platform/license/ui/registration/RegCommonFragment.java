/*
 * Base for the registration wizard screens, where each screen is a fragment that shares one layout
 * with a title, a description and next, back, cancel and help controls. Screen order comes from
 * the ScreenFlow session: next asks it for the next screen's class name and swaps that fragment
 * into the container, and back asks it for the previous one, either popping the back stack or
 * finishing the activity. Subclasses decide when input is valid and when they may proceed, and
 * text changes turn the next button on or off. A long press on help offers to share logs, which
 * are copied to storage and sent through a support intent, and the result returns through
 * onActivityResult.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.ui.activities.ScrRegistrationHome;
import com.bratavio.platform.license.ui.dialogs.RegistrationHelper;
import com.bratavio.platform.license.ui.dialogs.ScreenFlow;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.DialogFactory;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;

import java.io.File;

/**
 * Subclasses supply isNextInputValid, which enables the next button as text changes, and
 * canProceed, which gates the move to the next screen.
 */
public abstract class RegCommonFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener {

    /**
     * Request codes matched in onActivityResult: a finishRequestCode result finishes the activity,
     * and a sendLogRequestCode result shows the next screen.
     */
    final protected int finishRequestCode = 2002;
    final protected int sendLogRequestCode = 2003;
    /**
     * Set true in onPause and false in onResume; nothing in this class reads it.
     */
    protected boolean isPaused = false;
    /**
     * When set true, the next onResume clears it and calls onPendingResume exactly once.
     */
    protected boolean pendingResume = false;
    protected Handler handler = new Handler();
    private TextView titleView;
    private TextView descriptionView;
    protected Button nextButton;
    private ScreenFlow regSession;
    private ImageView helpButton;
    private TextView backButton;
    private Button cancelButton;
    protected static final String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
    /**
     * Time of the last click that onClick accepted, used to drop a second click that comes less
     * than 500 ms later.
     */
    protected long lastClickTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        regSession = ScreenFlow.getInstance();
        DeviceSettings settings = ApplicationManager.
                getInstance().getDeviceSettings();

        // On Marshmallow or later, with permission checks enabled in the device settings, every
        // screen except RegHomeFragment needs READ_PHONE_STATE. Settings may be null, in which
        // case no check is made.
        if (DeviceInfo.isMarshmallowOrLater() && settings != null
                && settings.isPermissionCheckEnabled() && !(this instanceof
                RegHomeFragment)) {
            // If the permission is missing and the activity is not already finishing, the
            // permission state is cleared and the activity is closed. An unprotected device also
            // relaunches the registration home screen.
            if (!PermissionUtil.hasPermissions(phonePermissions) && !
                    getActivity().isFinishing()) {
                PermissionUtil.clearState();
                if (!settings.isProtected()) {
                    getActivity().finish();
                    launchRegistrationHome();
                } else {
                    getActivity().finish();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        // Every subclass inflates the same layout. The views are cached here, so the setters below
        // must not be called before onCreateView has run.
        View view = inflater.inflate(
                LicenseResources.Layouts.frg_reg_al_common,
                container, false);
        titleView = (TextView) view.findViewById(IdResources.tv_title);
        descriptionView = (TextView) view.findViewById(IdResources.tv_title_desc);
        backButton = (TextView) view.findViewById(IdResources.btnBack);
        backButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(IdResources.btn_next);
        helpButton = (ImageView) view.findViewById(IdResources.btn_help);
        helpButton.setOnLongClickListener(this);
        helpButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The next button also receives editor actions, so Done or Enter is handled by
        // onEditorAction.
        nextButton.setOnEditorActionListener(this);
        cancelButton = (Button) view.findViewById(IdResources.btn_cancel);
        cancelButton.setOnClickListener(this);
        return view;
    }

    private void launchRegistrationHome() {
        // SINGLE_TOP reuses the home activity if it is already on top instead of stacking a second
        // copy.
        final Intent intent = new Intent(ApplicationManager.getAppContext(), ScrRegistrationHome.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);

    }

    public void setCancelVisible(boolean visible) {
        if (visible)
            cancelButton.setVisibility(View.VISIBLE);
        else
            cancelButton.setVisibility(View.GONE);
    }

    /**
     * ActivationFragment ignores back entirely. Otherwise one previousScreen result decides the
     * outcome: null, empty, or the pre-check, FDN check or Play Store activation screens finish
     * the activity, and any other screen pops one back stack entry.
     */
    public void goBack() {
        if (!(this instanceof ActivationFragment)) {
            String previousActivity = null;
            if (regSession != null) {
                previousActivity = regSession.previousScreen();
            }
            if (previousActivity == null) {
                getActivity().finish();
            } else if (previousActivity.length() == 0
                    || previousActivity.contains(RegistrationPreCheckActivity.class.getName())
                    || previousActivity.contains(FdnCheckFragment.class.getName())
                    || previousActivity.contains(PlayStoreActivationFragment.class.getName())) {
                getActivity().finish();
            } else {
                if(getActivity().getSupportFragmentManager()
                        != null)
                    getActivity().getSupportFragmentManager()
                            .popBackStack();
                else{
                    // Falls back to the base fragment's back handling when no fragment manager is
                    // available.
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Calls previousScreen twice and pops two back stack entries, so it goes back two screens.
     * Only the value from the second call is tested against the finish cases.
     */
    public void navigateBackFully() {
        String previousActivity = null;
        if (regSession != null) {
            previousActivity = regSession.previousScreen();
            previousActivity = regSession.previousScreen();
        }
        if (previousActivity == null) {
            getActivity().finish();
        } else if (previousActivity.length() == 0
                || previousActivity.contains(RegistrationPreCheckActivity.class.getName())
                || previousActivity.contains(FdnCheckFragment.class.getName())
                || previousActivity.contains(PlayStoreActivationFragment.class.getName())) {
            getActivity().finish();
        } else {
            if (getActivity().getSupportFragmentManager() != null) {
                getActivity().getSupportFragmentManager()
                        .popBackStack();
                getActivity().getSupportFragmentManager()
                        .popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * A value of -1 hides the title. Any other id sets the text but does not make a hidden title
     * visible again, unlike setDescriptionRes.
     */
    public void setTitleRes(int descResId) {
        if (descResId == -1)
            titleView.setVisibility(View.GONE);
        else
            titleView.setText(getString(descResId));
    }

    /**
     * A value of -1 hides the description; any other id shows it with that string.
     */
    public void setDescriptionRes(int descResId) {
        if (descResId == -1)
            descriptionView.setVisibility(View.GONE);
        else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(getString(descResId));
        }
    }

    /**
     * Null, empty or blank text (as judged by StringUtils.isBlank) hides the description instead
     * of showing an empty line.
     */
    public void setDescription(String desc) {
        if (StringUtils.isBlank(desc)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(desc);
        }
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setNextVisible(boolean visible) {
        if (visible)
            nextButton.setVisibility(View.VISIBLE);
        else
            nextButton.setVisibility(View.GONE);
    }

    public void setHelpVisible(boolean visible) {
        if (visible)
            helpButton.setVisibility(View.VISIBLE);
        else
            helpButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (pendingResume) {
            pendingResume = false;
            onPendingResume();
        }
    }

    /**
     * Hook for subclasses, run from onResume when pendingResume was set; it does nothing by
     * default.
     */
    protected void onPendingResume() {
    }

    public void showDialogFragment(DialogFragment fragment, String tag) {
        FragmentHelper.showFragment(getActivity(), fragment, tag);
    }

    public void setNextButtonText(int resId) {
        nextButton.setText(getString(resId));
    }

    /**
     * Called on each text change to enable or disable the next button.
     */
    protected abstract boolean isNextInputValid();

    /**
     * Uses INVISIBLE rather than GONE, so the back control keeps its space in the layout, unlike
     * the other visibility setters.
     */
    public void setBackVisible(boolean visible) {
        if (visible)
            backButton.setVisibility(View.VISIBLE);
        else
            backButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Example: a click at 1000 ms is accepted, and one at 1300 ms is dropped because 300 <
        // 500. A dropped click does not update lastClickTime, so a click at 1501 ms passes.
        long now = System.currentTimeMillis();
        //prevent double click
        if (now - lastClickTime < 500){
            return;
        }
        lastClickTime = now;

        if (v.getId() == IdResources.btn_next) {
            // Detaches the next listener so repeated taps do nothing while the move is handled. It
            // is reattached only when canProceed fails. After a successful move the fragment is
            // replaced, and its view is rebuilt with fresh listeners if it returns from the back
            // stack.
            nextButton.setOnClickListener(null);
            hideKeyboard(v);

            if(canProceed()){
                // On Marshmallow or later the license agreement screen branches. With the feature
                // off, it jumps to RegHomeFragment without a back stack entry and skips the normal
                // flow. With the feature on, it records an analytics event and continues.
                if (this instanceof LicenseAgreementFragment && DeviceInfo.isMarshmallowOrLater() ){
                    if(!RegistrationHelper.isFeatureEnabled()){
                        openFirstRegScreen();
                        return;
                    }else{
                        AnalyticsTracker.getInstance().sendEvent("Permissions",
                                "Functionality", ResourceHelper.getStringResource(StringResources.analytic_permission_before_act_all_allowed_setting),null);
                    }
                }
                showNextScreen();

            }else{
                nextButton.setOnClickListener(this);
            }

            return;

        } else if (v.getId() == IdResources.btn_cancel) {
            // Cancel closes the whole registration activity, not just this screen.
            getActivity().finish();
            return;
        } else if (v.getId() == IdResources.btnBack) {
            hideKeyboard(v);
            // The product key screen steps back two screens; all other screens step back one.
            if (this instanceof EnterProductKeyFragment)
                navigateBackFully();
            else
                goBack();
        } else if (v.getId() == IdResources.btn_help) {
            // Opens online help only when a network is connected; otherwise a no-network dialog is
            // shown. A null URL string shows an error toast instead.
            if (NetworkUtil.isConnected(getContext())) {
                String url = getString(StringResources.phone_url_online_help_reg);
                if (url == null) {
                    ToastUtils.makeToast(
                            getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
                } else {
                    IntruderHelper.openUrl(getActivity(), url,
                            StringResources.text_help_header,
                            StringResources.ga_user_help,
                            "Registration", true);
                }
            } else {
                this.showDialogFragment(DialogFactory.createNoNetworkDialog(), "");
            }
        }
    }

    /**
     * Checked when next is pressed; if false, the screen stays and the next button is made
     * clickable again.
     */
    protected abstract boolean canProceed();

    protected boolean isPermissionGranted(String permission) {
        return PermissionUtil.hasPermissions(new String[]{permission});
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the Done action or on an Enter key-down. Next is clicked only if it is visible
        // and enabled, but the event is consumed either way, so Enter never reaches other
        // handlers.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
            // performClick goes through onClick, so the 500 ms double-click guard and canProceed
            // still apply.
            if (nextButton != null && nextButton.getVisibility() == View.VISIBLE && nextButton.isEnabled()) {
                hideKeyboard(nextButton);
                nextButton.performClick();
            }
            return true;

        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text can change while the fragment is detached; this guard keeps isNextInputValid and
        // the button from being used then.
        if (isAdded() && !isDetached()) {

            if (isNextInputValid()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);

            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The session returns the class name of the next screen. Null means the flow is over and the
     * activity finishes. Otherwise the fragment is created by name and added with a back stack
     * entry so back can return here.
     */
    protected void showNextScreen() {
        String nextScreen = regSession.nextScreen();
        if (LogHelper.enabled)
            LogHelper.logMessage("REGISTRATION", 1, "Reg showNextScreen: " + nextScreen);
        if (nextScreen == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            addFragment(Fragment.instantiate(getActivity(), nextScreen), null);
        }
    }

    /**
     * Replaces without a back stack entry, so back does not return to the screen that opened it.
     */
    protected void openFirstRegScreen(){
        RegHomeFragment fragment = new RegHomeFragment();
        this.replaceFragment(fragment, null);
    }

    /**
     * Advances the session twice and shows the fragment from the second result, skipping one
     * screen. A null second result finishes the activity.
     */
    protected void openNextScreen() {
        regSession.nextScreen();
        final String nextScreen = regSession.nextScreen();
        if (nextScreen == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            addFragment(Fragment.instantiate(getActivity(), nextScreen), null);
        }
    }

    /**
     * Swaps the fragment into the registration container and records the change on the back stack.
     * Args may be null, and commit applies the change asynchronously.
     */
    protected final void addFragment(Fragment fragment,
                                     Bundle args) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        fragment.setArguments(args);
        transaction.replace(IdResources.frg_reg, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Same swap as addFragment but without a back stack entry, so back skips this change.
     */
    protected final void replaceFragment(Fragment fragment,
                                     Bundle args) {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        fragment.setArguments(args);
        transaction.replace(IdResources.frg_reg, fragment);
        transaction.commit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code matters here; the result code and returned data are ignored, so a
        // cancelled share still moves on or finishes.
        if (requestCode == finishRequestCode)
            getActivity().finish();
        else if (requestCode == sendLogRequestCode)
            showNextScreen();

    }

    private static final String[] storagePermissions =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Continues to choose storage, with finish-on-failure set, only when write permission is
     * already granted. When it is missing, the method does nothing.
     */
    protected void requestStoragePermission(boolean isNext) {
        if (PermissionUtil.hasPermissions(storagePermissions)) {
            chooseLogStorage(isNext, true);
        }
    }

    /**
     * Failure paths (low space or no storage) show a toast. They then show the next screen if
     * isNext is set, otherwise finish if isfinish is set; isNext takes priority. On success, the
     * logs are copied and handed to sendLogs with the same flags.
     */
    protected void chooseLogStorage(boolean isNext, boolean isfinish) {
        if (StorageUtils.isExternalMounted()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("LOGGER", 1, "Media Available");
            }
            // findWritableExternalPath may return null, which is harmless because
            // isMemoryInsufficient ignores the path.
            if (isMemoryInsufficient(findWritableExternalPath())) {
                ToastUtils.makeToast(ResourceHelper.getStringResource(
                        LicenseResources.StringResources.phone_msg_al_share_insufficient_space),
                        Toast.LENGTH_LONG);
                if (isNext)
                    showNextScreen();
                else if (isfinish)
                    getActivity().finish();
                return;
            }

            LogManager.getInstance().copyLogFiles();
            sendLogs(isNext, isfinish);

        } else if ((Environment.getExternalStorageDirectory() != null)
                && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (isMemoryInsufficient(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                ToastUtils.makeToast(ResourceHelper.getStringResource(
                        LicenseResources.StringResources.phone_msg_al_share_insufficient_space),
                        Toast.LENGTH_LONG);
                if (isNext)
                    showNextScreen();
                else if (isfinish)
                    getActivity().finish();
                return;
            }
            if (LogHelper.enabled)
                LogHelper.logMessage("LOGGER", 1,
                        "External storage Available " + Environment.getExternalStorageDirectory().getAbsolutePath());

            LogManager.getInstance().copyLogFiles();
            sendLogs(isNext, isfinish);
        } else {
            // With neither kind of storage available, nothing is copied or sent.
            ToastUtils.makeToast(ResourceHelper.getStringResource(
                    LicenseResources.StringResources.phone_msg_no_sdcard_present),
                    Toast.LENGTH_LONG);
            if (isNext)
                showNextScreen();
            else if (isfinish)
                getActivity().finish();
        }

    }

    /**
     * Returns the first filtered storage directory that is a readable and writable directory and
     * is not /mnt/obb, /mnt/asec or a dot-named entry. Returns null if none qualifies.
     */
    private static String findWritableExternalPath() {
        for(String path: StorageUtils.getFilteredStorageDirs()){
            File file = new File(path);
            if(LogHelper.enabled){
                LogHelper.logMessage("LOGGER", 1,"external path : "+path);
            }
            if(  file.isDirectory() && file.canRead() && file.canWrite() &&
                    !(file.getPath().equals("/mnt/obb") || file.getPath().equals("/mnt/asec") || file.getName().startsWith("."))){
                return path;
            }
        }
        return null;
    }

    // The path is not consulted; only the available data space is checked.
    private static boolean isMemoryInsufficient(String drivePath){
        // The threshold is 40000 bytes and the comparison is strict. For example, 39999 available
        // bytes is insufficient, while exactly 40000 is enough.
        boolean insufficient = false;
        long availableSpace = StorageUtils.getDataAvailableBytes();
        long requiredSpace = 40000L;

        if(requiredSpace > availableSpace){
            if(LogHelper.enabled){
                LogHelper.logMessage("AT", 3, "memory insufficient");
            }
            insufficient = true;
        }
        return insufficient;
    }

    /**
     * A null intent shows a no-attachment toast and takes the same next/finish fallback as
     * chooseLogStorage. Any exception is logged only, with no fallback navigation.
     */
    private void sendLogs(boolean isNext, boolean isfinish) {

        try{
            LogManager logInstance = LogManager.getInstance();
            String title=getString(StringResources.msg_support_send_log);

            Intent SendLogIntent=logInstance.createSupportIntent(title);

            if(SendLogIntent!=null){
                // isNext waits for a result that leads to the next screen. Neither flag set starts
                // the intent with no follow-up. isfinish alone waits for a result that finishes
                // the activity.
                if (isNext) {
                    startActivityForResult(SendLogIntent, sendLogRequestCode);
                } else if (!isfinish) {
                    startActivity(SendLogIntent);
                } else {
                    startActivityForResult(SendLogIntent, finishRequestCode);
                }
            }else{
                ToastUtils.makeToast(getString(StringResources.phone_msg_send_log_no_attachment),Toast.LENGTH_LONG);
                if(isNext){
                    showNextScreen();
                }else if(isfinish){
                    getActivity().finish();
                }
            }
        }catch(Exception ex){
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("LOGGER", 5, "ScrSupportHome sendEmail()", ex);
            }
            Thread.currentThread().getStackTrace();
        }
    }

    /**
     * A long press on help opens the share-logs dialog and consumes the event; other views are not
     * handled.
     */
    @Override
    public boolean onLongClick(View v) {

        if(v.getId() == IdResources.btn_help){
            showShareLogsDialog();
            return true;

        }
        else return false;
    }


    /**
     * Skipped when the fragment is detached, not resumed, or the activity is finishing, so no
     * dialog is attached to a screen that is going away.
     */
    private void showShareLogsDialog() {
        FragmentActivity activity =getActivity();

        if (activity != null) {
            if (isResumed() && !getActivity().isFinishing()) {
                BaseDialogFragment dialog = new BaseDialogFragment();
                dialog.setTitle(StringResources.app_name);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDescription(StringResources.msg_tap_to_share_logs);
                // Both flags are false, so cancelling or failing to share leaves the user on the
                // current screen.
                ShareLogsDialogListener listener
                        = new ShareLogsDialogListener(false, false);
                dialog.setPositiveButton(activity.getString(
                        StringResources.text_share_logs), listener);
                dialog.setNegativeButton(activity.getString(
                        StringResources.btn_cancel), listener);
                FragmentHelper.showFragment(activity, dialog, "repDialog");
            }
        }
    }

    /**
     * Holds what to do when sharing cannot go ahead or is cancelled: show the next screen, finish,
     * or stay. The field defaults are always overwritten by the constructor.
     */
    protected class ShareLogsDialogListener implements BaseDialogFragment.ButtonCallback{

        private boolean showNextOnFail = false;
        private boolean finishOnFail = true;

        ShareLogsDialogListener(boolean showNext, boolean finish){
            showNextOnFail = showNext;
            finishOnFail = finish;
        }

        @Override
        public boolean onPositive(DialogFragment dialog) {
            // Runs the storage choice and copying on a looper from BackgroundHandler rather than
            // in the dialog callback.
            BackgroundHandler.createLooper().post(new Runnable() {
                @Override
                public void run() {
                    chooseLogStorage(showNextOnFail, finishOnFail);
                }
            });
            return true;
        }

        @Override
        public boolean onNegative(DialogFragment dialog) {
                // Cancel follows the same order as the failure path: the next screen takes
                // priority over finishing.
                if (showNextOnFail) {
                    showNextScreen();
                } else if (finishOnFail) {
                    getActivity().finish();
                }
            return true;
        }
    }
}
