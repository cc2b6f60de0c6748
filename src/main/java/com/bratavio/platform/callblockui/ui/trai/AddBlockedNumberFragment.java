/*
 * Offers three ways to block a number: pick from the call log, pick from contacts, or type it in.
 * onCreate fills the list, and onItemClick maps the tapped entry's id to a fragment class name.
 * That name is sent in an intent to BaseActionBarActivity, which then hosts the fragment.
 */
package com.bratavio.platform.callblockui.ui.trai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.callblockui.ui.CallBlockController;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SingleTextItem;

public class AddBlockedNumberFragment extends SettingsListFragment {
    /**
     * Ids tie each entry added in addOptions to its case in onItemClick, so they only need to be
     * distinct.
     */
    private static final int ID_ADD_NUMBER = 4;
    private static final int ID_BLOCK_CONTACT = 2;
    private static final int ID_BLOCK_FROM_CALL_LOG = 1;
    /**
     * Request code for the contacts screen, the only entry started for a result.
     */
    private static final int RESULT_BLOCK_FROM_CONTACTS = 0;

    @Override
    public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingsViewHolder holder) {
    	
    	 // When canShowDialog is false, a tap only resets PermissionUtil state and opens nothing.
    	 if(!CallBlockController.canShowDialog()){
      		 
         	PermissionUtil.clearState();
      	   
         }else{
        switch (item.getId()) {
            case ID_BLOCK_CONTACT :
                Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_NAME", BlockContactsFragment.class.getName());
                // The contacts screen receives 3 under KEY_MAX_ALLOWED_SELECTION.
                intent.putExtra("KEY_MAX_ALLOWED_SELECTION", 3);
                startActivityForResult(intent, RESULT_BLOCK_FROM_CONTACTS);
                return;
            case ID_BLOCK_FROM_CALL_LOG :
                Intent intent2 = new Intent(getActivity(), BaseActionBarActivity.class);
                intent2.putExtra("EXTRA_FRAGMENT_NAME", BlockFromCallLogFragment.class.getName());
                startActivity(intent2);
                return;
            case ID_ADD_NUMBER :
                Intent intent3 = new Intent(getActivity(), BaseActionBarActivity.class);
                intent3.putExtra("EXTRA_FRAGMENT_NAME", AddBlockNumberFragment.class.getName());
                startActivity(intent3);
                return;
            // Taps on entries with any other id are ignored.
            default:
                return;
        }
        
      }
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        ((BaseActionBarActivity) getActivity()).setTitle(getString(CallBlockR.StringRes.lbl_block_new_number_heading));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entries are added before onViewCreated runs, so the list is filled before the title is
        // set.
        addOptions();
    }

    @Override
    public String getScreenName() {
        // Joins a fixed prefix and a string resource with no separator between them.
        return "Block Numbers"+getString(CallBlockR.StringRes.analytics_cb_add_number_screen);
    }

    /**
     * Display order is call log, contacts, then manual input; the ids do not follow this order.
     */
    private void addOptions() {
        addSettingItem(new SingleTextItem(ID_BLOCK_FROM_CALL_LOG, getString(CallBlockR.StringRes.lbl_block_number_add_call_log)));
         addSettingItem(new SingleTextItem(ID_BLOCK_CONTACT, getString(CallBlockR.StringRes.lbl_block_number_add_from_contacts)));
        addSettingItem(new SingleTextItem(ID_ADD_NUMBER, getString(CallBlockR.StringRes.lbl_block_number_add_from_input)));
    }
}
