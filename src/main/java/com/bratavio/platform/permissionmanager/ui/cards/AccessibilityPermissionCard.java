/*
 * A dashboard card that shows whether the accessibility service permission is granted and, if it
 * is not, offers a button that opens the permission wizard. onStart reads the current state and
 * picks the granted or denied look. A button click builds the list of requested names and launches
 * the wizard with request code 100, and onActivityResult reads the first entry of the returned
 * status array. The three view fields are set in onCreateView and cleared in onDestroyView, and
 * both show methods depend on them.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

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

public class AccessibilityPermissionCard extends BasePromoCard implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private Button actionButton;

    @Override
    public int getCardCount() {
        return 79;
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

        // The state is read again on every start, so a change made elsewhere, such as in system
        // settings, appears the next time the card starts.
        if (PermissionManager.isPermissionGranted(getContext(), "ACCESSIBILITY_SERVICE") == true)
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
            // The accessibility entry is added first because onActivityResult treats index 0 of
            // the returned status array as its result.
            list.add("ACCESSIBILITY_SERVICE");


            // When the device manufacturer matches either name, the protected app step is appended
            // as a second entry, but only if FrgPermissionWizard can build an intent for it.
            // Otherwise the wizard receives the accessibility entry alone.
            if(("huawei".equalsIgnoreCase(Build.MANUFACTURER)||"OPPO".equalsIgnoreCase(Build.MANUFACTURER))) {
                Intent intent = FrgPermissionWizard.buildProtectedAppIntent();
                if (intent != null) {
                    list.add("PROTECTED_APP");
                }
            }

            // The list travels inside a Bundle under "EXTRA_FRAGMENT_ARGS", keyed
            // "requestedPermissions". Request code 100 must match the check in onActivityResult.
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList("requestedPermissions", list);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only index 0 is read, so a returned status of [true, false] still shows the granted
        // look. A null intent or an empty array changes nothing. A false first entry calls
        // PermissionUtil.clearState() and leaves the denied look in place.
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
     * Needs the views from onCreateView; they are null after onDestroyView.
     */
    private void showGranted() {
        titleView.setText(PrivacyTypes.StringResources.lbl_accessibility_permission_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_accessibility_permission_card_result_text);
        actionButton.setVisibility(View.INVISIBLE);
        // Granted uses colour level 2 and denied uses level 3. Only this granted path notifies the
        // dashboard summary.
        setColorLevel(2);
        notifyDashboardSummary();
    }

    private void showDenied() {
        titleView.setText(PrivacyTypes.StringResources.lbl_accessibility_permission_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_accessibility_permission_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // The button is made visible again because an earlier granted state may have hidden it.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }
}
