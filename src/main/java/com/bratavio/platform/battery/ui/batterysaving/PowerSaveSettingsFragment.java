/*
 * Shows the battery power-saving settings as a list: two switch rows, a highlighted action row, a
 * row that opens the saving-mode screen, and a spinner for the automatic-saving threshold.
 * onCreate subscribes to battery events and builds the items. onStart, and every switch change,
 * then reloads status from BatterySettingsController into the fields and pushes it into the items
 * and the action-bar title. Turning a switch on first checks permissions and, if any are denied,
 * starts a wizard; onActivityResult applies the change once the wizard reports a grant. Spinner
 * picks write the threshold straight to the controller.
 */
package com.bratavio.platform.battery.ui.batterysaving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryPermissions;
import com.bratavio.platform.battery.BatteryResources;
import com.bratavio.platform.battery.settings.BatteryController;
import com.bratavio.platform.battery.settings.BatterySettingsController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSpinnerItem;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextSwitchItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;

import java.util.ArrayList;

public class PowerSaveSettingsFragment extends SettingsListFragment implements AdapterView.OnItemSelectedListener, EventListener
{
  /**
   * Item ids for adapter.findItemById and indexOfId; onItemClick switches on the same ids.
   */
  private static final int SHOW_STANDBY_ON = 6;
  private static final int SE_ID = 7;
  private static final int AUTO_BATTERY_SAVER_SETT = 3;
  private static final int AUTOSAVE_PERCENT_SETT = 5;

  /**
   * Request codes that let onActivityResult tell which switch started the permission wizard.
   */
  private static final int AUTO_POWERSAVINGER_REQUEST_CODE = 101;
  private static final int SYSTEM_SETTINGS_REQUEST_CODE = 102;
  /**
   * Passed both when adding and removing the listener; onEvent only reacts to this id.
   */
  private static final int EVENT_BATTERY_CHANGE = 99;

