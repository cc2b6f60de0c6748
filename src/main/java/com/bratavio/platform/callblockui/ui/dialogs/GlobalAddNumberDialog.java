/*
 * Shows a dialog that asks the user whether to block one phone number, and closes it on its own
 * after a 20 second countdown. onCreate reads the number and builds the timer, and onCreateView
 * binds the views, loads the ad and starts the timer. Pressing OK runs addNumber, which checks the
 * number against existing entries and private contacts before adding it through CallBlockerSdk.
 * Each dismissal clears CallBlockController.isDialogShowing, cancels the timer and finishes the
 * host activity. The checkbox switches call rejection in CallBlockController, independent of the
 * OK and Cancel buttons.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.callblockui.R;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.sdk.ads.AdSizeHolder;
import com.bratavio.sdk.ads.BaseAd;
import com.bratavio.sdk.blocker.BlockEntries;
import com.bratavio.sdk.blocker.CallBlockerSdk;

public class GlobalAddNumberDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the "BLOCKNUMBER" argument; if it is null or empty, addNumber returns false
     * without calling the SDK.
     */
    private String blockNumber;

    private TextView numberView;

    private TextView descr1View;

    private TextView descr2View;

    private TextView counterView;

    /**
     * Created in onCreate, started in onCreateView, and cancelled and nulled in both onDestroyView
     * and onDismiss, which is why those callbacks null-check it.
     */
    private BlockTimeoutTimer timeoutTimer;

    private FrameLayout adHolder;

    private CheckBox doNotShowCheckBox;

    private View separator;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The style only applies if it is set before the dialog is built, and the fragment builds
        // the dialog after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.QhTheme_Dialog_CBGlobal);
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            this.blockNumber = args.getString("BLOCKNUMBER");
            // 20 sec countdown
            timeoutTimer = new BlockTimeoutTimer(20000, 1000);
            AnalyticsTracker.getInstance().sendScreenView(
                    "Block Numbers" + ResourceHelper.getStringResource(R.string.analytics_cb_global_dialog));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view =
                inflater.inflate(R.layout.dlg_frg_cb_global_add_number, container, false);
        numberView = (TextView) view.findViewById(R.id.tvNumber);
        numberView.setText(blockNumber);

        descr1View = (TextView) view.findViewById(R.id.tvDescr1);
        descr1View.setText(getString(R.string.lbl_dlg_block_number));
        descr2View = (TextView) view.findViewById(R.id.tvDescr2);
        descr2View.setText(getString(R.string.lbl_dlg_block_number_confirm));

        counterView = (TextView) view.findViewById(R.id.tvCounter);
        // The starting value 20 matches the 20000 ms timer, so the label is right before the first
        // tick arrives.
        counterView.setText(getString(R.string.lbl_dlg_counter, 20));

        doNotShowCheckBox = (CheckBox) view.findViewById(R.id.cbDoNotShow);
        doNotShowCheckBox.setOnClickListener(this);

        final Button okBtn = (Button) view.findViewById(R.id.btnOk);
        final Button cancelBtn = (Button) view.findViewById(R.id.btnCancel);
        adHolder = (FrameLayout) view.findViewById(R.id.flAdHolder);
        separator = view.findViewById(R.id.seperator);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        loadAd();
        // The countdown starts when the view is built, so the 20 seconds run from when the dialog
        // first shows.
        timeoutTimer.start();
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // counterView is cleared here, and onTick skips its update when counterView is null.
        numberView = null;
        descr1View = null;
        descr2View = null;
        counterView = null;
        doNotShowCheckBox = null;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private boolean addNumber() {
        // add number block in sdk
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1,
                    "Number to block:" + blockNumber);
        }

        // if number is invalid, don't proceed further
        if (blockNumber == null || blockNumber.equals("")) {
            return false;
        }

        // check if number exists in whitelist or blacklist
        BlockEntries.BlacklistEntry entry = CallBlockerSdk.getNumberInfo(blockNumber);
        // A number that is already on either list is not added again: a toast is shown, the dialog
        // closes, and false is returned.
        if (entry != null && (entry.isBlacklisted() || entry.isWhitelisted())) {
            ToastUtils.makeToastById(R.string.lbl_cb_dlg_number_already_added, Toast.LENGTH_SHORT);
            dismissDialog();
            return false;
        }

        // check if number exists in private contacts
        if (PrivacyProtectionUtil.isPrivateContact(blockNumber)) {
            ToastUtils.makeToastById(R.string.lbl_cb_dlg_number_present_in_private_contacts,
                    Toast.LENGTH_SHORT);
            dismissDialog();
            return false;
        }

        // analytics
        final String number = ResourceHelper.getStringResource(R.string.ga_cb_dnd_add_event);
        // The analytics event is sent before the add call, so it fires whether or not the SDK
        // accepts the number.
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", number, null);

        final long isAdded =
                CallBlockerSdk.addCallRecord("", blockNumber, 1, 0);
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 1,
                    "Global Dialog add number" + blockNumber + " 1 0 isAdded=" + isAdded);
        }

        // The SDK result counts as success only when it is positive; zero or a negative value
        // gives false. onClick does not use the return value.
        if (isAdded > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.cbDoNotShow) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CALL_BLOCKER", 1,
                        "doNotShow checkbox clicked, value is " + doNotShowCheckBox.isChecked());
            }
            // Rejection is set to the inverse of the checkbox: checking "do not show" turns call
            // rejection off, and unchecking turns it back on.
            CallBlockController.setCallRejectionEnabled(ApplicationManager.getAppContext(),
                    !doNotShowCheckBox.isChecked());
            final String cbStatus =
                    ResourceHelper.getStringResource(R.string.analytics_cb_dnd) + " :"
                            + doNotShowCheckBox.isChecked();
            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", cbStatus,
                    null);
        } else if (id == R.id.btnOk) {
            // The dialog closes after OK whatever addNumber returns.
            addNumber();
            dismissDialog();
        } else if (id == R.id.btnCancel) {
            dismissDialog();
        }
    }

    /**
     * Inner class, so it can update the outer dialog's counterView and dismiss the outer dialog.
     */
    private class BlockTimeoutTimer extends CountDownTimer {

        BlockTimeoutTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The flag is cleared before dismissing. dismissAllowingStateLoss lets the timeout
            // close the dialog without throwing even when the host's state has already been saved,
            // for example while it is in the background.
            CallBlockController.isDialogShowing = false;
            GlobalAddNumberDialog.this.dismissAllowingStateLoss();
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (counterView != null) {
                counterView.setText(ResourceHelper.getFormattedString(R.string.lbl_dlg_counter,
                        new Object[] {millisUntilFinished / 1000}));
            }
        }

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag here covers every way the dialog can close: OK, Cancel, the timeout,
        // or a dismissal by the system.
        CallBlockController.isDialogShowing = false;
        if (LogHelper.enabled) {
            LogHelper.logMessage("CALL_BLOCKER", 3, "onDismiss");
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Closing the dialog also finishes its host activity; the null check covers a fragment
        // that is no longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Closes the dialog and finishes the host activity in one call for the button and validation
     * paths.
     */
    private void dismissDialog() {
        dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void loadAd() {
        // An ad is only requested when LicenseHelper.isTestBuild() returns true; otherwise
        // adHolder keeps its layout visibility.
        if (LicenseHelper.isTestBuild()) {
            // The width comes from IntruderHelper for the dialog, and the height is fixed at 100.
            final int width = IntruderHelper.getAdDialogWidth(getContext());
            adHolder.setVisibility(View.VISIBLE);

            // ad integration
            final BaseAd ad =
                    new BaseAd.AdBuilder().setAdSize(new AdSizeHolder(width, 100))
                            .setAdType(BaseAd.AdType.NATIVE_EXPRESS)
                            .setAdUnitId(getString(R.string.ad_cb_national_global_bottom))
                            .setContainer(adHolder).build();
            // If the builder returns null, no listener is attached and nothing is shown.
            if (ad != null) {
                ad.setListener(new BaseAd.AdEventListener() {

                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "Global dialog : failed to load " + errorCode);
                        }
                        // The holder is hidden on failure so the dialog does not keep empty ad
                        // space.
                        adHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // ignore
                    }

                    @Override
                    public void onAdOpened() {
                        // ignore
                    }

                    @Override
                    public void onAdClosed() {
                        // ignore

                    }

                    @Override
                    public void onAdLoaded() {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("CALL_BLOCKER", 1,
                                    "Global dialog : ad loaded");
                        }
                        adHolder.setVisibility(View.VISIBLE);
                        // The separator becomes visible only when an ad actually loads; a failed
                        // load leaves it as it was.
                        separator.setVisibility(View.VISIBLE);
                    }

                });
                ad.show();
            }
        }
    }
}
