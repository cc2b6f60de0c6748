/*
 * Shows the vault's settings list and routes taps on its items to the screens behind them.
 * onCreate fills the list through loadSettingItems, which adds a contact-vault entry with id 0 and
 * an intruder-images entry with id 5 whose enabled flag records whether a front camera is
 * available. onStart launches the settings intent with request code 2001 when no password is set
 * or the ready check passes, and onActivityResult finishes the host activity if that request
 * returns anything but RESULT_OK. onItemClick switches on the item id and builds
 * password-protected intents that carry the intruder bundle when one exists, starting them for
 * result with request code 1. Two toast fields are cancelled and cleared in onDestroy.
 */
package com.bratavio.platform.vault.ui.intruder;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.antitheft.util.FallbackCards;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PrivacyProtectionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.StubConstants;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.vault.PrivacyTypes;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.VaultUiHelper;

/**
 * The list content comes from addSettingItem calls made in onCreate, which the fragment lifecycle
 * runs before onCreateView, so the items exist before the view is built.
 */
public class VaultOverviewFragment
  extends SettingsListFragment
{
  /**
   * Kept so that a repeated tap on the disabled intruder item cancels the previous toast before a
   * new one is made. It is cleared in onDestroy.
   */
  private Toast frontCameraToast;
  private Toast upgradeToast;
  
  @Override
  public String getScreenName()
  {
    // The literal prefix Vault is joined to the localized summary string with no separator.
    return "Vault" + getString(PrivacyTypes.StringIds.vault_summary);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Items are added here, once per fragment creation, ahead of onCreateView.
    loadSettingItems();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ((BaseActionBarActivity)getActivity()).setTitle(getString(PrivacyTypes.StringIds.lbl_vault_heading));
    // The host must be a BaseActionBarActivity, or the cast above throws ClassCastException. The
    // heading is set before the superclass builds the view.
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // This check runs on every start, not only the first, so the settings screen opens again each
    // time the fragment starts while the condition holds.
    if ((!SettingsUtil.hasPassword()) || (SettingsUtil.checkReadyState(false))) {
      // Request code 2001 ties the result back to the check in onActivityResult.
      startActivityForResult(SettingsUtil.buildDirectSettingsIntent(getContext()), 2001);
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK. Any other result, including RESULT_CANCELED (0) from backing out,
    // finishes the host activity.
    if ((2001 == requestCode) && (-1 != resultCode))
    {
      getActivity().finish();
    }
  }
  
  @Override
  public void onItemClick(SettingsListAdapter adapter, int position, View view, SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder holder)
  {
    boolean hasPrivateContacts = false;
    // Fetched once per tap and attached as EXTRA_INTRUDER_BUNDLE to whichever intent is launched.
    // A null bundle is left off the intent.
    Bundle bundle = VaultUtil.getIntruderBundle();
    Intent intent = null;
    // Each case matches the id given when the item was created. An id without a case does nothing.
    switch (item.getId())
    {
    case 0: 
    {
      try
      {
        hasPrivateContacts = PrivacyProtectionUtil.hasPrivateContacts();
      }
      catch (Exception exc)
      {
        // a failed lookup counts as no private contacts
      }
      String fragmentName = null;
      // With at least one private contact, the main class name is used. With none, or when the
      // lookup threw, the detail class name is used.
      if (hasPrivateContacts)
      {
        fragmentName = PrivacyProtectionUtil.getPrivacyMainClassName();
      }
      else
      {
        fragmentName = PrivacyProtectionUtil.getPrivacyDetailClassName();
      }
      if (!StringUtils.isBlank(fragmentName))
      {
        Class<?> actClass = PrivacyProtectionUtil.getVaultActivityClass();
        // A null activity class leaves the tap without effect.
        if (actClass != null)
        {
          intent = new Intent(getActivity(), actClass);
          intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
          intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
          if (bundle != null)
          {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
          }
          // Started from the activity rather than the fragment, so the request-code-1 result goes
          // to the activity's onActivityResult and not to this fragment's.
          getActivity().startActivityForResult(intent, 1);
        }
      }
      break;
    }
    case 2: 
      // While FallbackCards reports visible, the tap only shows the upgrade-in-progress message.
      if (FallbackCards.isVisible())
      {
        ToastUtils.showToastById(PrivacyTypes.StringIds.lbl_vault_upgrade_in_progress, 0);
      }
      else
      {
        String fragmentName = FallbackCards.getTitle();
        if (!StringUtils.isBlank(fragmentName))
        {
          // When no storage is available, the error toast shows and break leaves the switch
          // without launching anything.
          if (!StorageUtils.hasStorage(getActivity())) {
            ToastUtils.showToastById(PrivacyTypes.StringIds.error_vault_no_storage_available, 0);
            break;
          }
          intent = new Intent(getActivity(), FallbackCards.getActivityClass());
          intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
          intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
          if (bundle != null)
          {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
          }
          getActivity().startActivityForResult(intent, 1);
        }
      }
      break;
    case 3: 
      if (FallbackCards.isVisible())
      {
        ToastUtils.showToastById(PrivacyTypes.StringIds.lbl_vault_upgrade_in_progress, 0);
      }
      else
      {
        String fragmentName = FallbackCards.getSubtitle();
        if (!StringUtils.isBlank(fragmentName))
        {
          if (!StorageUtils.hasStorage(getActivity())) {
            ToastUtils.showToastById(PrivacyTypes.StringIds.error_vault_no_storage_available, 0);
            break;
          }
          // Unlike case 2, the target here is BaseActionBarActivity itself, with the fragment
          // named in the extra.
          intent = new Intent(getActivity(), BaseActionBarActivity.class);
          intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
          intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
          if (bundle != null)
          {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
          }
          getActivity().startActivityForResult(intent, 1);
        }
      }
      break;
    case 5: 
      // enabled comes from the front-camera check in loadSettingItems. Without a front camera,
      // the item shows a toast instead of opening the gallery.
      if (((SettingsListAdapter.SingleTextItem)item).enabled)
      {
        intent = GalleryIntruderUtil.createGalleryIntent();
        if (intent != null)
        {
          intent.putExtra("keyFolder", ".Vault");
          intent.putExtra("keyScreenTitle", ResourceHelper.getStringResource(PrivacyTypes.StringIds.lbl_vault_title));
          intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
          if (bundle != null)
          {
            intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
          }
          getActivity().startActivityForResult(intent, 1);
          // Reached only when the gallery intent was created and launched. A null intent skips the
          // reset and the analytics event.
          scheduleVaultRefresh();
          AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", getString(PrivacyTypes.StringIds.analytics_vault_intruder_gallery_visited), null);
        }
      }
      else
      {
        if (frontCameraToast != null) {
          frontCameraToast.cancel();
        }
        // The new toast replaces the cancelled one in the field, so the next tap or onDestroy can
        // cancel it.
        frontCameraToast = ToastUtils.makeToastById(PrivacyTypes.StringIds.error_vault_front_camera_not_available, 0);
      }
      break;
    case 6: 
    {
      // The confirmation toast and analytics event follow unconditionally after this call.
      VaultUiHelper.createVaultShortcut(true);
      ToastUtils.showToast(ResourceHelper.getStringResource(PrivacyTypes.StringIds.msg_vault_shortcut_created), 1);
      // The enabled-format string gets the shortcut label as its single argument, and the result
      // becomes the event label.
      String strAnalyticsEvent = String.format(ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_enabled), new Object[] { ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_create_vault_shortcut) });
      AnalyticsTracker.getInstance().sendEvent("Vault", "Setting Changed", strAnalyticsEvent, null);
      break;
    }
    case 7: 
    {
      VaultUiHelper.createSecureCameraShortcut(true);
      ToastUtils.showToast(ResourceHelper.getStringResource(PrivacyTypes.StringIds.msg_vault_camera_shortcut_created), 1);
      String strAnalyticsEvent = String.format(ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_enabled), new Object[] { ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_create_secure_camera_shortcut) });
      AnalyticsTracker.getInstance().sendEvent("Vault", "Setting Changed", strAnalyticsEvent, null);
      break;
    }
    case 8: 
    {
      // A blank name launches nothing and only logs, and only when logging is enabled.
      String fragmentName = StubConstants.getStubString();
      if (!StringUtils.isBlank(fragmentName))
      {
        if (!StorageUtils.hasStorage(getActivity())) {
          ToastUtils.showToastById(PrivacyTypes.StringIds.error_vault_no_storage_available, 0);
          break;
        }
        intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", fragmentName);
        intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        if (bundle != null)
        {
          intent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
        }
        getActivity().startActivityForResult(intent, 1);
      }
      else if (LogHelper.enabled)
      {
        LogHelper.logMessage("VAULT", 1, "Document vault module's home screen fragment not found.");
      }
      break;
    }
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Cancelling keeps a pending or showing toast from outliving the fragment, and nulling drops
    // the reference.
    if (upgradeToast != null)
    {
      upgradeToast.cancel();
      upgradeToast = null;
    }
    if (frontCameraToast != null)
    {
      frontCameraToast.cancel();
      frontCameraToast = null;
    }
  }
  
  private void loadSettingItems()
  {
    // KitKat and later get a separate description string for the contact vault item.
    String strContactVaultDesc = DeviceInfo.isKitKatOrLater() ? getString(PrivacyTypes.StringIds.lbl_vault_contact_vault_description_above_kitkat) : getString(PrivacyTypes.StringIds.lbl_vault_contact_vault_description);
    addSettingItem(new SettingsListAdapter.DoubleTextItem(0, getString(PrivacyTypes.StringIds.lbl_vault_contact_vault_title), strContactVaultDesc));
    
    // Stored as the item's enabled flag, which onItemClick reads back as enabled.
    boolean isVaultIntruderGalleyEnabled = DeviceInfo.isFrontCameraAvailable(ApplicationManager.getAppContext());
    // Id 5 selects the case in onItemClick that opens the intruder gallery.
    addSettingItem(new SettingsListAdapter.SingleTextItem(5, getString(PrivacyTypes.StringIds.lbl_vault_view_intruder_images), isVaultIntruderGalleyEnabled));
  }
  
  private void scheduleVaultRefresh()
  {
    // Resets the stored intruder image count to zero, then cancels the notification with id 4500
    // and removes dashboard card 53.
    VaultHelper.setIntruderImageCount(0);
    
    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 4500);
    
    DashboardCardManager.getInstance().removeCard(53);
  }
}