  /**
   * Threshold values in spinner order; a spinner position is used directly as an index here, so
   * the string array's order has to match.
   */
  private ArrayList<Integer> m_percentOptions;
  private String m_batteryDescription = "";
  private String m_powerSaverStatus = "";
  private boolean m_showChargingScreen = false;
  private boolean m_seOn = false;

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    // Registered here and removed in onDestroy, so battery events reach onEvent for the fragment's
    // whole life.
    ApplicationManager.getInstance ().addListener (28, this, EVENT_BATTERY_CHANGE);
    buildItems ();
  }
  @Override
  public void onStart ()
  {
    super.onStart ();
    refreshSettings ();
  }
  @Override
  public String getScreenName ()
  {
    // Analytics screen name: the literal is joined to the string with no separator.
    return "Battery" + getString (BatteryResources.Strings.analytics_battery_main_settings);
  }
  private void refreshSettings ()
  {
    loadStatusValues ();
    updateActionBarTitle ();
    if (adapter != null)
    {
      // The casts assume buildItems already added these items with these types. onCreate builds
      // them before onStart triggers the first refresh.
      DoubleTextSwitchItem dt = (DoubleTextSwitchItem) adapter.findItemById (SHOW_STANDBY_ON);
      dt.checked = m_showChargingScreen;
      adapter.notifyItemChanged (adapter.indexOfId (SHOW_STANDBY_ON));
      dt = (DoubleTextSwitchItem) adapter.findItemById (SE_ID);
      dt.checked = m_seOn;
      adapter.notifyItemChanged (adapter.indexOfId (SE_ID));
      // When the saver switch is off, the threshold, configure and action rows are all disabled;
      // onItemClick ignores disabled rows.
      setSettingEnabled (AUTOSAVE_PERCENT_SETT, m_seOn);
      setSettingEnabled (AUTO_BATTERY_SAVER_SETT, m_seOn);
      setSettingEnabled (BATTERY_SAVER_ON, m_seOn);
    }
  }
  
  private void buildItems ()
  {
    DoubleTextSwitchItem sdt = new DoubleTextSwitchItem (SHOW_STANDBY_ON, getString (BatteryResources.Strings.battery_lbl_show_screen),
        getString (BatteryResources.Strings.lbl_show_screen_desc), true);
    addSettingItem (sdt);

    sdt =
        new DoubleTextSwitchItem (SE_ID, getString (BatteryResources.Strings.lbl_battery_saver_setting), getString (BatteryResources.Strings.lbl_battery_saver_setting_desc),
            true);
    sdt.setEnabled (true);
    addSettingItem (sdt);

    SettingsItem boosterItem =
        new DoubleTextItem (BATTERY_SAVER_ON, getString (BatteryResources.Strings.btn_power_boost_action), getString (BatteryResources.Strings.battery_lbl_extend_battery_by));
    boosterItem.setHideArrow (true);
    boosterItem.setHighlighted (true);
    boosterItem.setEnabled(true);
    addSettingItem (boosterItem);
    
    addSettingItem(new SettingsListAdapter.SingleTextItem(AUTO_BATTERY_SAVER_SETT, getString (BatteryResources.Strings.battery_lbl_configure_saving_mode)));

    // The list is created before selectedPercentIndex runs, because that method returns 0 while
    // the list is null.
    m_percentOptions = new ArrayList<Integer> ();
    // 0 means automatic saving is off
    m_percentOptions.add (0);
    m_percentOptions.add (30);
    m_percentOptions.add (20);
    m_percentOptions.add (10);
    String subTitle;
    int selectedPos = selectedPercentIndex ();
    // Index 0 is the "off" entry, so any other position selects the "on" subtitle.
    if (selectedPos != 0)
    {
      subTitle = getString (BatteryResources.Strings.battery_lbl_turn_on_when_desc_on);
    }
    else
    {
      subTitle = getString (BatteryResources.Strings.battery_lbl_turn_on_when_desc_off);
    }
    addSettingItem (new DoubleTextSpinnerItem (AUTOSAVE_PERCENT_SETT, getString (BatteryResources.Strings.battery_lbl_turn_on_when), subTitle, getResources ().getStringArray (BatteryResources.BatteryArrays.below_percent_array), selectedPos, this, true));
  }
  @Override
  public void onItemClick (SettingsListAdapter adapter, int position, View v, SettingsItem config, SettingsViewHolder vh)
  {
    SettingsItem gd = config;

    // Taps on disabled rows do nothing.
    if (gd.enabled)
    {
      switch (gd.getId ())
      {
        case SHOW_STANDBY_ON:
          boolean newOn=true;
          DoubleTextSwitchHolder dth = (DoubleTextSwitchHolder) vh;
          // The checkbox still shows the state before this tap, so the new value is its inverse:
          // checked means the user is turning it off.
          if(dth.checkBox.isChecked())
            newOn = false;
          // Only turning on needs a permission; turning off is applied at once.
          if (newOn == true)
          {
            if(!checkPermissionsAndLaunch(BatteryPermissions.systemAlertWindowPermissions, AUTO_POWERSAVINGER_REQUEST_CODE))
            {
              if(LogHelper.enabled)LogHelper.logMessage("BATTERY", 5,"FrgBatterySettings: onListItemClicked(): Charging overlay: Permission not granted");
              // The wizard has been started; the setting stays unchanged until onActivityResult
              // sees a grant for this request code.
              break;
            }
          }
          setShowChargingScreen(newOn);
          break;
        case SE_ID:
          newOn=true;
          dth = (DoubleTextSwitchHolder) vh;
          if(dth.checkBox.isChecked())
            newOn = false;
          if (newOn == true)
          {
            // Same flow as the charging-screen switch, using the write-settings permissions and
            // the other request code.
            if(!checkPermissionsAndLaunch(BatteryPermissions.writeSettingsPermissions, SYSTEM_SETTINGS_REQUEST_CODE))
            {
              break;
            }
          }
           
          setPowerBoost(newOn);
          break;
        case BATTERY_SAVER_ON:
          BatteryUIHelper.powerSaveAction ();
          break;          
        case AUTO_BATTERY_SAVER_SETT:
          // Opens the saving-mode config fragment inside a generic activity, which reads the
          // fragment class name from the extra.
          Intent i = new Intent(getActivity(), BaseActionBarActivity.class);
          i.putExtra("EXTRA_FRAGMENT_NAME", BatterySaveCardFragment.SavingModeConfigFragment.class.getName());
          this.startActivity(i);           
          break;
        default:
          break;
      }// end switch
    }// end if
  }
  /**
   * Maps the stored value to a spinner position. Example: stored 20 gives indexOf 2; stored 15 is
   * not in the list, so indexOf gives -1 and position 0 ("off") is kept. Auto-saving disabled also
   * gives 0.
   */
  private int selectedPercentIndex ()
  {
    int selectedPos = 0;
    if (BatterySettingsController.isAutoPowerSavingEnabled () && m_percentOptions != null)
    {
      int prevSelectedPercent = BatterySettingsController.getNoOfTimesPowerSaved ();
      int index = m_percentOptions.indexOf (prevSelectedPercent);
      if(index >= 0)
        selectedPos = index;
    }
    return selectedPos;
  }

  @Override 
  public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
  {

    int selectedPos = selectedPercentIndex ();

    // The spinner also reports its initial selection; when the position already matches the stored
    // value nothing is written or tracked.
    if (selectedPos != position)
    {
      int sel = 0;
      int val = 0;
      DoubleTextSpinnerItem temp = (DoubleTextSpinnerItem) adapter.findItemById (AUTOSAVE_PERCENT_SETT);
      // The position is kept on the item even when the row is disabled, so a rebind shows the
      // user's pick, but nothing is saved in that case.
      temp.selectedPosition = position;
      if (m_percentOptions != null)
      {
        sel = position;
        val = m_percentOptions.get (sel);
      }
      if(temp.enabled)
      {
        String batteryPer;
        // Example: position 1 gives val 30, which enables auto-saving at 30; position 0 gives val
        // 0, which disables auto-saving and leaves the stored percentage as it was.
        if (val != 0)
        {
          batteryPer = getString (BatteryResources.Strings.analytics_battery_auto_enabled_perc) + " " + val;
          BatterySettingsController.setAutoPowerSavingEnabled(true);
          BatterySettingsController.setAutoSavingPerc(val);
          temp.subtitle = getString (BatteryResources.Strings.battery_lbl_turn_on_when_desc_on);
        }
        else
        {
          batteryPer = getString (BatteryResources.Strings.analytics_battery_auto_disabled);
          BatterySettingsController.setAutoPowerSavingEnabled(false);
          temp.subtitle = getString (BatteryResources.Strings.battery_lbl_turn_on_when_desc_off);
        }
        adapter.notifyItemChanged (adapter.indexOfId (AUTOSAVE_PERCENT_SETT));
        AnalyticsTracker.getInstance ().sendEvent("Battery", "Setting Changed", batteryPer, null);
        if(LogHelper.enabled)LogHelper.logMessage("BATTERY", 1,"FrgBatterySettings: set auto %:" + val);
      }
    }
  }// end onItemSelected()
  @Override 
  public void onNothingSelected (AdapterView<?> parent)
  {}
  private void updateActionBarTitle()
  {
    // Assumes the host activity is a BaseActionBarActivity; the title shows a fixed first line,
    // the battery description and the saver status.
    BaseActionBarActivity activity = (BaseActionBarActivity) getActivity ();
    activity.setTitles(getString (BatteryResources.Strings.battery_lbl_title_line_1),
      m_batteryDescription,
      m_powerSaverStatus);
  }
  private void loadStatusValues()
  {
    // Battery level and charging state are read from the device each time, so the description
    // matches the current state.
    m_batteryDescription = BatteryUIHelper.getBatteryDescription (DeviceInfo.getBatteryLevel (getActivity ()), DeviceInfo.isCharging (getActivity ()));
    m_seOn = BatterySettingsController.isAutoSavingSupported();
    m_showChargingScreen = BatterySettingsController.canAutoSave();
    
    m_powerSaverStatus = m_seOn? getString (BatteryResources.Strings.lbl_battery_saver_on):getString (BatteryResources.Strings.lbl_battery_saver_off);
    // The charging-screen flag overrides the saver status: with the saver on but the screen off,
    // the status becomes the safe-charging-off label.
    m_powerSaverStatus = m_showChargingScreen? m_powerSaverStatus:getString (BatteryResources.Strings.lbl_safe_charging_off);
  }
  @Override
  public void onDestroy ()
  {
    super.onDestroy ();
    // Uses the same arguments as the registerListener call in onCreate, so the listener added
    // there is the one removed.
    ApplicationManager.getInstance ().removeListener (28, this, EVENT_BATTERY_CHANGE);
    if (adapter != null)
      adapter.clearItems ();
    // With the adapter nulled, a later refreshSettings skips the item updates because of its null
    // check.
    adapter = null;
    m_percentOptions = null;
  }
  @Override
  public int onEvent (int eventId, Object data)
  {
    switch (eventId)
    {
      case EVENT_BATTERY_CHANGE:
        // The title update is posted to the UI thread. Only the title and status fields are
        // refreshed here; switch rows change on the next refreshSettings.
        getActivity ().runOnUiThread (new Runnable()
        {
          public void run ()
          {
            try
            {
              loadStatusValues ();
              updateActionBarTitle();
            }
            catch (Exception ex)
            {
              // Failures are logged, not thrown, so a bad update does not break event delivery.
              if(LogHelper.enabled)LogHelper.logMessage("BATTERY", 5,"FrgBatterySettings: eventNotify(): Exception " + ex);
            }
          }
        });
        break;
    }
    return 2;
  }

  private void setShowChargingScreen (boolean val)
  {
    // Saves the flag, records the change in analytics, then refreshes so the switch shows the
    // value read back from the controller.
    BatterySettingsController.setAutoSavingAllowed (val);
    String subTitle = val ? getString (BatteryResources.Strings.analytics_battery_overlay_on):getString (BatteryResources.Strings.analytics_battery_overlay_off);
    AnalyticsTracker.getInstance ().sendEvent("Battery", "Setting Changed", subTitle, null);
    if(LogHelper.enabled)LogHelper.logMessage("BATTERY", 1,"FrgBatterySettings: setShowChargingScreen:" + val);
    this.refreshSettings ();
  }

  private void setPowerBoost (boolean val)
  {
    BatterySettingsController.setAutoSavingNotified (val);
    String mode = val ? getString (BatteryResources.Strings.lbl_battery_saver_on):getString (BatteryResources.Strings.lbl_battery_saver_off);
    AnalyticsTracker.getInstance ().sendEvent("Battery", "Setting Changed", mode, null);
    if(LogHelper.enabled)LogHelper.logMessage("BATTERY", 1,"FrgBatterySettings: setPowerBoost:" + val);
    // Turning the saver off also resets BatteryController's state.
    if (!val)
      BatteryController.resetAllState ();
    this.refreshSettings ();
  }
  /**
   * Returns true when nothing is denied, so the caller applies the change now. Otherwise it starts
   * the wizard with only the denied permissions and returns false, and the result arrives in
   * onActivityResult under requestCode.
   */
  private boolean checkPermissionsAndLaunch (String[] permissions, int requestCode)
  {
    ArrayList<String> permNeeded = PermissionUtil.getDeniedPermissions (getActivity(), permissions);

    boolean result = true;
    // No permission needed or all permissions already granted, hence return
    
    if (permNeeded == null || permNeeded.isEmpty())
      return result;

    result = false;
    
    // Start permission wizard
    Intent intent = PermissionUtil.createWizardIntent (getContext ());

    // put permissions info for next wizard steps
    Bundle args = new Bundle();
    args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, permNeeded);
    intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
    startActivityForResult(intent, requestCode);
    return result;
  }

  /**
   * Id of the highlighted action row; it runs BatteryUIHelper.powerSaveAction when tapped.
   */
  private static final int BATTERY_SAVER_ON = 2;

  @Override
  public void onActivityResult (int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult (requestCode, resultCode, data);

    boolean permissionGranted = true;

    // Results with no data, or with other request codes, are ignored, so the switch stays off.
    if((SYSTEM_SETTINGS_REQUEST_CODE == requestCode || AUTO_POWERSAVINGER_REQUEST_CODE == requestCode) && data != null){

      boolean permVal[] = data.getBooleanArrayExtra (PermissionUtil.PERMISSION_STATUS_KEY);

      //Check if permission is granted
      if(permVal ==  null || !permVal[0]){
        permissionGranted = false;
        PermissionUtil.clearState ();
      }


      if(permissionGranted){
        // The request code picks which switch to turn on now that the permission is granted.
        if(AUTO_POWERSAVINGER_REQUEST_CODE == requestCode)
        {
          setShowChargingScreen (true);
        }
        else
        {
          setPowerBoost (true);
        }
      }

    }
  }
}
