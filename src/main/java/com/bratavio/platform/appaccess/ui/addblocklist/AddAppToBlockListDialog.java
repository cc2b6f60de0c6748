/*
 * Dialog asking whether to add the app named by the "PKG_NAME" argument to the lock list.
 * onCreateView sets canAddDirectly, which decides whether the positive button adds the app or
 * offers premium. onPositive acts on that flag: it locks the app directly, opens the lock-list
 * screen, or shows a premium dialog. The "don't show again" checkbox writes the inverse of its
 * state to AppAccessSettings. Cancelling also finishes the host activity.
 */
package com.bratavio.platform.appaccess.ui.addblocklist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessSettings;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.appaccess.applist.view.AppAccessLaunchFragment;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.PremiumDialogFactory;
import com.bratavio.platform.utils.ToastUtils;

import java.util.ArrayList;

public class AddAppToBlockListDialog extends BaseDialogFragment 
					implements CompoundButton.OnCheckedChangeListener, 
								BaseDialogFragment.ButtonCallback
{
	/**
	 * Null when arguments are missing or lack PKG_NAME; onViewCreated then closes the dialog.
	 */
	private String packageName;
	private boolean canAddDirectly = true;
	@Override
	public void onCreate(final Bundle icicle) 
	{
		super.onCreate(icicle);
		
		Bundle arg = getArguments();
		if (arg != null) 
		{
			packageName = arg.getString("PKG_NAME");
			
			// Only applied when arguments exist, so a dialog without arguments keeps the default
			// touch-outside behaviour until it is dismissed.
			setCanceledOnTouchOutside(false);
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
								Bundle savedInstance) 
	{
		View parentView = inflator.inflate(
								R.layout.dlg_frg_add_app_to_block_list,
								null);
		
		((CheckBox)parentView.findViewById(R.id.cb_dont_show_again)).setOnCheckedChangeListener(this);
		
		setTitle(R.string.app_name);
		setIcon(R.drawable.ic_appicon);
		setPositiveButton(R.string.btn_ok, AddAppToBlockListDialog.this);
		// Reset on every view creation so the locked-app limit is checked again, rather than
		// keeping a stale false.
		canAddDirectly = true;
		if(EditionFlags.isFdnSupportedCode(34))
		{
			// Example: with feature code 34 supported, a non-premium or rooted device that already
			// has 3 locked apps gets the buy-premium button; with 2 it can still add. A premium,
			// unrooted device never hits the limit.
			if((!ApplicationManager.getInstance().getDeviceSettings().isPremium() || 
					ApplicationManager.getInstance().getDeviceSettings().isDeviceRooted()) &&
					3 <= AppAccessController.getLockedAppCount())
			{
				setPositiveButton(R.string.aa_lbl_buy_premium, AddAppToBlockListDialog.this);
				canAddDirectly = false;
			}
		}
		
		setNegativeButton(R.string.btn_cancel,
									AddAppToBlockListDialog.this); 
		return parentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// There is nothing to show without a package, so the dialog closes before any lookup.
		if(packageName == null)
		{
			dismiss();
			return;
		}
		
		// Any failure while loading the label or icon is logged and closes the dialog, rather than
		// showing an empty entry.
		try
		{
			final String appLabel = ApplicationUtils.getAppLabel(getContext(), 
														packageName);
			Drawable appIcon = ApplicationUtils.getAppIcon(getContext(), 
											packageName);
			((ImageView) view.findViewById(R.id.iv_app_icon))
				.setImageDrawable(appIcon);
			((TextView) view.findViewById(R.id.tv_app_name)).
				setText(appLabel);
		}
		catch(Exception ex)
		{
			if(LogHelper.enabled) LogHelper.logWithThrowable("APP ACCESS", 5, "Error while showing add to lock list dialog for app : " + packageName, ex);
			dismiss();
		}
		
	}
	
	
	@Override
	public boolean onPositive(DialogFragment initiatorDialog) 
	{
			
		if(canAddDirectly){		
			//Lock the app directly if the required permissions are granted, otherwise open the lock list screen
			ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext().getApplicationContext(),
					AppAccessCard.getRequiredPermissions());
			// A null denied list is treated like an empty one. The app is locked directly only
			// when a password exists and every required permission is granted; otherwise the user
			// goes through the lock-list screen with the package preselected.
			if(SettingsUtil.hasPassword() && (deniedPermissions == null || deniedPermissions.isEmpty()))
				AppAccessController.lockApp(getContext(), packageName);
			else
				addAppToLockList(packageName);
			AnalyticsTracker.getInstance().sendEvent	(
															"App Access", 
															"Functionality",
															getString(R.string.aa_analytics_dialog_ok), 
															null
														);
		}else{
			//Show premium dialog
			BaseDialogFragment premiumDialog = PremiumDialogFactory.createPremiumDialog();
			// The premium dialog is shown only when the factory returns one and the host is a
			// BaseFragmentActivity; otherwise only the analytics event is sent.
			if(premiumDialog != null
			&& getActivity()!= null
			&& getActivity() instanceof BaseFragmentActivity)
			{
				((BaseFragmentActivity)getActivity()).showFragment(premiumDialog, "Premium Dialog");
			}
					
			AnalyticsTracker.getInstance().sendEvent	(
															"App Access", 
															"Functionality",
															getString(R.string.aa_analytics_dialog_buy_premium), 
															null
														);	
		}
		
		return canAddDirectly;
	}
	
	private void addAppToLockList(final String packageName)
	{
		// The package travels in a bundle under AA_LOCK_APP_PACKAGE, passed as the fragment
		// arguments of the BaseActionBarActivity that hosts AppAccessLaunchFragment.
		Bundle extra = new Bundle();
		extra.putString("AA_LOCK_APP_PACKAGE", packageName);
		TaskStackBuilder taskBuilder;
		taskBuilder = TaskStackBuilder.create(getActivity());
		Intent intent = new Intent(ApplicationManager.getAppContext(), BaseActionBarActivity.class);
		intent.putExtra(
									"EXTRA_FRAGMENT_NAME", 
									AppAccessLaunchFragment.class.getName()
								);
		intent.putExtra("EXTRA_FRAGMENT_ARGS", 
												extra);
		// The launch intent is added first, so the lock-list screen opens on top of it and Back
		// returns there.
		taskBuilder.addNextIntent(ToastUtils.getLaunchIntent(getContext()));
		taskBuilder.addNextIntent(intent);

    	taskBuilder.startActivities();
	}
	
	@Override
	public boolean onNegative(
					DialogFragment initiatorDialog) 
	{
		AnalyticsTracker.getInstance().sendEvent	(
														"App Access", 
														"Functionality",
														getString(R.string.aa_analytics_dialog_cancel), 
														null
													);
		return true;
	}
	
	private void dismissDialog()
	{
		// getActivity() is null once the fragment is detached, and this check avoids calling
		// finish on null.
		if(getActivity() != null)
			getActivity().finish();
	}
	
	@Override
	protected void onCancelClick()
	{
		super.onCancelClick();
		// Cancelling closes the host activity as well as the dialog.
		dismissDialog();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(R.id.cb_dont_show_again == buttonView.getId())
		{
			// Stored inverted: checking "don't show again" saves false, so the dialog is no longer
			// offered.
			AppAccessSettings.setShowAddToLockListDialog(getContext(), !isChecked);
		}
	}
}
