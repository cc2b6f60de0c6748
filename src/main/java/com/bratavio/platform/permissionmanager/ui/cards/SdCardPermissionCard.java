/*
 * A dashboard card for storage write access that counts as granted only when both the custom
 * "L_WRITE_SD_CARD" entry and WRITE_EXTERNAL_STORAGE are granted. A click asks PermissionManager
 * which of the two are still denied and sends only those to the permission wizard with request
 * code 100. onActivityResult then requires every returned status to be true. The three view fields
 * are set in onCreateView, cleared in onDestroyView, and used by both show methods.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.permissionmanager.PrivacyTypes;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;

public class SdCardPermissionCard extends BasePromoCard implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    @Override
    public int getCardCount() {
        return 82;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public int hasCriticalCard() {
        return 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(PrivacyTypes.LayoutResources.frg_card_permissions, container, false);
        titleView = (TextView) view.findViewById(PrivacyTypes.IdResources.tvTitle);
        descView = (TextView) view.findViewById(PrivacyTypes.IdResources.tvActionDesc);
        actionButton = (Button) view.findViewById(PrivacyTypes.IdResources.btnAction);
        actionButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setSummaryVisible(false);

        // Both checks must pass. For example, with L_WRITE_SD_CARD granted and
        // WRITE_EXTERNAL_STORAGE denied, the && fails and the denied look is shown.
        if (PermissionManager.isPermissionGranted(getContext(), "L_WRITE_SD_CARD") == true &&
                PermissionManager.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == true)
            showGranted();
        else
            showDenied();
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onActionClick() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == PrivacyTypes.IdResources.btnAction) {
            // Only the denied entries are requested. If WRITE_EXTERNAL_STORAGE alone is missing,
            // the wizard gets a one-entry list and returns a one-entry status array.
            ArrayList<String> missingPermissons = PermissionManager.getDeniedPermissions(getContext(),
                    "L_WRITE_SD_CARD",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // When nothing is denied, or the list is null, the click opens nothing and the card is
            // not refreshed.
            if (missingPermissons != null && missingPermissons.size() > 0) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("PERMISSION",
                            3,
                            "FrgSDCardPermissionCard: onClick() : Missing Permissions: " + missingPermissons);
                Intent intent = PermissionUtil.createWizardIntent(getContext());
                Bundle args = new Bundle();
                args.putStringArrayList("requestedPermissions", missingPermissons);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                // Request code 100 must stay in step with onActivityResult.
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, a missing array or an empty array leaves the current look unchanged.
        if (100 == requestCode && data != null) {
            boolean[] result = data.getBooleanArrayExtra("permissionStatus");
            if (result != null && result.length > 0) {
                // The flag starts true and turns false at the first false entry. So [true, true]
                // shows the granted look, while [true, false] calls PermissionUtil.clearState()
                // and keeps the denied look.
                boolean permissionsGranted = true;
                for (boolean isGranted : result) {
                    if (!isGranted) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if (permissionsGranted == true)
                    showGranted();
                else
                    PermissionUtil.clearState();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        descView = null;
        actionButton = null;
    }

    /**
     * Needs the views from onCreateView; they are null after onDestroyView.
     */
    private void showGranted() {
        titleView.setText(PrivacyTypes.StringResources.lbl_SD_permission_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_SD_permission_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Level 2 is the granted colour and level 3 the denied one. Only this path notifies the
        // dashboard summary.
        setColorLevel(2);
        notifyDashboardSummary();
    }

    private void showDenied() {
        titleView.setText(PrivacyTypes.StringResources.lbl_SD_permission_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_SD_permission_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // The button is made visible again because a card that was granted earlier may have hidden
        // it.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }
}
