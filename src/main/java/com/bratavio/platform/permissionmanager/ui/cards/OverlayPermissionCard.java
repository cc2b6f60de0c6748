/*
 * A dashboard card for the draw-over-other-apps permission (SYSTEM_ALERT_WINDOW) that shows its
 * granted or denied state and offers a button to request it. onStart reads the state through
 * PermissionManager. A click sends that single permission to the permission wizard, and
 * onActivityResult reads the first returned status. The three view fields are set in onCreateView
 * and cleared in onDestroyView, and both show methods use them.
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

import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.permissionmanager.PrivacyTypes;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;

public class OverlayPermissionCard extends BasePromoCard implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    @Override
    public int getCardCount() {
        return 80;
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

        // Unlike the custom keys used by other cards, this one checks the platform permission
        // constant. The state is read again on every start.
        if (PermissionManager.isPermissionGranted(getContext(), Manifest.permission.SYSTEM_ALERT_WINDOW) == true)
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
            ArrayList<String> permissions = new ArrayList<String>();
            // The wizard receives exactly one entry, so index 0 of the returned status array
            // belongs to this permission.
            permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            // Request code 100 must match the check in onActivityResult, or the result is
            // never handled.
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList("requestedPermissions", permissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, a missing array or an empty array leaves the card unchanged. A false
        // status calls PermissionUtil.clearState() and keeps the denied look, while true switches
        // straight to the granted look without waiting for onStart.
        if (100 == requestCode && data != null) {
            boolean[] result = data.getBooleanArrayExtra("permissionStatus");
            if (result != null && result.length > 0) {
                if (result[0] == true)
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
     * Needs the views from onCreateView; after onDestroyView they are null. The button is
     * made INVISIBLE, not GONE, so it still takes its space. Only the granted state notifies the
     * dashboard summary.
     */
    private void showGranted() {
        titleView.setText(PrivacyTypes.StringResources.lbl_overlay_permission_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_overlay_permission_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Level 2 is the granted colour and level 3 the denied one.
        setColorLevel(2);
        notifyDashboardSummary();
    }

    private void showDenied() {
        titleView.setText(PrivacyTypes.StringResources.lbl_overlay_permission_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_overlay_permission_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // The button is made visible again here because an earlier granted state may have hidden
        // it.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }


}
