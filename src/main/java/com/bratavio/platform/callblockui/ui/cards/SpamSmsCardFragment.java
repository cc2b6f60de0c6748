/*
 * Drives a dashboard card for spam SMS that lets the user view blocked messages, delete them or
 * add a blocking keyword, then shows the result. State shared with other screens sits in
 * CallBlockController's static current mode and blockedEntries list; each onResume reads both,
 * along with whether the blocker SDK is initialized, and picks the promo layout, the result layout
 * or plain color level 1. Deleting may first require this app to become the default SMS app,
 * requested with code 100 and resumed in onActivityResult. deleteSpamMessages registers
 * deleteCallback, whose batch stores the mode and entries and starts the animation;
 * onAnimationCompleted then restores the previous SMS app and redraws the card on the UI thread.
 */
package com.bratavio.platform.callblockui.ui.cards;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.callblockui.ui.trai.BlockedNumbersFragment;
import com.bratavio.platform.callblockui.ui.trai.SpamSmsFragment;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBatchListener;

import java.util.ArrayList;

public class SpamSmsCardFragment extends BasePromoCard implements View.OnClickListener {

    private Button viewButton;

    private Button deleteButton;

    private Button addKeywordButton;

    private TextView actionDescView;

    /**
     * Set to true only after the add-keyword screen is opened and reset to false in onCreateView;
     * onResume uses it to choose between the keyword branch and the mode branch.
     */
    private boolean keywordRequested = false;

    /**
     * Refreshed from CallBlockerSdk.isInitialized on every onResume; deleteSpamMessages registers
     * deleteCallback only while it is true.
     */
    private boolean antiSpamEnabled = false;

    private DefaultSmsAppHelper smsAppHelper = new DefaultSmsAppHelper();

