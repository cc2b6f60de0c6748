/*
 * Shows the privacy advisor settings screen: a master on/off switch (id 10), a header (id 11) and
 * eight category rows (ids 0 to 7) whose subtitles show the number of records found for each
 * category. onCreate builds the rows and then calls startLoadingCounts. That runs a LoadTask on a
 * single-thread executor, which queries each category in the background and hands each count to
 * setItemSubtitle on the UI thread. Flipping the switch saves the setting through
 * PrivacyAdvisorController, registers or removes this fragment as a listener and rechecks the
 * rows. Event 110 reloads the counts while the feature is on, and tapping a category row or the
 * action item opens AppListFragment for that id or shows the disabled dialog.
 */
package com.bratavio.platform.privacyadvisor.ui.appdetails;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.privacyadvisor.PrivacyTypes;
import com.bratavio.platform.privacyadvisor.controller.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PrivacyAdvisorUiHelper;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.privacyadvisor.PrivacyAdvisor;
import com.bratavio.sdk.privacyadvisor.PrivacyRecord;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrivacyAdvisorFragment extends SettingsListFragment implements EventListener {
	private ExecutorService executor;

	/**
	 * Holds the latest count load; startLoadingCounts and onDestroy cancel it before dropping it,
	 * so at most one task is referenced at a time.
	 */
	private LoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Single thread, so count loads run one at a time in submit order. onDestroy shuts it
		// down.
		executor = Executors.newSingleThreadExecutor();
		ApplicationManager.getInstance().addListener(55, this, 0);
		final boolean isPaEnabled = PrivacyAdvisorController.isEnabled();

		if (isPaEnabled == true) {
			ApplicationManager.getInstance().addListener(55, this, 0);
		}

		// Its initial checked state mirrors the controller; onItemClick treats id 10 as the toggle
		// that turns the whole feature on or off.
		addSettingItem(new SettingsListAdapter.DoubleTextSwitchItem(10, ResourceHelper
				.getStringResource(PrivacyTypes.Strings.lbl_privacy_advisor_title), ResourceHelper
				.getStringResource(PrivacyTypes.Strings.msg_pa_feature_info), isPaEnabled));

		addSettingItem(new SettingsListAdapter.HeaderSingleTextItem(11, ResourceHelper
				.getStringResource(PrivacyTypes.Strings.title_pa_permissionlist)));

		// Every category row starts with the no-apps subtitle and is enabled only if the feature
		// is on; LoadTask later replaces the subtitle of the row with the same id.
		for (int i = 0; i < 8; i++) {
			addSettingItem(new SettingsListAdapter.DoubleTextItem(i,
					PrivacyAdvisorUiHelper.getCategoryTitle(i),
					getString(PrivacyTypes.Strings.lbl_no_apps_using_permission),
					isPaEnabled));
		}

		// Runs after the rows are added, because setItemSubtitle finds each row by id when a count
		// arrives.
		startLoadingCounts();

		// Trust action in the action bar
		BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
		// The action item id 9 is also passed as the permission type when the feature is on.
		activity.addMenuItem(new BaseActionBarActivity.ActionItem(9, null, PrivacyTypes.DrawableIds.ic_trust, false, new BaseActionBarActivity.ActionItemListener() {
			@Override
			public void onItemSelected(BaseActionBarActivity.ActionItem item) {

				if (PrivacyAdvisorController.isEnabled() == true) {
					openPermissionDetails(9);
				}
				else {
					showDisabledDialog();
				}

			}
		}));
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		BaseActionBarActivity actionActivity = (BaseActionBarActivity) getActivity();
		actionActivity.setTitle(ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_privacy_advisor_heading));
		return (super.onCreateView(layoutInflater, viewGroup, savedInstanceState));
	}

	private void startLoadingCounts() {
		// cancel(false) does not interrupt a query already running; it lets the old task finish,
		// but no more progress updates from it reach the rows.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		loadTask = new LoadTask(this);
		loadTask.executeOnExecutor(executor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		// Undoes the registration made in onCreate and when the switch is turned on; shutdownNow
		// then stops the executor's thread.
		ApplicationManager.getInstance().removeListener(55, this, 0);
		executor.shutdownNow();
	}

	@Override
	public String getScreenName() {
		return ("Privacy Adviser" + ResourceHelper
				.getStringResource(PrivacyTypes.Strings.analytics_privacy_advisor_main_settings));
	}

	/**
	 * Ids 0 to 7 open details only if their row is enabled, id 10 toggles the feature, and id 11,
	 * the header, does nothing.
	 */
	@Override
	public void onItemClick(SettingsListAdapter parent, int position, View view, SettingsListAdapter.SettingsItem item,
			SettingsListAdapter.SettingsViewHolder holder) {
		boolean isInfey = false;
		final int id = item.getId();

		switch (id) {
			case 0: {
				// The row's enabled flag was set from the feature state when the row was built or
				// last rechecked.
				isInfey = item.enabled ? true : false;
				break;
			}
			case 1: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 2: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 3: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 4: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 5: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 6: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 7: {
				isInfey = item.enabled ? true : false;
				break;
			}
			case 10: {
				final SettingsListAdapter.DoubleTextSwitchHolder customHolder = (SettingsListAdapter.DoubleTextSwitchHolder) holder;
				// The box is read before it is flipped. For example, if it is checked, the item
				// and box become unchecked, the controller is set to false and the listener is
				// removed.
				final boolean isChecked = customHolder.checkBox.isChecked();
				((SettingsListAdapter.DoubleTextSwitchItem) item).checked = !isChecked;
				customHolder.checkBox.setChecked(!isChecked);
				PrivacyAdvisorController.setEnabled(!isChecked);

				// Reads the state back from the controller to choose between registering and
				// unregistering and which analytics label to send.
				if (PrivacyAdvisorController.isEnabled() == true) {
					ApplicationManager.getInstance().addListener(55, this, 0);
					final String label = ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_privacy_advisor_enabled)
							+ ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_privacy_advisor_settings);
					AnalyticsTracker.getInstance().sendEvent("Privacy Adviser",
							"Setting Changed", label, null);
				}
				else {
					ApplicationManager.getInstance().removeListener(55, this, 0);
					final String label = ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_privacy_advisor_disabled)
							+ ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_privacy_advisor_settings);
					AnalyticsTracker.getInstance().sendEvent("Privacy Adviser",
							"Setting Changed", label, null);
				}

				// Rechecks every index from 2 up to the adapter's item count so the rows below the
				// switch follow the new state.
				for (int i = 2; i < parent.getItemCount(); i++) {
					setSettingChecked(i, !isChecked);
				}

				break;
			}
		}

		// Any other id reaches here; an id outside 0 to 7 leaves isInfey false, so it shows the
		// disabled dialog.
		if ((id != 11) &&
				(id != 10)) {
			if (isInfey == true) {
				openPermissionDetails(id);
			}
			else {
				showDisabledDialog();
			}
		}
	}

	private void showDisabledDialog() {
		final BaseDialogFragment dialogFragment = new BaseDialogFragment();
		dialogFragment.setDescription(ResourceHelper
				.getStringResource(PrivacyTypes.Strings.msg_pa_privacy_adviser_disabled));
		dialogFragment.setPositiveButton(ResourceHelper
				.getStringResource(PrivacyTypes.Strings.btn_ok), null);

		final BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
		baseActionBarActivity.showFragment(dialogFragment, null);
	}

	/**
	 * Opens a new BaseActionBarActivity that hosts AppListFragment, with the id (0 to 7 from a
	 * row, or 9 from the action item) passed as Permission_Type in the fragment arguments.
	 */
	private void openPermissionDetails(int id) {
		final Bundle data = new Bundle();
		data.putInt("Permission_Type", id);
		final Intent appListIntent = new Intent(getActivity(), BaseActionBarActivity.class);
		appListIntent.putExtra("EXTRA_FRAGMENT_NAME", AppListFragment.class.getName());
		appListIntent.putExtra("EXTRA_FRAGMENT_ARGS", data);
		startActivity(appListIntent);
	}

	@Override
	public int onEvent(int eventId, Object object) {
		// Returns 2 only when event 110 arrives while the feature is on and a reload has started;
		// any other case returns 3.
		int result = 3;

		switch (eventId) {
			case 110: {
				if (LogHelper.enabled) {
					LogHelper.logMessage("PRIVACY ADVISOR", Log.DEBUG, "PASettings -> DB Event Received on Main Settings List");
				}
				if (PrivacyAdvisorController.isEnabled() == true) {
					startLoadingCounts();
					result = 2;
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Static, so the task keeps no strong reference to the fragment; it reaches the fragment only
	 * through fragmentRef, which may be cleared after the fragment is gone.
	 */
	static private class LoadTask extends AsyncTask<Void, Integer, Void> {
		private final WeakReference<PrivacyAdvisorFragment> fragmentRef;

		LoadTask(PrivacyAdvisorFragment fragment) {
			super();
			fragmentRef = new WeakReference<PrivacyAdvisorFragment>(fragment);
		}

		protected Void doInBackground(Void... voids) {
			// The loop sits inside the try block, so an exception in one category stops the
			// queries for all later categories.
			try {
				for (int i = 0; i < 8; i++) {
					final List<PrivacyRecord> recordList = PrivacyAdvisor.queryRecords(2, i);
					// A null result publishes nothing, so that row keeps its previous subtitle.
					if (recordList != null) {
						publishProgress(recordList.size(), i);
					}
				}
			}
			catch (Exception e) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("PRIVACY ADVISOR", Log.WARN, "PASettings -> doInBackground() exception: " + e);
				}
			}
			return (null);
		}

		protected void onProgressUpdate(Integer... progress) {
			if (fragmentRef.get() != null) {
				try {
					// Picks the string by count: 0 gives the no-apps text, 1 the single-app text,
					// and for example 3 is formatted into the count text.
					int count = progress[0] != null ? progress[0] : 0;
					final String subTitle;
					if (count < 1) {
						subTitle = ResourceHelper.getStringResource(PrivacyTypes.Strings.lbl_no_apps_using_permission);
					}
					else if (count == 1) {
						subTitle = ResourceHelper.getFormattedString(PrivacyTypes.Strings.lbl_one_app_using_permission, count);
					}
					else {
						subTitle = ResourceHelper.getFormattedString(PrivacyTypes.Strings.lbl_cnt_apps_using_permission, count);
					}
					// progress[1] is the category index i from doInBackground, which is also the
					// row's item id.
					fragmentRef.get().setItemSubtitle(progress[1], subTitle);
				}
				catch (Exception e) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("PRIVACY ADVISOR", Log.WARN,
								"PASettings -> onProgressUpdate() exception: " + e);
					}
				}
			}
		}

		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Sets the subtitle on the row with this id and then refreshes that row at its current
	 * position in the adapter.
	 */
	private void setItemSubtitle(int id, final String subTitle) {
		final SettingsListAdapter.DoubleTextItem item = (SettingsListAdapter.DoubleTextItem) adapter.findItemById(id);
		item.subtitle = subTitle;
		adapter.notifyItemChanged(adapter.indexOfId(id));
	}

}
