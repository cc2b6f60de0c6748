package com.bratavio.platform.appaccess.applist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Promo card for App Access shown on the Dashboard.
 */
public class AppAccessPromoCard extends PromoCardFragment {

    /**
     * Used track whether user action is for settings or locking app.
     */
    private boolean settingsPending = false;
    /**
     * Set together with settingsPending just before requestPasswordCheck, recording which action
     * to run after the password check. If both are set, runPendingAction prefers settings.
     */
    private boolean launchPending = false;
    /**
     * Called when loading the fragment's view
     *
     * @param view The view
     * @param savedInstanceState Saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.aa_title_capital);
        setActionColor(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once any app is locked, the promo is no longer needed. The card reports its result to
        // the dashboard summary and closes itself.
        if (AppAccessController.hasLockedApps()) {
            // already has locked apps. No need to show promo card
            setActionVisible(false);
            setActionDesc(R.string.aa_msg_promo_card_result);
            notifyDashboardSummary();
            closeCard();
        } else {
            setActionText(R.string.aa_get_go);
            setActionDesc(R.string.aa_promo_card_subtitle);
        }
    }

    @Override
    public void onActionClick() {
        launchPending = true;
        requestPasswordCheck();
    }

    /**
     * When the settings screen is unavailable or no intent is returned, the pending action runs
     * immediately, without a password check. Request code 700 must match the check in
     * onActivityResult.
     */
    private void requestPasswordCheck() {
        Intent intent = SettingsUtil.buildSettingsIntent(getActivity());
        if (SettingsUtil.hasPassword() && null != intent) {
            Bundle arguments = new Bundle();
            arguments.putString(SettingsUtil.getScreenTitleKey(),
                    getString(R.string.aa_title));
            intent.putExtras(arguments);
            startActivityForResult(intent, 700);
        }else{
            runPendingAction();
        }
    }

    /**
     * respond on password check success / failure.
     *
     * @param requestCode Request code initiated while calling the activity.
     * @param resultCode  Int to detect whether result is ok or not.
     * @param data        Intent object with required data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (700 == requestCode) {
            // RESULT_OK runs the pending action and RESULT_CANCELED drops both flags. Any other
            // code leaves the flags set, so they are still acted on at the next successful check.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    runPendingAction();
                    break;
                case Activity.RESULT_CANCELED:
                    // password check cancelled
                    settingsPending = false;
                    launchPending = false;
                    break;
                default:
                    //Other result codes- no implementation available.
            }
        }
    }

    private void runPendingAction() {
        // Each flag is cleared before its screen opens, so a repeated result does not open the
        // same screen twice.
        if(settingsPending){
            settingsPending = false;
            openSettingsFragment();
        }else if(launchPending){
            launchPending = false;
            openLaunchFragment();
        }
    }

    private void openLaunchFragment() {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",AppAccessLaunchFragment.class.getName());
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        getActivity().startActivityForResult(intent,
                1);
    }

    @Override
    public void onSummaryClick() {
        settingsPending = true;
        requestPasswordCheck();
    }

    private void openSettingsFragment() {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME",AppAccessSettingsFragment.class.getName());
            intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            getActivity().startActivityForResult(intent,
                    1);
    }

    /**
     * @return the card number of this card
     */
    @Override
    public int getCardCount() {
        return 49;
    }

    @Override
    public int hasCriticalCard() {
        return 5;
    }

    /**
     * Handle analytics screen name for promo dashboard card.
     *
     * @return The name of the current screen.
     */
    @Override
    public String getScreenName() {
        return "App Access" + getString(R.string.aa_analytics_promo_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public void reset() {
        // Clears both pending flags, so a password result arriving after a reset opens nothing.
        super.reset();
        settingsPending = false;
        launchPending = false;
    }

}
