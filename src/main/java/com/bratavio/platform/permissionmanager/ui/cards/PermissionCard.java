/*
 * Dashboard card fragment that checks whether any permission in a configured group list is still
 * denied, and shows one of two states in a single layout. onCreateView caches a title, a
 * description and a button, and onStart picks the state. With nothing denied, updateState shows
 * result texts, hides the button and notifies the dashboard summary; otherwise showGranted shows
 * action texts and a visible button. The button click starts a permission wizard with the current
 * denied list. onActivityResult moves the card to the result state only when every returned status
 * is true.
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
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;

/**
 * This fragment displays different permission states.
 */
public class PermissionCard extends BasePromoCard implements
                View.OnClickListener {
    
    /**
     * Cached by onCreateView and set to null in onDestroyView; updateState and showGranted write
     * to all three.
     */
    private TextView  titleView;
    private TextView  descView;
    private Button    actionButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Views are looked up once here and kept until onDestroyView; updateState and
        // showGranted dereference them without a null check, so they must only run in between.
        View viewGroup = inflater.inflate(
                        PrivacyTypes.LayoutResources.frg_card_permissions, container,
                        false);
        titleView = (TextView) viewGroup.findViewById(PrivacyTypes.IdResources.tvTitle);
        descView = (TextView) viewGroup.findViewById(PrivacyTypes.IdResources.tvActionDesc);
        actionButton = (Button) viewGroup.findViewById(PrivacyTypes.IdResources.btnAction);
        // The card itself is the click listener, and onClick filters by view id.
        actionButton.setOnClickListener(this);
        return viewGroup;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The summary is hidden on every start, before the state is chosen; only updateState later
        // calls notifyDashboardSummary.
        setSummaryVisible(false);
        ArrayList<String> deniedPermissions = PermissionUtil
                        .getDeniedPermissions(
                                        getActivity(),
                                        ResourceHelper.getStringArray(PrivacyTypes.ArrayIds.permission_groups_array));
        
        // A null list is treated like an empty one, meaning nothing is denied, so the result state
        // is shown; a list with one or more entries leads to showGranted and the visible action
        // button.
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            updateState();
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage("PERMISSION",
                                1,
                                "FrgPermissionCard: onResume() : Permissions are missing");
            }
            showGranted();
        }
        
    }
    
    @Override
    public void onActionClick() {
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == PrivacyTypes.IdResources.btnAction) {
            
            // The denied list is rebuilt at click time rather than reused from onStart, so
            // permissions granted in between are not requested again. If nothing is denied any
            // more, the click does nothing.
            ArrayList<String> deniedPermissions = PermissionUtil
                            .getDeniedPermissions(
                                            getActivity(),
                                            ResourceHelper.getStringArray(PrivacyTypes.ArrayIds.permission_groups_array));
            
            if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                Intent intent = PermissionUtil.createWizardIntent(getActivity());
                
                Bundle bundle = new Bundle();
                // The denied list goes inside a Bundle stored under EXTRA_FRAGMENT_ARGS, not as a
                // top-level extra of the intent.
                bundle.putStringArrayList("requestedPermissions", deniedPermissions);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                // Request code 100 must match PERMISSION_REQUEST_CODE in onActivityResult,
                // otherwise the result falls through the switch and is ignored.
                startActivityForResult(intent, 100);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // resultCode is never read; the outcome comes only from the permissionStatus boolean array
        // in the returned intent.
        final int PERMISSION_REQUEST_CODE = 100;
        
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Null data, a missing array or an empty array leave the card unchanged.
                if (data != null) {
                    boolean[] permissionStatus = data
                                    .getBooleanArrayExtra("permissionStatus");
                    if (permissionStatus != null && permissionStatus.length > 0) {
                        
                        // Any denied permission keeps the card in its action state
                        for (boolean status : permissionStatus) {
                            if (!status) {
                                // One false entry is enough: for {true, false, true} the loop
                                // stops at index 1, calls clearState and returns before
                                // updateState.
                                PermissionUtil.clearState();
                                return;
                            }
                        }
                        
                        // Reached only when every entry is true, for example {true, true}.
                        updateState();
                        
                    }
                }
                break;
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, updateState or showGranted would throw a NullPointerException, so neither
        // may run once the view is destroyed.
        titleView = null;
        descView = null;
        actionButton = null;
    }
    
    private void updateState() {
        titleView.setText(PrivacyTypes.StringResources.lbl_m_permission_card_result_title);
        descView.setText(PrivacyTypes.StringResources.lbl_m_permission_card_result_text);
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the other views do
        // not reflow around it.
        actionButton.setVisibility(View.INVISIBLE);
        // Colour level 2 marks the result state; showGranted uses 3.
        setColorLevel(2);
        notifyDashboardSummary();
    }
    
    private void showGranted() {
        titleView.setText(PrivacyTypes.StringResources.lbl_m_permission_card_title);
        descView.setText(PrivacyTypes.StringResources.lbl_m_permission_card_action_text);
        actionButton.setText(PrivacyTypes.StringResources.btn_permission_card_button_text);
        // Unlike updateState, this path sets the button label and does not notify the dashboard
        // summary.
        actionButton.setVisibility(View.VISIBLE);
        setColorLevel(3);
    }
    
    /**
     * This and the next two overrides return fixed values to the base card; nothing in this class
     * reads them.
     */
    @Override
    public int hasCriticalCard() {
        return 6;
    }
    
    @Override
    public int getCardCount() {
        return 74;
    }
    
    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }
}
