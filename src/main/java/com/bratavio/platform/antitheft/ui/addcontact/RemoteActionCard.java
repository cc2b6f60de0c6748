/*
 * Builds the settings-list screen that explains the remote commands: trace, lock, unlock, wipe and
 * ring. onCreate adds one item per command, each with a title and a command text whose bracketed
 * part is colored in the link color. onViewCreated sets the host activity's title and subtitle.
 * Item clicks are ignored.
 */
package com.bratavio.platform.antitheft.ui.addcontact;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntiTheftStrings.Colors;
import com.bratavio.platform.antitheft.AntiTheftStrings.Messages;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SpannableTextItem;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Remote actions card class
 *
 */
public class RemoteActionCard extends SettingsListFragment{

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast that follows needs the host activity to be a BaseActionBarActivity and throws
        // ClassCastException otherwise; the middle title argument is passed as null.
        super.onViewCreated(view, savedInstanceState);        
        
        ((BaseActionBarActivity)getActivity()).setTitles( ResourceHelper.getStringResource(AntiTheftStrings.Messages.at_remote_action_title),null, ResourceHelper.getStringResource(AntiTheftStrings.Messages.at_remote_action_subtitle_not_rdm));
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // The shown text comes from ResourceHelper, but the bracket positions are found in
        // getString of the same id, so both must give identical strings. For example, in a text
        // such as "TRACE [pin]", '[' is at 6 and ']' at 10, so the characters 6 through 10 are
        // colored.
        addSettingItem(new SpannableTextItem(0, ResourceHelper.getStringResource( Messages.trace_command_title), highlightCommand(ResourceHelper.getStringResource( Messages.trace_command),getString(Messages.trace_command).indexOf('['),getString(Messages.trace_command).indexOf(']'))));
        
        addSettingItem(new SpannableTextItem(1, ResourceHelper.getStringResource( Messages.lock_command_title), highlightCommand(ResourceHelper.getStringResource( Messages.lock_command),getString(Messages.lock_command).indexOf('['),getString(Messages.lock_command).indexOf(']'))));
        
        // Item ids are not in order (0, 1, 10, 2, 5); the list shows items in the order of these
        // add calls.
        addSettingItem(new SpannableTextItem(10, ResourceHelper.getStringResource( Messages.unlock_command_title), highlightCommand(ResourceHelper.getStringResource( Messages.unlock_command),getString(Messages.unlock_command).indexOf('['),getString(Messages.unlock_command).indexOf(']'))));
        
        addSettingItem(new SpannableTextItem(2, ResourceHelper.getStringResource( Messages.wipe_command_title), highlightCommand(ResourceHelper.getStringResource( Messages.wipe_command),getString(Messages.wipe_command).indexOf('['),getString(Messages.wipe_command).indexOf(']'))));
        
        addSettingItem(new SpannableTextItem(5, ResourceHelper.getStringResource( Messages.ring_command_title), highlightCommand(ResourceHelper.getStringResource( Messages.ring_command),getString(Messages.ring_command).indexOf('['),getString(Messages.ring_command).indexOf(']'))));
        
    }

    @Override
    public String getScreenName() {
        // Screen names share the "Anti-theft:" prefix used by the other cards.
        return "Anti-theft:" + ResourceHelper.getStringResource(Messages.ga_at_remote_action);
    }

    
    /**
     * To highlight remote action commands
     * @param command string
     * @return spannable string
     */
    private SpannableString highlightCommand(String command, int start , int end){
        
        SpannableString sCommand=new SpannableString(command);
        
        // end+1 is needed because setSpan's end is exclusive, so this makes the closing bracket
        // colored too. If '[' is missing, start is -1, and if only ']' is missing, end+1 is 0,
        // which is below start; SpannableString throws IndexOutOfBoundsException in both cases.
        sCommand.setSpan(new ForegroundColorSpan(getResources().getColor(Colors.link)), start,end+1, 0);        
        
        return sCommand;
    }

    /**
     * Clicks on the command items do nothing.
     */
    @Override
    public void onItemClick(SettingsListAdapter adapter, int position,
            View anchorView,
            SettingsItem itemClicked,
            SettingsViewHolder holder) {
        
    }
    
}
