/*
 * Shows a dialog that lets the user turn Wi-Fi or mobile data on and then continue once a network
 * connection exists. initialize stores the mode, shows the dialog and posts bindViews, which looks
 * up the views and sets each checkbox from the current radio state. Toggling a checkbox writes the
 * new state to the radio and posts statusUpdater on the main-thread handler after a delay.
 * statusUpdater enables the submit button only when a connection is found. Submit, cancel and the
 * Wi-Fi link can each open a follow-up overlay, chosen by mode, and close this one through
 * attachWindow.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil.MobileDataUtil;
import com.bratavio.lib.device.SystemUtil.WifiUtil;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntiTheftStrings.Ids;
import com.bratavio.platform.antitheft.AntiTheftStrings.Layouts;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.antitheft.AntiTheftStrings.Styles;
import com.bratavio.platform.dialogs.ContentDialog;
import com.bratavio.platform.utils.ToastUtils;

class InternetNotAvailableOverlay extends ContentDialog implements View.OnClickListener {
    private CheckBox mobileDataCheckBox;
    private Button cancelButton;
    private ForgotPasswordDialog confirmOverlay;
    /**
     * On submit, 1 opens GmailAuthOverlay and 2 opens ForgotPasswordDialog; any other value opens
     * nothing, but the dialog still closes. The Wi-Fi link also passes it on to
     * ConfigureWifiOverlay.
     */
    private int mode;
    private RelativeLayout mobileDataLayout;
    private Button submitButton;
    private CheckBox wifiCheckBox;
    private TextView wifiLink;
    private ConfigureWifiOverlay wifiOverlay;
    private GmailAuthOverlay pendingSetupOverlay;
    /**
     * Delay used for each checkbox toggle, so the connectivity check runs 6000 ms (6 s) after the
     * radio change is requested.
     */
    private long retryDelayMillis = 6000L;
    private TextView statusText;
    // Refreshes the status text and enables the submit button once a network is available.
    private Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            boolean networkAvailable = NetworkUtil.isConnected(ApplicationManager.getAppContext());
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1, "DlgFrgInternetNotAvailOverlay: isAnyNetworkAvail : " + networkAvailable);
            }
            // The early return keeps the not-connected branch from overwriting the text, so submit
            // stays enabled only while this check finds a connection.
            if (networkAvailable) {
                InternetNotAvailableOverlay.this.statusText.setText(InternetNotAvailableOverlay.this.getString(AntiTheftStrings.Messages.at_wifi_connected));
                InternetNotAvailableOverlay.this.submitButton.setEnabled(true);
                return;
            }
            InternetNotAvailableOverlay.this.statusText.setText(InternetNotAvailableOverlay.this.getString(AntiTheftStrings.Messages.at_wifi_not_connected));
            InternetNotAvailableOverlay.this.submitButton.setEnabled(false);
        }
    };

    /**
     * Bound to the main looper so statusUpdater touches views on the UI thread; cancelStatusUpdate
     * removes callbacks only from this same handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public InternetNotAvailableOverlay() {
        // The dialog is built on the application context rather than an activity context.
        super(ApplicationManager.getAppContext());
    }

    /**
     * Views are looked up only when the posted bindViews runs, so fields such as submitButton and
     * statusText stay null until then.
     */
    public void initialize(int mode) {
        this.mode = mode;
        setTheme(Styles.QhTheme_Dialog);
        setContentLayout(Layouts.dlg_frg_internet_not_available_overlay);
        show();
        postOnUi(new Runnable() {
            @Override
            public void run() {
                InternetNotAvailableOverlay.this.bindViews();
            }
        });
    }

    private void bindViews() {
        setDialogTitle(getString(Messages.at_title_configure_internet_dlg));
        this.cancelButton = (Button) findView(Ids.btnCancelPw);
        this.cancelButton.setOnClickListener(this);
        this.submitButton = (Button) findView(Ids.btnSubmit);
        // Submit starts disabled; only statusUpdater turns it on after a successful connectivity
        // check.
        this.submitButton.setEnabled(false);
        this.submitButton.setOnClickListener(this);
        this.submitButton.setText(getString(Messages.btn_next));
        this.mobileDataCheckBox = (CheckBox) findView(Ids.cbMobileData);
        this.wifiCheckBox = (CheckBox) findView(Ids.cbWifi);
        try {
            this.mobileDataCheckBox.setChecked(MobileDataUtil.isMobileDataEnabled(ApplicationManager.getAppContext()));
        } catch (SecurityException e) {
            // If reading the mobile data state throws, the box shows unchecked rather than leaving
            // the dialog half bound.
            this.mobileDataCheckBox.setChecked(false);
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AT", 3, "DlgFrgInternetNotAvailOverlay : security exc1 ", e);
            }
        }
        this.wifiCheckBox.setChecked(WifiUtil.isWifiEnabled(ApplicationManager.getAppContext()));
        this.mobileDataLayout = (RelativeLayout) findView(Ids.rlMobileData);
        this.mobileDataCheckBox.setOnClickListener(this);
        this.wifiCheckBox.setOnClickListener(this);
        // Stays false if the lookup throws, which hides the mobile data row below.
        boolean hasImsi = false;
        try {
            hasImsi = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
        } catch (SecurityException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AT", 3, "DlgFrgInternetNotAvailOverlay : security exc ", e);
            }
        }
        // The mobile data row is GONE on Lollipop or later or when no IMSI was read. It is
        // VISIBLE otherwise.
        if (DeviceInfo.isLollipopOrLater() || !hasImsi) {
            this.mobileDataLayout.setVisibility(View.GONE);
        } else {
            this.mobileDataLayout.setVisibility(View.VISIBLE);
        }
        this.wifiLink = (TextView) findView(Ids.tvWifi);
        this.wifiLink.setOnClickListener(this);
        this.statusText = (TextView) findView(Ids.tvStatus);
    }

    private void saveMobileDataState() {
        // A CheckBox has already toggled itself before onClick fires, so isChecked is the state
        // the user just chose.
        MobileDataUtil.setMobileDataEnabled(ApplicationManager.getAppContext(), this.mobileDataCheckBox.isChecked());
    }

    private void saveWifiState() {
        WifiUtil.setWifiEnabled(ApplicationManager.getAppContext(), this.wifiCheckBox.isChecked());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == Ids.cbMobileData) {
            saveMobileDataState();
            // Each toggle posts another run of statusUpdater; earlier pending runs are not removed
            // here.
            scheduleStatusUpdate(this.retryDelayMillis);
        } else if (viewId == Ids.cbWifi) {
            saveWifiState();
            scheduleStatusUpdate(this.retryDelayMillis);
        } else if (viewId == Ids.tvWifi) {
            // Three cases: with Wi-Fi off or a connection already present, a banner is shown and
            // the dialog stays open; otherwise ConfigureWifiOverlay opens with the same mode and
            // this dialog closes.
            if (!WifiUtil.isWifiEnabled(ApplicationManager.getAppContext())) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "DlgFrgInternetNotAvailOverlay :Wifi is OFF");
                }
                ToastUtils.showBanner(getString(Messages.at_configure_wifi_off_info_toast), 0);
            } else if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3, "DlgFrgInternetNotAvailOverlay:network Available..");
                }
                ToastUtils.showBanner(getString(Messages.at_configure_wifi_on_info_toast), 0);
            } else {
                this.wifiOverlay = new ConfigureWifiOverlay();
                this.wifiOverlay.initDialog(this.mode);
                attachWindow();
            }
        } else if (viewId == Ids.btnSubmit) {
            // The follow-up overlay is created before attachWindow closes this one, and
            // detachWindow later reaches it through these fields.
            if (this.mode == 1) {
                this.pendingSetupOverlay = new GmailAuthOverlay();
                this.pendingSetupOverlay.attachWindow();
            } else if (this.mode == 2) {
                this.confirmOverlay = new ForgotPasswordDialog();
                this.confirmOverlay.setup(2);
            }
            attachWindow();
        } else if (viewId == Ids.btnCancelPw) {
            attachWindow();
        }
    }

    /**
     * Shows an interim message at once, "disconnecting" when a connection exists now and
     * "connecting" when none does, then statusUpdater replaces it after the delay.
     */
    public void scheduleStatusUpdate(long delay) {
        if (this.statusText == null) {
            // Looks the view up here in case bindViews has not run yet and statusText is still
            // null.
            this.statusText = (TextView) findView(Ids.tvStatus);
        }
        if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
            this.statusText.setText(getString(Messages.at_wifi_disconnecting));
        } else {
            this.statusText.setText(getString(Messages.at_wifi_connecting));
        }
        this.uiHandler.postDelayed(this.statusUpdater, delay);
    }

    /** Drops a status update that has not run yet. */
    public void cancelStatusUpdate() {
        this.uiHandler.removeCallbacks(this.statusUpdater);
    }

    /**
     * This drops any pending status update and dismisses this dialog, so every branch that calls
     * it closes this overlay.
     */
    public void attachWindow() {
        cancelStatusUpdate();
        dismiss();
    }

    // Closes any overlay opened from this one, then this overlay if it is still attached.
    public void detachWindow() {
        // The setup overlay is closed through its detachWindow, while the other two follow-up
        // overlays use attachWindow; any of these fields may still be null if that overlay was
        // never opened.
        if (this.pendingSetupOverlay != null) {
            this.pendingSetupOverlay.detachWindow();
        }
        if (this.confirmOverlay != null) {
            this.confirmOverlay.attachWindow();
        }
        if (this.wifiOverlay != null) {
            this.wifiOverlay.attachWindow();
        }
        // Closes (dropping any pending status update) only while attached, so a call after the
        // dialog has already closed does not dismiss it again.
        if (isAttached()) {
            attachWindow();
        }
    }
}