    /**
     * Each batch records the result as the shared current mode and replaces blockedEntries with
     * exactly the items received, so the next onResume counts those items; for example, a batch of
     * 3 items makes the card text read with a count of 3.
     */
    private SmsBatchListener deleteCallback = new SmsBatchListener() {

        @Override
        public void onBatch(int result, ArrayList<SmsContent> itemsDeleted) {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER", 1, "Spam deletion complete.");
            startAnimation();
            CallBlockController.setCurrentMode(result);
            CallBlockController.blockedEntries.clear();
            CallBlockController.blockedEntries.addAll(itemsDeleted);
        }
    };
    private LinearLayout spamCardLayout;
    private LinearLayout actionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "onCreateView()");

        View rootView = inflater.inflate(CallBlockR.LayoutRes.card_frg_delete_spam_msg, container, false);
        keywordRequested = false;
        viewButton = (Button) rootView.findViewById(CallBlockR.IdRes.btnView);
        deleteButton = (Button) rootView.findViewById(CallBlockR.IdRes.btnDelete);
        addKeywordButton = (Button) rootView.findViewById(CallBlockR.IdRes.btnAddKeyword);

        actionDescView = (TextView) rootView.findViewById(CallBlockR.IdRes.tvActionDesc);

        deleteButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        addKeywordButton.setOnClickListener(this);
        spamCardLayout = (LinearLayout) rootView.findViewById(CallBlockR.IdRes.rlbtnSpamCard);
        actionLayout = (LinearLayout) rootView.findViewById(CallBlockR.IdRes.rlbtnAction);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        antiSpamEnabled = CallBlockerSdk.isInitialized();
        // The count comes from the shared list, so it shows whatever the last batch or another
        // user of CallBlockController left there, and 0 when it is empty.
        int spamCount = CallBlockController.blockedEntries.size();
        // The null check protects this call from onResume running before the view exists; the show
        // methods called below use the views without such a check.
        if (actionDescView != null) {
            String strMsg = ResourceHelper.getFormattedString(CallBlockR.StringRes.msg_spam_sms_card_action, spamCount);
            actionDescView.setText(strMsg);
        }
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "Card Status : " + keywordRequested + ":"
                    + CallBlockController.getCurrentMode() + ":" + antiSpamEnabled);

        // Example: keyword requested, below KitKat, SDK initialized and total blocked 0 shows the
        // promo card; a KitKat device with the same flags shows the result card.
        if (keywordRequested) {
            // Promo card only below KitKat with anti-spam active and nothing blocked yet
            if (!DeviceInfo.isKitKatOrLater() && antiSpamEnabled && CallBlockerSdk.getSmsBlockedTotal() == 0) {
                showPromoCard();
            } else {
                showResultCard();
            }
        } else {
            // Without a keyword request, any mode other than -1 shows the promo card; at -1 only
            // the color level changes, and the buttons and count text stay as they were.
            if (CallBlockController.getCurrentMode() != -1) {
                // Spam card
                showPromoCard();
            } else {
                applyCardColor(1);
            }
        }

    }

    /**
     * On KitKat or later the mode picks the message: 1 gives success at color 2, 2 gives partial
     * success at color 1, and anything else gives failure at color 1. Below KitKat it shows the
     * keyword result at color 2 and closes the card. In every case it notifies the summary and
     * hides the action row.
     */
    private void showResultCard() {
        String strMsg = "";
        int color = 2;

        notifyDashboardSummary();
        if (DeviceInfo.isKitKatOrLater()) {
            // Show sms id deleted
            if (CallBlockController.getCurrentMode() == 1) {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_success);
            } else if (CallBlockController.getCurrentMode() == 2) {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_partial_success);
                color = 1;
            } else {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_failed);
                color = 1;
            }
        } else {
            strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_add_keyword_result);
            // closeCard is called before the text and color are set, so those updates still run
            // after the close request.
            closeCard();
        }

        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "Show result card : " + strMsg);
        actionDescView.setVisibility(View.VISIBLE);
        actionDescView.setText(strMsg);
        applyCardColor(color);
        hideActionLayout();
    }

    /**
     * On KitKat or later this simply delegates to showResultCard, so both paths end in the same
     * result layout there. Below KitKat it joins the status message for the mode with the
     * add-keyword prompt on a new line, shows the action buttons and picks the color with the same
     * rules as the result card.
     */
    private void showPromoCard() {
        int color = 2;
        String strMsg = "";
        if (DeviceInfo.isKitKatOrLater()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER", 1, "Show result card for kikat and above: ");
            showResultCard();
        } else {
            // Update card and show result status
            setDashboardSummaryVisible(true);
            if (CallBlockController.getCurrentMode() == 1) {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_success) + "\n"
                        + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_add_keyword);
            } else if (CallBlockController.getCurrentMode() == 2) {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_partial_success) + "\n"
                        + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_add_keyword);
                color = 1;
            } else {
                strMsg = ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_result_failed) + "\n"
                        + ResourceHelper.getStringResource(CallBlockR.StringRes.msg_card_add_keyword);
                color = 1;
            }
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER", 1, "Show promo card : " + strMsg);
            actionDescView.setVisibility(View.VISIBLE);
            actionDescView.setText(strMsg);
            showActionButtons();
            applyCardColor(color);
        }
    }

    /**
     * GONE removes the spam card row from the layout entirely, while the action row and the
     * keyword button become visible in its place.
     */
    private void showActionButtons() {
        actionLayout.setVisibility(View.VISIBLE);
        addKeywordButton.setVisibility(View.VISIBLE);
        spamCardLayout.setVisibility(View.GONE);
    }

    @Override
    public int getCardCount() {
        return 78;
    }

    @Override
    public int hasCriticalCard() {
        return 5;
    }

    @Override
    public String getScreenName() {
        return "Block Numbers"
                + ResourceHelper.getStringResource(CallBlockR.StringRes.analytics_spam_sms_card);
    }

    /**
     * The previous SMS app is restored even if the fragment has been detached. The redraw is
     * posted only while an activity is attached and the fragment is added, because showPromoCard
     * touches views and resources.
     */
    @Override
    public void onAnimationCompleted(CardAnimationView sender) {
        if (LogHelper.enabled)
            LogHelper.logMessage("CALL_BLOCKER", 1, "Card Animation Completed");
        smsAppHelper.restoreDefaultSmsApp();
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPromoCard();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // This guard covers all three buttons: when no dialog can be shown, the permission state
        // is cleared and the click is dropped.
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        // A failed check gives a short toast and stops before any button is handled.
        if (!ApplicationManager.getInstance().canApply(4)) {
            if (LogHelper.enabled)
                LogHelper.logMessage("CALL_BLOCKER", 1, "antispam feature is off.");

            Toast.makeText(ApplicationManager.getAppContext(), ResourceHelper.getStringResource(CallBlockR.StringRes.msg_antispam_off), Toast.LENGTH_SHORT).show();
            return;
        }
        if (CallBlockR.IdRes.btnView == v.getId()) {
            // The view button opens the shared host activity and passes the spam SMS fragment's
            // class name as an extra; the SINGLE_TOP flag is set on the intent.
            Intent incomingCall = new Intent(getActivity(), BaseActionBarActivity.class);
            incomingCall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            incomingCall.putExtra("EXTRA_FRAGMENT_NAME", SpamSmsFragment.class.getName());
            startActivity(incomingCall);
        } else if (CallBlockR.IdRes.btnDelete == v.getId()) {
            // Check if app is default sms app or not.
            if (smsAppHelper.isDefaultSmsSupported()) {
                if (smsAppHelper.isDefaultSmsApp()) {
                    deleteSpamMessages();
                } else {
                    // Ask the user to set this app as default sms app.
                    DefaultSmsAppHelper.previousSmsPackage = smsAppHelper.getCurrentSmsPackage();
                    // Request code 100 must match the case in onActivityResult, where the deletion
                    // continues.
                    smsAppHelper.requestDefaultSmsApp(this, 100);
                }
            } else
                deleteSpamMessages();
        } else if (CallBlockR.IdRes.btnAddKeyword == v.getId()) {
            openAddKeyword();
            // The flag is set after the keyword screen is launched, so the onResume that follows
            // on return takes the keyword branch.
            keywordRequested = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 100:
            // Result codes other than OK and CANCELED are ignored, so nothing is deleted and
            // nothing is restored for them.
            if (resultCode == Activity.RESULT_OK) {
                deleteSpamMessages();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled result may still have made this app the default; check again.
                if (smsAppHelper.isDefaultSmsApp()) {
                    deleteSpamMessages();
                } else {
                    // The user did not make this app the default, so the earlier default SMS app
                    // is restored and nothing is deleted.
                    smsAppHelper.restoreDefaultSmsApp();
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The description and action row are hidden and the animation stopped before any batch
     * arrives; the analytics event is sent even when the callback is not registered.
     */
    private void deleteSpamMessages() {
        actionDescView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.INVISIBLE);
        stopAnimation();
        if (antiSpamEnabled) {
            CallBlockerSdk.setSmsListener(deleteCallback);
        }

        String description = getString(CallBlockR.StringRes.analytics_spam_sms_delete_action);
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", description, null);
    }

    /**
     * The analytics event is sent first, then the host activity opens with the blocked numbers
     * fragment's class name as its extra.
     */
    private void openAddKeyword() {
        String description = getString(CallBlockR.StringRes.analytics_add_keyword_from_card);
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Functionality", description, null);

        Intent incomingCall = new Intent(getActivity(), BaseActionBarActivity.class);
        incomingCall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        incomingCall.putExtra("EXTRA_FRAGMENT_NAME", BlockedNumbersFragment.class.getName());
        startActivity(incomingCall);
    }

    /**
     * After the base handling, this applies the same dialog guard as onClick but skips the
     * canApply(4) check before opening the settings activity.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();
        if (!CallBlockController.canShowDialog()) {
            PermissionUtil.clearState();
            return;
        }
        Intent intent = new Intent(getActivity(), ScrCbSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The card state is mapped through CardStateMapper.toUiState to a color resource, which is
     * resolved and applied to all three buttons. For example, a partial success passes 1, so the
     * card's color level is 1 and the buttons use the color mapped from 1.
     */
    private void applyCardColor(int cardState) {
        int colorState = CardStateMapper.toUiState(cardState);

        int textColor = getResources().getColor(colorState);
        setColorLevel(cardState);
        deleteButton.setTextColor(textColor);
        viewButton.setTextColor(textColor);
        addKeywordButton.setTextColor(textColor);

    }

    /**
     * INVISIBLE keeps the row's space, so the card's height does not change after a result is
     * shown.
     */
    private void hideActionLayout() {
        actionLayout.setVisibility(View.INVISIBLE);
    }
}
