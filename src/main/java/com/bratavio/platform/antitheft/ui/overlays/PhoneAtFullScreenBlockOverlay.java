/*
 * Shows a full-screen overlay while the phone is blocked, listing whitelisted contact numbers plus
 * an SOS row, the block message and reason, and unlock controls. onWindowCreate registers for app
 * events, builds the contact rows before the views that display them, and then either starts a
 * one-second countdown (the countdown mode, entered when AntitheftController.isDeviceBlocked() is
 * true) or sets the plain block state, and finally starts fingerprint unlock where available.
 * onEvent reacts to push OTPs, screen on and off, UI-update results and the incoming-call path,
 * which can take the overlay down for a call. Placing a call brings ScrAtFullScreenBlock to the
 * front and schedules a follow-up that either reopens the emergency dialer or asks PausedWatcher
 * to recheck the foreground app; PausedWatcher hides the overlay while an allowed package is in
 * front and shows it otherwise. The static blockScreenShown flag together with
 * AntitheftSettings.isAllowedToUnlock gates all three click handlers.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.notifier.ScreenStateMonitor;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.CameraCapture;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.ui.activities.ScrAtFullScreenBlock;
import com.bratavio.platform.antitheft.ui.receivers.AntitheftCardEventReceiver;
import com.bratavio.platform.holders.ImageHolder;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.ui.ActivityResult;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.utils.ActivityWatcher;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.fingerprint.FingerprintHelper;
import com.bratavio.sdk.fingerprint.FingerprintHelper.FingerprintCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PhoneAtFullScreenBlockOverlay extends OverlayWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener, EventListener,
        FingerprintCallback, Runnable {
    /**
     * Static, so its value is shared by every instance and survives one overlay being destroyed.
     * The click handlers go on only when it is false or unlocking is allowed; it is false during
     * the countdown and becomes true once the countdown ends or when the plain block state is set.
     */
    private static boolean blockScreenShown = false;
    private AntitheftCardEventReceiver cardEventReceiver;
    private Button unlockButton;
    /**
     * Rebuilt on every setupViews call, and the old watcher is stopped first, so at most one
     * watcher thread belongs to this overlay at a time.
     */
    private PausedWatcher pausedWatcher;
    private Button exitButton;
    /**
     * Bound to the looper of the thread that runs onWindowCreate; it drives run() once per second
     * during the countdown.
     */
    private Handler tickHandler;
    private Handler fingerprintHandler;
    /**
     * Restarts fingerprint scanning when it runs. It is created lazily in onResult and reused, and
     * it is cancelled on screen off and in releaseFingerprint.
     */
    private Runnable fingerprintPauseTask;
    /**
     * Hides the fingerprint icon 1.5 seconds after an authentication error; created and reused in
     * the same way as fingerprintPauseTask.
     */
    private Runnable fingerprintRetryTask;
    private TextView countdownText;
    private List<ContactItem> contactItems;
    private ContactAdapter contactAdapter;
    private EnterPasswordOverlay unlockOverlay;
    /**
     * Remaining countdown time in milliseconds. run() subtracts 1000 per tick, and
     * updateCountdownText shows it as whole seconds.
     */
    private int countdownMillis;
    /**
     * Wait before scanning restarts after a fingerprint error, in milliseconds: 32 seconds.
     */
    private final int fingerprintDelayMillis = 32000;
    private FingerprintHelper fingerprintManager;
    private ImageView fingerprintIcon;
    private TextView fingerprintStatus;
    /**
     * Extra text appended to the block message. It stays empty until a push event with value 1
     * finds a stored OTP.
     */
    private String pushOtp = "";
    /**
     * Records whether handleDialerForeground passed the device password to SettingsUtil.hasSetting
     * because no PIN lock was active; the task run ten seconds later reads it.
     */
    private boolean adminEnabledByUs =false;
    /**
     * Set to true by callContact and false by callEmergencyNumber. handleDialerForeground reads it
     * to choose between reopening the dialer and waiting for an allowed app.
     */
    private boolean sosCallPending = false;

    public PhoneAtFullScreenBlockOverlay() {
        super(ApplicationManager.getAppContext(), true);
    }

    @Override
    protected void onWindowCreate(final Bundle savedInstanceState) {
        super.onWindowCreate(savedInstanceState);
        setContentLayout(R.layout.frg_blocked_screen);
        // A no-argument Handler needs a looper on the current thread, so onWindowCreate must run
        // on a looper thread such as the UI thread.
        tickHandler = new Handler();

        // Seeds the countdown. In countdown mode setupViews assigns the same timeout again just
        // below.
        countdownMillis = AntitheftController.getCommandTimeoutMillis();

        // Removed in onWindowDestroy with the same event id, listener and value; the arguments
        // must match for the removal to apply.
        ApplicationManager.getInstance().addListener(
                32, this,
                                        1000);

        // setupViews hands contactItems to a new ContactAdapter, so the rows must be built before
        // the views are set up.
        loadData();
        setupViews();

        ApplicationManager.getInstance().addListener(
                35, this,
                            1000);

        // Must follow setupViews: in countdown mode updateCountdownText writes to countdownText,
        // which setupViews looks up.
        initBlockState();
        // Must follow setupViews, which assigns fingerprintIcon, fingerprintStatus and
        // fingerprintHandler; startFingerprintAuth uses all three.
        initFingerprint();
        ApplicationManager.getInstance().addListener(
                10,
                 this, 0);
    }

    /**
     * Rebuilds contactItems from scratch, so a refresh never keeps stale rows. The SOS row is
     * always appended last.
     */
    private void loadData() {
        if(LogHelper.enabled){ LogHelper .logMessage( "AT", 3, "PhoneAtFullScreenBlockOverlay : LoadData");
        }

        // Each phone number of each whitelisted contact becomes its own row. A contact with two
        // numbers yields two rows that share one masked label.
        List<IContact> contacts = new ContactWhitelist().getContacts();
        contactItems = new ArrayList<PhoneAtFullScreenBlockOverlay.ContactItem>();

        for (IContact contact : contacts) {
            // The row label is derived from the contact's lookup key, not from a name, and is
            // masked once for all numbers of that contact.
            String maskedName = maskNumber(contact.getLookupKey());

            for (IPhoneNumber number : contact.getPhoneNumbers()) {
                contactItems.add(new ContactItem(number.getNumber(), maskedName));
            }
        }

        // The SOS row stores the localized SOS label in its number field and has a blank display
        // name. The click handlers recognise this row by comparing the number text with that
        // label.
        contactItems.add(new ContactItem(
                getString(R.string.phone_lbl_blocked_screen_sos_entry), ""));
    }

    /**
     * Keeps the first two characters and replaces each remaining one with "x". For example,
     * "ab1234" becomes "abxxxx" and "ab" stays "ab". A single character is returned unchanged, and
     * blank input gives "".
     */
    private String maskNumber(String phoneNumber) {
        String maskedName;
        if(!StringUtils.isBlank(phoneNumber)) {
            if(phoneNumber.length()>1) {
                StringBuilder builder = new StringBuilder();
                builder.append(phoneNumber.substring(0, 2));

                for (int i=0; i < phoneNumber.length()-2; i++) {
                    builder.append("x");
                }

                maskedName = builder.toString();
            } else {
                maskedName = phoneNumber;
            }
        } else {
            maskedName = "";
        }
        return maskedName;
    }

    /**
     * result starts at 3 and is returned unchanged for events this overlay does not handle. It
     * becomes 1 when a push OTP is shown and 2 when the UI is refreshed or the call path acts;
     * what these values mean to the caller is decided by the event dispatcher.
     */
    @Override
    public int onEvent(final int eventId, final Object object) {
        int result = 3;
        switch (eventId) {

        // Breaks out of the switch into the incoming-call handling below.
        case 3:
            break;
        // A String payload returns 3 with no action. An Integer 1 shows a stored OTP. Any other
        // Integer, a null payload, or any other type (through the caught cast failure) falls
        // through to the call handling after the switch.
        case 37:
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : INCOMING_PUSH "
                                + object);
            }
            if (!(object instanceof String)) {
                try {
                    if (1 == ((Integer) object).intValue()) {
                        String otp = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                                "Mobsec",
                                "PREF_PUSH_OTP",
                                null);
                        // The OTP is written into the message and then cleared from storage, so it
                        // is shown once. A later push finds nothing and leaves the message
                        // unchanged.
                        if (!StringUtils.isBlank(otp)) {
                            pushOtp = String.format(
                                    ResourceHelper.getStringResource(R.string.phone_lbl_push_otp_rdm), otp);
                            refresh(true);
                            EncryptedPrefs.putString(ApplicationManager.getAppContext(),
                                    "Mobsec",
                                    "PREF_PUSH_OTP",
                                    null);
                            result = 1;
                        }
                        // Returns whether or not an OTP was stored, so a value of 1 never reaches
                        // the call handling.
                        return result;
                    }
                    // any other push value goes on to the incoming call handling below
                    break;
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 3,
                                "PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING");
                    }
                    break;
                }
            }
            return result;
        // Screen on: shows the fingerprint icon on the UI thread and restarts scanning 1.5 seconds
        // later through fingerprintPauseTask. Both tasks are cancelled first, so a pending
        // 32-second restart or icon hide does not also run.
        case 42:
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : SCREEN_ON");
            }
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    if (fingerprintIcon != null) {
                        fingerprintIcon.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (fingerprintHandler != null) {
                fingerprintHandler.removeCallbacks(fingerprintRetryTask);
                fingerprintHandler.removeCallbacks(fingerprintPauseTask);

                fingerprintHandler.postDelayed(fingerprintPauseTask, 1500);
            }
            return result;
        // Screen off: cancels the pending icon hide and scanning restart, so nothing restarts
        // scanning while the screen is dark; the screen-on case schedules it again.
        case 43:
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : SCREEN_OFF");
            }
            if(fingerprintHandler != null) {
                fingerprintHandler.removeCallbacks(fingerprintRetryTask);
                fingerprintHandler.removeCallbacks(fingerprintPauseTask);
            }
            return result;
        // Despite the variable name, the value tested is the result code. For 10 or 11, the rows
        // are reloaded, the views are rebuilt, and 2 is returned.
        case 56:
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT",
                        3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : UPDATE_UI");
            }
            if (object != null && object instanceof ActivityResult) {
                ActivityResult updateUIResult = ((ActivityResult) object);

                int requestCode = updateUIResult.getResultCode();
                if (10 == requestCode ||
                        11 == requestCode) {

                    refresh(true);
                    result = 2;
                }
            }
            return result;
        default:
            return result;
        }

        // Reached from event 3, or from event 37 with anything but String or Integer 1.
        if (LogHelper.enabled)
            LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING");

        // On Lollipop or later with the setting enabled, the overlay is taken down for the call.
        // Below that, on API 16 to 20, or with the setting off, the branch below only pauses it.
        // Below API 16 neither branch runs and 3 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                SettingsUtil.isSettingEnabled()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING " +
                                ": show call dialog ");
            }

            // The password overlay is a separate window, so it has to be detached on its own
            // before the block overlay goes away.
            if (unlockOverlay != null) {
                unlockOverlay.detachWindow();
            }

            AntiTheftDeviceBlocker.getInstance().dismissBlockScreenOverlay();
            // The call only takes the block screen down: the phone stays blocked, and no recheck
            // shows it during the call; handleCallEnded brings it back when the call ends.
            AntitheftSettings.getInstance().setPhoneBlocked(true);
            // Drops any pending AntiTheftDeviceBlocker runnable on the application handler, so it
            // does not run during the call.
            ApplicationManager.getInstance().getHandler().removeCallbacks(AntiTheftDeviceBlocker.getInstance());

            AntitheftSettings.getInstance().setCallActive(true);

            // With no PIN lock active, the device password is passed to hasSetting and device
            // admin is recorded as enabled; otherwise it is recorded as disabled.
            if(!DeviceInfo.isPinLockActive(ApplicationManager
                                            .getAppContext())) {
                SettingsUtil.hasSetting(SettingsUtil.getDevicePassword());
                AntitheftSettings.getInstance().setDeviceAdminEnabled(true);
            } else {
                AntitheftSettings.getInstance().setDeviceAdminEnabled(false);
            }

            SettingsUtil.consumePendingSetting();

            // The anti-theft service is fetched from flag-store section 3 and cast.
            // addCallListener then lets that service follow the call.
            AntitheftService antiTheftService = (AntitheftService)
                    ApplicationManager.getInstance().getFlagStore().getSection(
                            3);
            antiTheftService.addCallListener();
            result = 2;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES
                .ICE_CREAM_SANDWICH_MR1) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : eventNotify : CALL_INCOMING : pause overlay");
            }
            // Runs on its own thread because of the two-second sleep. It then detaches the
            // password overlay and asks PausedWatcher to recheck the foreground app, which hides
            // the overlay while an allowed package such as the dialer is in front.
            Thread t = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        if (unlockOverlay != null) {
                            unlockOverlay.detachWindow();
                        }

                        pausedWatcher.activityResuming(0);

                    } catch (Exception e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable(
                                    "GENERAL", 5, " ",
                                    e);
                        }
                    }
                };
            };
            t.start();

            result = 2;
        }
        return result;
    }

    /**
     * The data reload runs on the calling thread. setupViews touches views, so it is posted to the
     * UI thread through postOnUi.
     */
    private void refresh(final boolean reloadData) {
        if (reloadData) {
            loadData();
        }
        postOnUi(new Runnable() {

            @Override
            public void run() {
                setupViews();
            }
        });
    }

    /**
     * One countdown tick. Starting from 5000 ms, successive ticks show 5, 4, 3, 2 and 1. The sixth
     * tick finds 0, shows empty text, marks the block screen shown and, if still in countdown
     * mode, calls onEnter and leaves that mode.
     */
    @Override
    public void run() {
        if (AntitheftController.isDeviceBlocked()) {
            updateCountdownText();
        } else {
            hideCountdown();
        }

        // At zero or below no new tick is posted, which ends the chain. This also holds for a tick
        // that runs after onWindowDestroy has zeroed the counter.
        if (countdownMillis <= 0) {
            setBlockScreenShown(true);
            if (AntitheftController.isDeviceBlocked()) {
                AntiTheftDeviceBlocker.getInstance().onEnter();
                AntitheftController.setDeviceBlocked(false);
            }
        } else {
            countdownMillis -= 1000;
            // Removing first keeps a single pending tick even when run() is also called directly,
            // as initBlockState does.
            tickHandler.removeCallbacks(this);
            tickHandler.postDelayed(this, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if(LogHelper.enabled){ LogHelper .logMessage( "AT",
                1, "Block Screen onclick isDemo : "+
                        AntitheftController.isDeviceBlocked());
        }
        // Same gate as the contact handlers: proceed only while the block screen is not marked
        // shown, or when settings allow unlocking.
        if (!isBlockScreenShown() ||
                AntitheftSettings.getInstance().isAllowedToUnlock()) {

            if (!isDismissed()) {
                // In countdown mode, any view other than the unlock button only shows a banner and
                // returns.
                if (AntitheftController.isDeviceBlocked()
                        && v.getId() != R.id.btnUnlockPhone) {
                    if (unlockButton != null) {
                    }
                    ToastUtils.showBanner(
                            getString(R.string.phone_lbl_no_action_demo),
                            1);
                    return;
                }
                if (v.getId() == R.id.btnUnlockPhone) {

                  // In countdown mode the unlock button ends the mode at once through onEnter
                  // instead of asking for a password.
                  if (AntitheftController.isDeviceBlocked() ) {
                        AntitheftController.setDeviceBlocked(false);
                        AntiTheftDeviceBlocker.getInstance().onEnter();

                    } else {
                        // The password overlay is created once and reused, so repeated taps
                        // reattach the same window.
                        if (unlockOverlay == null) {
                            unlockOverlay = new EnterPasswordOverlay();
                        }
                        unlockOverlay.attachWindow();
                    }
                }
            }
        }
    }

    /**
     * Left empty so the back key does not dismiss the block screen.
     */
    @Override
    public void dismissOnBack() {}

    @Override
    protected void onWindowDestroy() {
        // Runs first, while fingerprintHandler is still set, because releaseFingerprint removes
        // pending tasks through it.
        releaseFingerprint();
        unregisterCardReceiver();
        if (unlockOverlay != null) {
            unlockOverlay.dismissWithForgotPasswordOverlay();
        }
        // Clears the after-reboot flag. While it is set, initFingerprint skips fingerprint unlock;
        // once cleared, a later overlay can use fingerprint again.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                              "Mobsec",
                              "PREF_BLOCK_SCREEN_AFTER_REBBOT", false);

        // These three removals mirror the addListener calls in onWindowCreate, with matching event
        // ids and values.
        ApplicationManager.getInstance().removeListener(
                10, this,
                0);
        countdownMillis = 0;
        if (pausedWatcher != null) {
            pausedWatcher.stop();
            pausedWatcher = null;
        }
        ApplicationManager.getInstance().removeListener(
                35, this,
                            1000);
        ApplicationManager.getInstance().removeListener(
                32, this,
                1000);

        super.onWindowDestroy();
    }

    /**
     * Called from onWindowCreate and, through refresh, from event handling. Each call rebuilds the
     * watcher, the adapter, the texts and fingerprintHandler.
     */
    private void setupViews() {

        if (pausedWatcher != null) {
            pausedWatcher.stop();
        }
        pausedWatcher = new PausedWatcher(this, AntiTheftDeviceBlocker
                .getInstance().getAllowedPackages());

        unlockButton = (Button) findView(R.id.btnUnlockPhone);
        TextView message = (TextView) findView(R.id.tvMessage);
        RecyclerView contactList = (RecyclerView) findView(R.id.lstBlockScreenContact);
        String defaultMsg = AntitheftSettings.getInstance().getBlockMessage();

        if (StringUtils.isBlank(defaultMsg)) {
            defaultMsg = ResourceHelper
                    .getStringResource(R.string.phone_settings_at_hint_message);
        }

        // pushOtp starts as "" and is only replaced by formatted OTP text, so normally this
        // appends either nothing or the OTP line.
        if (pushOtp != null) {
            defaultMsg += pushOtp;
        }

        message.setText(defaultMsg);
        message.invalidate();

        // In countdown mode the exit button is wired and the countdown restarts from the full
        // timeout, so a refresh during the countdown resets the remaining time.
        if (AntitheftController.isDeviceBlocked()) {
            exitButton = (Button) findView(R.id.btnExitBtn);
            exitButton.setOnClickListener(this);
            countdownText = (TextView) findView(R.id.tvTimeLeft);
			countdownMillis = AntitheftController.getCommandTimeoutMillis();
        }

        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setHasFixedSize(true);
        contactList.setOnClickListener(this);
        if (contactAdapter != null) {
            contactAdapter = null;
        }
        if (AntitheftController.isDeviceBlocked()) {
            unlockButton.setText(ResourceHelper
                    .getStringResource(R.string.at_btn_exit_demo));
        }
        // The adapter keeps the list it is given, so rows are fixed until the next setupViews
        // call, even though loadData replaces contactItems.
        contactAdapter = new ContactAdapter(contactItems);

        contactList.setAdapter(contactAdapter);

        TextView buildVersion = (TextView) findView(R.id.tvBuildVer);
        TextView blockReason  = (TextView) findView(R.id.tvBlockReason);
        String appVersion = ApplicationUtils.getAppVersionName(
                                    ApplicationManager.getAppContext(),
                                    ApplicationManager.getAppContext().getPackageName());
        // The version label is shown only when a non-blank version name is found; otherwise it is
        // hidden.
        if(!StringUtils.isBlank(appVersion)) {
            buildVersion.setText(ResourceHelper.getFormattedString(
                    R.string.build_version,new Object[] {appVersion}));
            buildVersion.setVisibility(View.VISIBLE);
        } else {
            buildVersion.setVisibility(View.GONE);
        }

        String reason = EncryptedPrefs.getString(ApplicationManager.getAppContext(),
                                                    "Mobsec",
                                                    "PREF_BLOCK_REASON",
                                                        "");

        // A stored block reason is shown with its title only outside countdown mode; a blank
        // reason or countdown mode hides the view.
        if(!StringUtils.isBlank(reason) && !AntitheftController.isDeviceBlocked()) {
            reason = getString(R.string.phone_at_device_blocked_reason_title)+" "+reason;
            blockReason.setText(reason);
        } else {
            blockReason.setVisibility(View.GONE);
        }
        unlockButton.setOnClickListener(this);

        TextView mFaqLink = (TextView) findView(R.id.faqLink);
        mFaqLink.setText(LicenseUrls.getUnlockLinkUrl());

        fingerprintIcon = (ImageView) findView(R.id.fingerprint_icon);
        fingerprintStatus = (TextView) findView(R.id.fingerprint_status);
        // A new main-looper handler is made on each setupViews call. The fingerprint tasks post to
        // it, and releaseFingerprint nulls it.
        fingerprintHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Countdown mode opens the click gates and starts the tick chain immediately. The plain block
     * state closes the gates, stops any ticking and hides the countdown views.
     */
    private void initBlockState() {
        if (AntitheftController.isDeviceBlocked()) {

            setBlockScreenShown(false);
            updateCountdownText();
            // Calling run() directly shows the first value and schedules the next tick one second
            // later.
            run();
        } else {
        	AntitheftController.setDeviceBlocked(false);
            setBlockScreenShown(true);
            tickHandler.removeCallbacks(this);
            hideCountdown();
        }
    }

    /**
     * Read by all three click handlers and written by run() and initBlockState.
     */
    private synchronized boolean isBlockScreenShown() {
        return blockScreenShown;
    }

    private synchronized void setBlockScreenShown(boolean _shown) {
        blockScreenShown = _shown;
    }

    /**
     * Seconds use integer division, so 4500 ms shows 4. At zero or below the countdown view stays
     * visible but its text is empty.
     */
    private void updateCountdownText() {

        RelativeLayout demoTitle = (RelativeLayout) findView(R.id.llDemoTitles);
        String secondsLeft = String.format(
                getString(R.string.phone_lbl_settings_anti_theft_lock_screen_secs),
                countdownMillis / 1000);
        if (countdownMillis <= 0) {
            if (demoTitle != null) {
                demoTitle.setVisibility(View.VISIBLE);
            }
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText("");
        } else {
            demoTitle.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(secondsLeft);
        }

    }

    /**
     * Looks up countdownText again, so the field is set even when setupViews skipped its countdown
     * branch. Both views are hidden only when the title layout exists.
     */
    private void hideCountdown() {
        RelativeLayout demoTitle = (RelativeLayout) findView(R.id.llDemoTitles);
        countdownText = (TextView) findView(R.id.tvTimeLeft);

        if (demoTitle != null) {
            demoTitle.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            countdownText.setText("");
        }
    }

    /**
     * Watches the foreground app while the block screen is paused and hides or
     * shows the overlay depending on whether an allowed package is in front.
     */
    private static final class PausedWatcher extends ActivityWatcher implements Runnable {
        /**
         * Number of pending foreground checks. Zero makes the thread wait, and activityResuming
         * raises it.
         */
        private int count;
        private OverlayWindow overlay;
        /**
         * Allowed packages captured at construction. setupViews builds a new watcher, so a refresh
         * picks up a changed set.
         */
        private Set<String> ignoredPackages;
        /**
         * Guards count. Waiting and notifying go through this lock.
         */
        private Object mutex;
        private boolean running;
        /**
         * Started by the constructor, so each watcher owns a running thread from the moment it is
         * created until stop() is called.
         */
        private Thread thread;

        public PausedWatcher(OverlayWindow overlay, Set<String> ignoredPackages) {
            this.overlay = overlay;
            this.ignoredPackages = ignoredPackages;
            mutex = new Object();
            running = true;
            thread = new Thread(this, "BlockScreenWatcherThread");
            thread.start();
        }

        /**
         * Unregisters from ActivityWatcher, clears running and interrupts the thread. The
         * interrupt wakes a wait or sleep, and the resulting InterruptedException ends the run
         * loop.
         */
        public void stop() {
            synchronized (mutex) {
                unregister(this);
                running = false;
                thread.interrupt();
            }
        }

        /**
         * A count below 5 jumps to 10; otherwise it grows by one. For example, 0 becomes 10 and 7
         * becomes 8. notify wakes the thread if it is waiting at zero.
         */
        @Override
        public void activityResuming(int i) {
            synchronized (mutex) {
                if (count < 5) {
                    count = 10;
                } else {
                    count++;
                }
                mutex.notify();
            }
        }

        @Override
        public void closingSystemDialogs(String s) {}

        /**
         * Each pass checks the foreground package and then sleeps 100 ms. An allowed foreground
         * app hides the overlay. The exception is this app itself, which hides it above API 19 and
         * shows it on 19 or below. Any other package shows the overlay and resets count to 0, so
         * the thread waits until the next activityResuming.
         */
        @Override
        public void run() {
            try {
                while (running) {
                    synchronized (mutex) {
                        if (count == 0) {
                            mutex.wait();
                        } else if (Build.VERSION.SDK_INT <= 15) {
                            count--;
                        }
                    }
                    String packageName = RunningAppManager.getInstance()
                            .queryForegroundPackage(false);
                    if (ignoredPackages.contains(packageName)) {
                        if (packageName != null && packageName.equals(ApplicationManager.getAppContext()
                                .getPackageName())) {
                            if (Build.VERSION.SDK_INT > 19) {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("AT", 3,
                                            " hiding overlay case 1");
                                }
                                overlay.hideWindow();
                            } else {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage("AT", 3,
                                            " showing overlay case 1");
                                }
                                overlay.show();
                            }
                        } else {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage("AT", 3,
                                        " hiding overlay case 2 :" + packageName);
                            }
                            overlay.hideWindow();
                        }
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 3,
                                    " showing overlay case 2");
                        }
                        overlay.show();
                        synchronized (mutex) {
                            count = 0;
                        }
                    }
                    Thread.sleep(100L);
                }
            } catch (InterruptedException e) {}
        }
    }

    class ContactItem {
        /**
         * Holds the text that is dialled (for the SOS row, the SOS label) and the masked label
         * shown as the title.
         */
        private String number;
        private String displayName;
        private int index=0;

        public ContactItem(String mNumber,String mDisplayName) {
            number = mNumber;
            displayName = mDisplayName;
        }

        public String getNumber() {
            return number;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Binds each ContactItem to a row with a title, the number and a call icon. The row view and
     * the icon both carry the holder as their tag and route clicks to onClick, which reads the
     * position from it.
     */
    class ContactAdapter extends RecyclerView.Adapter<ImageHolder>
                                                                implements View.OnClickListener{
        List<ContactItem> contacts =null ;

        public ContactAdapter(List<ContactItem> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(ImageHolder itemHolder, int i) {
            bindItem(itemHolder, i);
        }

        /**
         * Every view type uses the same row layout. The holder's caption, label and icon fields
         * are filled here for bindItem.
         */
        public ImageHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_double_text_close_btn, parent, false);
            ImageHolder viewHolder = new ImageHolder(itemView);
            viewHolder.caption = (TextView) itemView.findViewById(R.id.tvTitle);
            viewHolder.label = (TextView)itemView.findViewById(R.id.tvDescription);
            viewHolder.icon = (ImageView)itemView.findViewById(R.id.btnClose);
            return viewHolder;
        }

        /**
         * Title and number are read from this adapter's own list, the one setupViews passed in.
         * A blank display name hides the title view, and the SOS row always has a
         * blank one.
         */
        public void bindItem(ImageHolder itemHolder, int i){
            ContactItem item = contacts.get(i);
            String title = item.getDisplayName();
            if(!StringUtils.isBlank(title)) {
                itemHolder.caption.setText(title);
                itemHolder.caption.setVisibility(View.VISIBLE);
            } else {
                itemHolder.caption.setVisibility(View.GONE);
            }
            itemHolder.label.setText(item.getNumber());
            itemHolder.icon.setImageResource(R.drawable.ic_call);
            // The holder is stored as the tag so that onClick can recover the row position from
            // whichever view was tapped.
            itemHolder.itemView.setTag(itemHolder);
            itemHolder.icon.setTag(itemHolder);
            itemHolder.itemView.setOnClickListener(this);
            itemHolder.icon.setOnClickListener(this);
        }

        /**
         * Uses the same gate as the overlay's onClick. In countdown mode it shows a banner and
         * returns. Otherwise the SOS row opens the emergency dialer and any other row calls its
         * number.
         */
        @Override
        public void onClick(View v) {

            ImageHolder holder = (ImageHolder)v.getTag();
            if (!isBlockScreenShown() ||
                    AntitheftSettings.getInstance().isAllowedToUnlock()) {
                if (!isDismissed()) {
                    if(AntitheftController.isDeviceBlocked() ) {

                        ToastUtils.showBanner(
                                getString(R.string.phone_lbl_no_action_demo),
                                1);
                        return;
                    }
                    // The position indexes this adapter's own list, which is the list setupViews
                    // passed in, not the current contactItems field.
                    String number = contacts.get(holder.getPosition()).getNumber();
                    if (number.equals(
                            getString(R.string.phone_lbl_blocked_screen_sos_entry))) {
                        callEmergencyNumber();
                        return;
                    }
                    callContact(number);
                } else {
                    return;
                }
            }
        }
    }
    /**
     * Same gate and SOS check as the adapter's onClick, but the position indexes the current
     * contactItems field.
     */
    @Override
    public void onItemClick(final AdapterView<?> view, final View arg1,
            final int pos, final long arg3) {

        if(!isBlockScreenShown() ||
                AntitheftSettings.getInstance().isAllowedToUnlock()){
            if (!isDismissed()) {
                if(AntitheftController.isDeviceBlocked() ){

                    ToastUtils.showBanner(
                            getString(R.string.phone_lbl_no_action_demo),
                            1);
                    return;
                }
                String number = contactItems.get(pos).getNumber();
                if (number.equals(
                        getString(R.string.phone_lbl_blocked_screen_sos_entry))) {
                    callEmergencyNumber();
                    return;
                }
                callContact(number);
            } else {
                return;
            }
        }
    }

    /**
     * The order matters: sosCallPending is set and ScrAtFullScreenBlock is brought to the front
     * before the call is placed. A failed call is only logged, and the follow-up in
     * resumeAfterCall still runs.
     */
    private void callContact(String number) {
        AnalyticsTracker.getInstance().sendEvent(
                "Anti-theft", "Functionality",
                ApplicationManager.getAppContext().getString(
                        R.string.ga_block_screen_contact_call),
                null);
        sosCallPending = true;
        launchBlockActivity();

        try {
            CallManager.callNumber(ApplicationManager.getAppContext(), number);
        } catch(Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 5,
                        "PhoneAtFullScreenBlockOverlay : call : Error");
            }
        }
        resumeAfterCall();
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
     * and REORDER_TO_FRONT reuse an existing instance, and above KitKat NO_HISTORY keeps it off
     * the back stack.
     */
    private void launchBlockActivity() {
        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(context, ScrAtFullScreenBlock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        context.startActivity(intent);
    }

    /**
     * Mirrors callContact, but clears sosCallPending, which steers handleDialerForeground toward
     * reopening the dialer.
     */
    private void callEmergencyNumber() {
        AnalyticsTracker.getInstance().sendEvent(
                "Anti-theft", "Functionality",
                ApplicationManager.getAppContext().getString(
                        R.string.ga_block_screen_emergency_dialer),
                null);
        sosCallPending = false;
        launchBlockActivity();
        try {
            CallManager.dialEmergency(ApplicationManager.getAppContext(),"");
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 5,
                    "PhoneAtFullScreenBlockOverlay : showEmergencyDialer : Error");
            }
        }
        resumeAfterCall();
    }

    /**
     * One second after the call starts, on the main thread: from KitKat on, handleDialerForeground
     * runs on a new thread because it sleeps and polls. On API 16 to 18 only the watcher is
     * nudged, and at API 15 or below nothing happens.
     */
    private void resumeAfterCall() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Thread t = new Thread() {
                            public void run() {
                                handleDialerForeground();
                            };
                        };
                        t.start();
                    } else {
                        AntiTheftDeviceBlocker.getInstance().getAllowedPackages();

                        if (pausedWatcher != null) {
                            pausedWatcher.activityResuming(0);
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * The test groups as (!sosCallPending && blank package) || own package. After an emergency
     * dial with no package found, the first branch runs. After a contact call with no package
     * found, the polling branch runs. With this app in front, the first branch runs in either
     * case.
     */
    private void handleDialerForeground() {
        String packageName = RunningAppManager.getInstance()
                                    .queryForegroundPackage(false);
        Set<String> allowedPackages = AntiTheftDeviceBlocker.getInstance()
                                            .getAllowedPackages();
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT",
                    1, "BlockScreen dialer packageName "
                        + packageName);
        }
        if (!sosCallPending && StringUtils.isBlank(packageName) ||
                ApplicationManager.getAppContext().getPackageName()
                    .equals(packageName)) {

            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 1,
                    "PhoneAtFullScreenBlockOverlay : showEmergencyDialer :isAdminActive "+
                            SettingsUtil.isSettingEnabled());
            }
            // Everything in this branch requires the setting to be enabled. It then takes the
            // overlays down, opens the emergency dialer, and ten seconds later calls onExit and
            // marks the dialer as launched.
            if (SettingsUtil.isSettingEnabled()) {

                // Reset on each run, so the delayed task sees only what this run did.
                adminEnabledByUs = false;
                if(!DeviceInfo.isPinLockActive(ApplicationManager.getAppContext())) {
                    SettingsUtil.hasSetting(SettingsUtil.getDevicePassword());
                    adminEnabledByUs = true;
                }
                SettingsUtil.consumePendingSetting();

                if (unlockOverlay != null) {
                    unlockOverlay.detachWindow();
                }
                AntiTheftDeviceBlocker.getInstance().dismissBlockScreenOverlay();
                try {
                    CallManager.dialEmergency(ApplicationManager.getAppContext(),"");
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 5,
                            "PhoneAtFullScreenBlockOverlay : showEmergencyDialer : Error");
                    }
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 3, "AT : dialer ");
                        }
                        // Acts only if this run supplied the device password and hasSetting(null)
                        // reports false.
                        if(adminEnabledByUs && !SettingsUtil.hasSetting(null)) {
                            SettingsUtil.hasSetting("");
                        }
                        AntiTheftDeviceBlocker.getInstance().onExit();

                        AntitheftSettings.getInstance().setDialerLaunched(true);
                    }
                }, 10000);
            }
        } else {
            // Polls every 200 ms until an allowed package is in front, nudges the watcher so it
            // can hide the overlay, and nudges it again two seconds later.
            try {
                while(!allowedPackages.contains(packageName)) {
                    Thread.sleep(200);
                    packageName = RunningAppManager.getInstance()
                            .queryForegroundPackage(false);
                }
                if (pausedWatcher != null) {
                    pausedWatcher.activityResuming(0);
                }

                Thread.sleep(2000);
                if(allowedPackages.contains(packageName)) {
                    if (pausedWatcher != null) {
                        pausedWatcher.activityResuming(0);
                    }
                }
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(
                            "AT", 5, " Error :", e);
                }

            }
        }
    }

    /**
     * Fingerprint unlock needs Marshmallow or later, must not be in countdown mode, requires that
     * the overlay is not the after-reboot block screen, and needs fingerprint auth to be
     * available. Otherwise the icon is hidden.
     */
    private void initFingerprint(){
        boolean rebootedblockScreen = EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                                                                    "Mobsec",
                                                                    "PREF_BLOCK_SCREEN_AFTER_REBBOT", false);

        if (DeviceInfo.isMarshmallowOrLater() && !AntitheftController.isDeviceBlocked() &&
                                           !rebootedblockScreen) {
            if(FingerprintHelper.isFingerprintAuthAvailable(ApplicationManager.getAppContext())) {
                // Registers for screen on and off events, which onEvent uses to pause and restart
                // scanning; releaseFingerprint removes the registration.
                ScreenStateMonitor.getInstance().addListener(this,
                        1000);
                fingerprintManager = FingerprintHelper
                        .getInstance(ApplicationManager.getAppContext());
                startFingerprintAuth();
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3,
                    "PhoneAtFullScreenBlockOverlay : initFingerprint : Fingerprint not configured or not supported");
                }
                if (fingerprintIcon != null) {
                    fingerprintIcon.setVisibility(View.GONE);
                }
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : initFingerprint : below M or demo screen");
            }
            if (fingerprintIcon != null) {
                fingerprintIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pending tasks are removed while fingerprintHandler is still set. It is nulled last, after
     * which onEvent and onResult skip posting.
     */
    private void releaseFingerprint() {
        if (fingerprintRetryTask != null) {
            fingerprintHandler.removeCallbacks(fingerprintRetryTask);
            fingerprintRetryTask = null;
        }
        if (fingerprintPauseTask != null) {
            fingerprintHandler.removeCallbacks(fingerprintPauseTask);
            fingerprintPauseTask = null;
        }
        ScreenStateMonitor.getInstance().removeListener(this,
                                        1000);

        // stopFingerprintAuth checks its own conditions, so calling it when scanning never started
        // does nothing.
        stopFingerprintAuth();
        fingerprintHandler = null;
    }

    /**
     * Passes this overlay as the callback, along with the icon and status views, to the helper. It
     * cancels pending retry and pause tasks so a restart is not scheduled twice, brings the block
     * activity forward, and starts scanning. If scanning is refused, the icon is hidden.
     */
    private void startFingerprintAuth() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3,
                    "PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication "
                            + fingerprintManager);
        }

        fingerprintManager.setFingerprintData(this, fingerprintIcon,
                                        fingerprintStatus, this, false);

        if (fingerprintRetryTask != null) {
            // fingerprintHandler is set by setupViews, which runs before the first call from
            // initFingerprint.
            fingerprintHandler.removeCallbacks(fingerprintRetryTask);
        }
        if (fingerprintPauseTask != null) {
            fingerprintHandler.removeCallbacks(fingerprintPauseTask);
        }

        launchBlockActivity();

        if (fingerprintIcon != null) {
            fingerprintIcon.setVisibility(View.VISIBLE);
        }
        if (fingerprintStatus != null) {
            fingerprintStatus.setVisibility(View.GONE);
        }

        if(fingerprintManager!=null) {
            boolean allowedFinger = fingerprintManager.startFingerprintScanning();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 3,
                                "PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication : Fingerprint registration success");
                    }

                    if (!allowedFinger) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 3,
                                    "PhoneAtFullScreenBlockOverlay : startFingerprintAuthentication : Fingerprint not configured or not supported");
                        }
                        if (fingerprintIcon != null) {
                            fingerprintIcon.setVisibility(View.GONE);
                        }
                    }
        }
    }

    /**
     * Uses the same version and mode conditions as initFingerprint, so scanning is stopped only
     * where it could have been started.
     */
    private void stopFingerprintAuth() {

        if (DeviceInfo.isMarshmallowOrLater()
                && !AntitheftController.isDeviceBlocked() && fingerprintManager != null) {

            fingerprintManager.stopFingerprintScanning();
        }
    }

    /**
     * On a match, the stored failure count is reset and the admin-tool block flag is cleared
     * before onEnter is called and the unblocked banner is shown.
     */
    @Override
    public void onSuccess() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 1,
                    "BlockScreen : Fingerprint : onAuthenticated: ");
        }

        AnalyticsTracker.getInstance().sendEvent("Fingerprint",
                "Functionality", "Anti-theft : "+ApplicationManager.getAppContext().getString(
                        R.string.ga_fp_sucess), null);
        AntitheftSettings.getInstance().setFingerprintFailCount(0);
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(),
                "Mobsec",
                "KEY_ADMIN_TOOL_BLOCK", false);
        AntiTheftDeviceBlocker.getInstance().onEnter();
        ToastUtils.showBannerById(
                R.string.phone_msg_settings_at_phone_unblocked,
                0);
    }

    @Override
    public void onResult(int warningCode, int retryCount, CharSequence msgId, boolean retry) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT",
                    1,
                    "BlockScreen : Fingerprint : onError "+warningCode+":"+msgId) ;
        }

        // Code 0 is a failed match. The stored count grows by one, and when it equals the
        // wrong-password limit, the count is reset and an intruder photo is taken. For example,
        // with a limit of 3, the third and sixth failures each trigger a capture.
        if (warningCode == 0) {
            AnalyticsTracker
                    .getInstance()
                    .sendEvent(
                            "Fingerprint",
                            "Functionality",
                            "Anti-theft : "
                                    + ApplicationManager.getAppContext()
                                            .getString(
                                                    R.string.ga_fp_fail),
                            null);

            AntitheftSettings.getInstance().setFingerprintFailCount(
                    AntitheftSettings.getInstance().getFingerprintFailCount() + 1);

            if (AntitheftSettings.getInstance().getFingerprintFailCount() == AntitheftController
                    .getWrongPasswordAttempts()) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("AT", 3,
                            "PhoneAtFullScreenBlockOverlay : Fingerprint : caprure intruder");
                }
                AntitheftSettings.getInstance().setFingerprintFailCount(0);
                captureIntruder();
            }
        } else if (warningCode == 1) {
            AnalyticsTracker
                    .getInstance()
                    .sendEvent(
                            "Fingerprint",
                            "Functionality",
                            "Anti-theft : "
                                    + ApplicationManager.getAppContext()
                                            .getString(
                                                    R.string.ga_fp_error)
                                    + msgId, null);

            if (!retry) {
                stopFingerprintAuth();
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3,
                        "PhoneAtFullScreenBlockOverlay : Fingerprint :AUTHENTICATION_ERROR ");
            }
            // Both tasks are created once and reused, so removeCallbacks here and in onEvent
            // finds the same instances.
            if (fingerprintRetryTask == null) {
                fingerprintRetryTask = new Runnable() {

                    @Override
                    public void run() {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 3,
                                    "PhoneAtFullScreenBlockOverlay : Fingerprint :ivFingerprint "
                                            + fingerprintIcon);
                        }
                        if (fingerprintIcon != null) {
                            fingerprintIcon.setVisibility(View.GONE);
                        }
                    }
                };
            }
            if (fingerprintPauseTask == null) {
                fingerprintPauseTask = new Runnable() {

                    @Override
                    public void run() {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 3,
                                    "PhoneAtFullScreenBlockOverlay : "
                                            + "onError : start scanning after 30sec");
                        }
                        if (DeviceInfo.isMarshmallowOrLater()
                                && !AntitheftController.isDeviceBlocked()) {
                            startFingerprintAuth();
                        }
                    }
                };
            }

            // Pending copies are removed before reposting, so repeated errors do not stack
            // restarts. When fingerprintHandler is null after release, nothing is posted.
            if (fingerprintHandler != null) {
                fingerprintHandler.removeCallbacks(fingerprintRetryTask);
                fingerprintHandler.removeCallbacks(fingerprintPauseTask);

                fingerprintHandler.postDelayed(fingerprintRetryTask, 1500);
                fingerprintHandler.postDelayed(fingerprintPauseTask, fingerprintDelayMillis);
            }
        } else if (warningCode == 2) {
            AnalyticsTracker
                    .getInstance()
                    .sendEvent(
                            "Fingerprint",
                            "Functionality",
                            "Anti-theft : "
                                    + ApplicationManager.getAppContext()
                                            .getString(
                                                    R.string.ga_fp_help)
                                    + msgId, null);
            return;
        }
    }

    /**
     * Runs on the main thread and captures only when the camera is enabled and not busy. The
     * receiver is registered before the capture starts so that the broadcast it sends is received.
     */
    private void captureIntruder() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (ApplicationManager.getInstance().getCameraState()
                        .isCameraEnabled()
                        && !ApplicationManager.getInstance().getCameraState()
                                .isCameraBusy()) {
                    registerCardReceiver("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE");
                    CameraCapture.captureIntruder();
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 3,
                                "PhoneAtFullScreenBlockOverlay : Fingerprint : caprured intruder successfully");
                    }
                }
            }
        });
    }

    /**
     * Unregisters any earlier receiver first, so at most one is registered. LocalBroadcastManager
     * delivers only broadcasts sent within this process.
     */
    private void registerCardReceiver(final String action) {
        unregisterCardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        cardEventReceiver = new AntitheftCardEventReceiver();
        LocalBroadcastManager.getInstance(
                ApplicationManager.getAppContext()).registerReceiver(
                cardEventReceiver, intentFilter);
    }

    /**
     * Also called from onWindowDestroy, so the intruder-image receiver does not outlive the
     * overlay.
     */
    private void unregisterCardReceiver() {
        if (null != cardEventReceiver) {
            LocalBroadcastManager.getInstance(
                    ApplicationManager.getAppContext()).unregisterReceiver(
                    cardEventReceiver);
        }
    }
}
