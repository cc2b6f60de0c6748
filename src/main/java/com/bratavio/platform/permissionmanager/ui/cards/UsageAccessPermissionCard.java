/*
 * Dashboard card fragment for a single permission, android.permission.PACKAGE_USAGE_STATS, using
 * the same layout and two-state scheme as the general permission card. onStart asks
 * PermissionManager whether the permission is granted. If so, it shows the result state through
 * updateState; if not, it shows the action state with a visible button through showGranted. The
 * button always starts the permission wizard with a one-element list. onActivityResult reads only
 * the first returned status to choose between updateState and PermissionUtil.clearState.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.permissionmanager.PrivacyTypes;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.permission.PermissionManager;

import java.util.ArrayList;

/**
 * Card to prompt user to grant Usage Access permission.
 */
public class UsageAccessPermissionCard extends BasePromoCard implements
                View.OnClickListener {
    /**
     * Cached by onCreateView and cleared by onDestroyView; the state methods dereference them
     * without a null check.
     */
    private TextView  titleView;
    private TextView  descView;
    private Button    actionButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Same layout and view ids as PermissionCard; the views stay valid only until
        // onDestroyView clears them.
        View viewGroup = inflater.inflate(
                        PrivacyTypes.LayoutResources.frg_card_permissions, container,
                        false);
        titleView = (TextView) viewGroup.findViewById(PrivacyTypes.IdResources.tvTitle);
        descView = (TextView) viewGroup.findViewById(PrivacyTypes.IdResources.tvActionDesc);
        actionButton = (Button) viewGroup.findViewById(PrivacyTypes.IdResources.btnAction);
        actionButton.setOnClickListener(this);
        return viewGroup;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (LogHelper.enabled) {
            LogHelper.logMessage("PERMISSION",
                            3,
                            "FrgUsageAccessCard: onResume()");
        }
        // Hidden on every start; only updateState calls notifyDashboardSummary afterwards.
        setSummaryVisible(false);
        // A granted permission gives the result state with the button hidden; a missing one gives
        // the action state.
        boolean isUsageGranted = PermissionManager.isPermissionGranted(
                        getActivity(),
                        "android.permission.PACKAGE_USAGE_STATS");
        if (isUsageGranted) {
            updateState();
        } else {
            showGranted();
        }
        
    }
    
    @Override
    public void onActionClick() {
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == PrivacyTypes.IdResources.btnAction) {
            // Unlike the general card, nothing is re-checked at click time: the list always holds
            // exactly this one permission, so every click on the visible button starts the wizard.
            ArrayList<String> deniedPermissions = new ArrayList<String>();
            deniedPermissions.add("android.permission.PACKAGE_USAGE_STATS");
            Intent intent = PermissionUtil.createWizardIntent(getActivity());
            
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("requestedPermissions", deniedPermissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
            // Request code 100 must match PERMISSION_REQUEST_CODE in onActivityResult, or the
            // result is ignored.
            startActivityForResult(intent, 100);
            
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // resultCode is ignored; only the permissionStatus array decides the outcome.
        final int PERMISSION_REQUEST_CODE = 100;
        
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (data != null) {
                    boolean[] permissionStatus = data
                                    .getBooleanArrayExtra("permissionStatus");
                    if (permissionStatus != null && permissionStatus.length > 0) {
                        
                        // Only index 0 is read, matching the single requested permission. {false}
                        // calls clearState and leaves the card as it was, while {true} or {true,
                        // false} switch it to the result state.
                        if (permissionStatus[0]) {
                            updateState();
                        } else {
                            PermissionUtil.clearState();
                        }
                    }
                }
                break;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleView = null;
        descView = null;
        actionButton = null;
    }
    
    private void updateState() {
        titleView.setText(PrivacyTypes.StringResources.lbl_usage_access_permission_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_usage_access_permission_card_result_text);
        // INVISIBLE keeps the button's space in the layout; colour level 2 marks the result state,
        // against 3 for the action state.
        actionButton.setVisibility(View.INVISIBLE);
        setColorLevel(2);
        notifyDashboardSummary();
        
    }
    
    private void showGranted() {
        titleView.setText(PrivacyTypes.StringResources.lbl_usage_access_permission_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_usage_access_permission_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // Only this path makes the button visible and sets its label; it does not notify the
        // dashboard summary.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }
    
    /**
     * This and the next override return fixed values to the base card, and this class never reads
     * them; getScreenName returns null.
     */
    @Override
    public int hasCriticalCard() {
        return 6;
    }
    
    @Override
    public int getCardCount() {
        return 81;
    }
    
    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }
    
}
