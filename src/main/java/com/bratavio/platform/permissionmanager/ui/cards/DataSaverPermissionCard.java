/*
 * A dashboard card for the Data Saver setting that shows its granted or denied state and lets the
 * user open the permission wizard for it. onStart calls updateState, which reads the state through
 * PermissionManager under the "DATA_SAVER" key. A click launches the wizard with that single entry
 * and request code 100. The three view fields are set in onCreateView and cleared in
 * onDestroyView, and both show methods rely on them.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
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

public class DataSaverPermissionCard extends BasePromoCard implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    @Override
    public int getCardCount() {
        return 89;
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

    /**
     * TargetApi only silences lint API-level checks for this method. It adds no runtime version
     * check, so the state read runs on every platform version.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onStart() {
        super.onStart();
        setSummaryVisible(false);

        updateState();
    }

    /**
     * Maps the current permission state to one of the two looks, so it must run after onCreateView
     * while the view fields are set.
     */
    private void updateState() {
        if (PermissionManager.isPermissionGranted(getContext(), "DATA_SAVER") == true)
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
            ArrayList<String> list = new ArrayList<String>();
            // The button is visible only in the denied state, so this single entry is sent without
            // checking the state again first.
            list.add("DATA_SAVER");

            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList("requestedPermissions", list);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            // The wizard's answer is not read, so any change made there shows only through the
            // next call to updateState.
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Left empty, so returning from the wizard does not change the card. It updates only when
     * onStart runs again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        titleView.setText(PrivacyTypes.StringResources.lbl_data_saver_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_data_saver_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Level 2 marks the granted look and level 3 the denied one. Only the granted path
        // notifies the dashboard summary.
        setColorLevel(2);
        notifyDashboardSummary();
    }

    private void showDenied() {
        titleView.setText(PrivacyTypes.StringResources.lbl_data_saver_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_data_saver_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // Showing the button again covers a card that was granted earlier but is denied when it
        // starts again.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }
}
