/*
 * Dashboard promo card that asks for the storage permissions the gallery intruder feature uses and
 * shows whether they are granted. refreshActionState reads the current grants and switches between
 * a granted description with the action hidden and a formatted prompt with a button. It runs when
 * the view is created, on every start, and after a wizard result. When
 * DeviceInfo.isMarshmallowOrLater is true, tapping the action starts a permission wizard for only
 * the denied permissions, using request code 100, and the result returns through onActivityResult.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.components.card.PromoCardFragment;
import com.bratavio.platform.resources.AppResources.DimenRes;
import com.bratavio.platform.resources.AppResources.StringRes;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;

public class IntruderPromoCard extends PromoCardFragment {

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(StringRes.intruder_card_state_on);
        setSummaryVisible(false);
        // Runs as soon as the view exists, so the action text and visibility match the current
        // grants before the action color is set.
        refreshActionState();

        setActionColor(3);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checking again on each start picks up permissions that were granted or revoked elsewhere
        // while the card was not showing.
        refreshActionState();
    }

    @Override
    public void onCardClosed() {
        // do nothing
    }

    @Override
    public void onSummaryClick() {
    }

    @Override
    public int getCardCount() {
        return 84;
    }

    @Override
    public int hasCriticalCard() {
        return 0;
    }

    @Override
    public String getScreenName() {
        return "Intruder:"
                + ResourceHelper
                .getStringResource(StringRes.ga_title_intruder_promo_card);
    }

    @Override
    public void onActionClick() {
        // On devices where this check is false, a tap does nothing.
        if (DeviceInfo.isMarshmallowOrLater()) {
            // If the wizard was launched, the card waits for onActivityResult; if nothing was
            // denied, it refreshes at once.
            if (requestMissingPermissions()) {
                if (LogHelper.enabled)
                    LogHelper.logMessage(
                            "INTRUDER_VIEW",
                            3,
                            "FrgIntruderPromoCard : Permission Denied");
            } else {
                refreshActionState();
            }
        }
    }

    private boolean requestMissingPermissions() {
        boolean reqStatus = false;
        final String[] permissionsToBeRequested = GalleryIntruderUtil.getStoragePermissions();
        final ArrayList<String> unGrantedPermissions = PermissionUtil
                .getDeniedPermissions(getContext(), permissionsToBeRequested);

        // The wizard starts only for a non-null, non-empty list of denied permissions; a null list
        // is handled like an empty one.
        if (unGrantedPermissions != null
                && (unGrantedPermissions == null || !unGrantedPermissions
                .isEmpty())) {
            final Intent wizardIntent = PermissionUtil
                    .createWizardIntent(getContext());
            final Bundle permissionsBundle = new Bundle();
            // Only the denied subset goes to the wizard, so permissions already granted are not
            // requested again.
            permissionsBundle.putStringArrayList(
                    PermissionUtil.REQUESTED_PERMISSIONS_KEY,
                    unGrantedPermissions);
            wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", permissionsBundle);
            // 100 is the request code that onActivityResult matches.
            startActivityForResult(wizardIntent,
                    100);
            reqStatus = true;
        }

        return reqStatus;
    }

    private void refreshActionState() {

        final String[] permissions = GalleryIntruderUtil.getStoragePermissions();

        final boolean[] isGranted = PermissionUtil.checkPermissions(
                getContext(), permissions);

        // check if all permissions are granted
        boolean allOn = true;
        // A null or empty array leaves allOn true and shows the granted state. For example, {true,
        // false} stops at index 1 with allOn false.
        if (isGranted != null) {
            for (int i = 0; i < isGranted.length; i++) {
                if (!isGranted[i]) {
                    allOn = false;
                    break;
                }
            }
        }

        if (allOn) {
            setActionDesc(StringRes.intruder_card_action_text_on);
            setActionVisible(false);
            // The dashboard is notified only in the granted branch.
            notifyDashboardSummary();
        } else {
            // The off-state text is a format string filled with an integer resource value.
            setActionDesc(ResourceHelper.getFormattedString(
                    StringRes.intruder_card_action_text_off,
                    ResourceHelper
                            .getIntResource(DimenRes.wrong_password_attempts)));
            // This branch sets the button text but not its visibility, so the button keeps
            // whatever visibility it already had.
            setActionText(StringRes.intruder_card_button);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 100 that carries data refreshes the card. Any other result
        // waits for the next onStart.
        if (100 == requestCode
                && data != null) {
            refreshActionState();
        }
    }

    @Override
    public void onAnimationCompleted(final CardAnimationView cardAnimationView) {

    }

}
