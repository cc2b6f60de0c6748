/*
 * Shows a summary of mobile data usage: the total for the last 7 days, a daily average, a 30-day
 * bar chart and a link to a per-app breakdown. LoadSummaryTask does the queries off the UI thread.
 * It writes each result into a fragment field and then publishes a step code, and onProgressUpdate
 * copies that field into its view. The task starts in onCreate and starts again on each local
 * data-updated broadcast, and loadSummary cancels any task still running first. Below API level M,
 * totals are queried without a subscriber id; from M on, they are summed over each supported IMSI.
 */
package com.bratavio.platform.networkmonitor.ui.appwise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.charting.charts.BarChart;
import com.bratavio.platform.charting.data.ChartEntry;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.networkmonitor.DataPlanUtils;
import com.bratavio.platform.networkmonitor.dataplan.TrackerHelper;
import com.bratavio.platform.networkmonitor.handler.NetworkMonitorHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.NetworkMonitor;
import com.bratavio.sdk.networkmonitor.UsageConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeMap;

public class DataUsageSummaryFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Formatted 7-day total, written by computeLast7DayUsage in the background and shown by step 2
	 * of onProgressUpdate.
	 */
	private String last7DayValue;
	private String networkType;
	private TextView dailyAverageText;
	private TextView last7DayText;
	private String dailyAverageValue;
	private RelativeLayout appWiseLayout;
	private View separatorView;
	private BarChart usageChart;
	/**
	 * Replaced as a whole list by prepareChartEntries or loadChartEntries, then read by step 4 or
	 * 5.
	 */
	private ArrayList<ChartEntry> chartEntries;
	private LoadSummaryTask loadTask;
	/**
	 * Set by computeUsageFlags; step 3 uses it to show or hide the app-wise row and its separator.
	 */
	private boolean	hasUsageData;
	private DataUsageReceiver dataUsageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every query here uses this type, except the Wi-Fi term that computeUsageFlags adds.
		networkType = "NETWORK_MOBILE";
		// Loading starts before any view exists, and each progress step checks its view for null,
		// so a step published while a view is null leaves that view unchanged.
		loadSummary();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((BaseActionBarActivity) getActivity())
				.setTitle(ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_settings_title_summary));
		View rootView = inflater.inflate(DataPlanUtils.LayoutResources.frg_du_summary, container, false);
		dailyAverageText = (TextView) rootView.findViewById(DataPlanUtils.IdResources.tvDailyAverage);
		last7DayText = (TextView) rootView.findViewById(DataPlanUtils.IdResources.tvLast7DayUsage);
		appWiseLayout = (RelativeLayout) rootView.findViewById(DataPlanUtils.IdResources.vgAppWiseDataBreakup);
		appWiseLayout.setOnClickListener(this);
		separatorView = rootView.findViewById(DataPlanUtils.IdResources.viewRvSeparator);
		usageChart = (BarChart) rootView.findViewById(DataPlanUtils.IdResources.bcDataUsage);
		usageChart.setDefaultZoomEnabled(true);
		usageChart.setAnimationDuration(1000);
		usageChart.setScaleEnabled(false);
		// The receiver is registered here and unregistered in onDestroyView, so broadcasts trigger
		// a reload only while the view exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");
		dataUsageReceiver = new DataUsageReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataUsageReceiver, filter);

		return rootView;
	}

	/**
	 * Builds one chart entry per day from the per-day usage map.
	 * @param treeMap
	 */
	private ArrayList<ChartEntry> buildChartEntries(TreeMap<Long, DataUsage> treeMap) {
		// TreeMap iterates keys in ascending order, so the entries run oldest day first.
		ArrayList<ChartEntry> chartEntries = new ArrayList<ChartEntry>();
		Set<Long> dates = treeMap.keySet();
		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "dates.size(): " + dates.size());
		}
		// One Calendar in the default time zone is reused and reset for each key.
		Calendar currMillis = Calendar.getInstance();
		for (Long durtion : dates) {
			ChartEntry chartEntry = new ChartEntry();
			currMillis.setTimeInMillis(durtion);

			int currDay = currMillis.get(Calendar.DAY_OF_MONTH);
			int currMonth = currMillis.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, hence the +1; a key on 5 March gives the label "5/3".
			chartEntry.setLabel(currDay + "/" + (currMonth + 1));

			DataUsage dataUsage = treeMap.get(durtion);
			// 1048576 is 1024 × 1024, so the bar height is in MiB; 3145728 bytes gives 3.0.
			float chartDataInMb = dataUsage.getTotalBytes() / 1048576f;

			chartEntry.setValue(chartDataInMb);
			chartEntry.setDetail(ByteSizes.formatBytesShort(dataUsage.getTotalBytes()));
			chartEntries.add(chartEntry);
		}
		return chartEntries;
	}

	@Override
	public String getScreenName() {
		// The resource string is appended directly, with no separator.
		return "Network Monitor" + ResourceHelper.getStringResource(DataPlanUtils.ResourceIds.du_ga_frg_summary);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the app-wise row registers this listener. It opens the host activity type with an
		// extra that names the fragment class to show.
		if (DataPlanUtils.IdResources.vgAppWiseDataBreakup == id) {
			Intent	appWiseIntent	= new Intent(getActivity(), BaseActionBarActivity.class);
			appWiseIntent.putExtra("EXTRA_FRAGMENT_NAME", AppWiseUsageFragment.class.getName());
			startActivity(appWiseIntent);
		}
	}

	private class DataUsageReceiver extends BroadcastReceiver {

		/*
		 * (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("NETWORK_MONITOR", 1, "DbUpdateReceiver");
			}
			// The fragment may already be detached when the broadcast arrives, and then the reload
			// is skipped.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUi();
					}
				});
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This matches the registration in onCreateView. Nulling the views below makes later
		// progress steps skip their updates.
		if (dataUsageReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataUsageReceiver);
			dataUsageReceiver = null;
		}
		dailyAverageText = null;
		appWiseLayout = null;
		separatorView = null;
		usageChart = null;
		last7DayText = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests cancellation, with interruption, of the last started load.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	private class LoadSummaryTask extends AsyncTask<Void, Integer, Void> {

		private WeakReference<DataUsageSummaryFragment>	fragmentRef;

		/**
		 * <p>
		 * Keeps a weak link to the fragment so that the task does not
		 * keep it alive.
		 * </p>
		 * @param fragment
		 */
		public LoadSummaryTask(DataUsageSummaryFragment fragment) {
			fragmentRef = new WeakReference<DataUsageSummaryFragment>(fragment);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			DataUsageSummaryFragment fragment = fragmentRef.get();
			if (fragment == null) {
				// insure fragment reference is valid
				return;
			}
		}

		/**
		 * <p>
		 * Updates the fragment's UI elements for the step that has just
		 * been computed in the background.
		 * </p>
		 * @param progress
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Step codes: 1 is the daily average, 2 the 7-day total, 3 the app-wise visibility,
			// and 4 or 5 the chart. Steps 4 and 5 update the chart the same way.
			switch (progress[0]) {

			case 1:
				if (dailyAverageText != null) {
					dailyAverageText.setText(dailyAverageValue);
				}
				break;
			case 2:
				if (last7DayText != null) {
					last7DayText.setText(last7DayValue);
				}
				break;
			case 3:
				if (hasUsageData) {
					if (appWiseLayout != null) {
						appWiseLayout.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
				} else {
					if (appWiseLayout != null) {
						appWiseLayout.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
				}
				break;
			case 4:
				if (usageChart != null) {
					usageChart.setChartData(chartEntries);
					// Starts the chart at the last entry, the newest day. With an empty list this
					// passes -1.
					usageChart.setStartPosition(chartEntries.size() - 1);
					usageChart.invalidate();
				}
				break;
			case 5:
				if (usageChart != null) {
					usageChart.setChartData(chartEntries);
					usageChart.setStartPosition(chartEntries.size() - 1);
					usageChart.invalidate();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Void doInBackground(Void... args) {
			// Each compute call stores its field before its step is published, so onProgressUpdate
			// reads a value that has already been written. The order here is 2, 1, 3, then 5 below
			// M or 4 from M on.
			computeLast7DayUsage();
			publishProgress(2);
			computeDailyAverage();
			publishProgress(1);
			computeUsageFlags();
			publishProgress(3);

			// Below M the chart comes from one timeline query; from M on it is built from one
			// query per day per IMSI.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				loadChartEntries();
				publishProgress(5);
			} else {
				prepareChartEntries();
				publishProgress(4);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void loaded) {

		}

	}

	private void computeLast7DayUsage() {
		double last7DaysUsage = 0;
		// Below M there is one query with a null subscriber id. From M on the usage of each
		// supported IMSI is added, and an empty list gives 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			last7DaysUsage = TrackerHelper.getInstance().getUsageForDays(networkType, 7, null);
		} else {
			final ArrayList<String> supportedImsiList = NetworkMonitorHelper
					.getSupportedImsiList(ApplicationManager.getAppContext());
			for(String imsi : supportedImsiList) {
				last7DaysUsage += TrackerHelper.getInstance().getUsageForDays(networkType, 7, imsi);
			}
		}
		// A negative total is clamped to 0 before formatting.
		last7DayValue = ByteSizes.formatBytesShort(last7DaysUsage < 0 ? 0 : last7DaysUsage);
	}

	private void computeDailyAverage() {
		// Uses one call with no subscriber id on every API level.
		dailyAverageValue = ByteSizes
				.formatBytesShort(TrackerHelper.getInstance().getDailyAverageUsage(networkType));
	}

	/**
	 * The app-wise breakup is shown only when there was any usage in the last 30 days.
	 */
	private void computeUsageFlags() {
		// The 30-day total counts mobile and Wi-Fi together, so Wi-Fi usage alone can make the row
		// visible.
		double last30DaysUsage = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			last30DaysUsage = TrackerHelper.getInstance().getUsageForDays("NETWORK_MOBILE", 30,
					null)
					+ TrackerHelper.getInstance().getUsageForDays("NETWORK_WIFI", 30, null);
		} else {

			final ArrayList<String> supportedImsiList = NetworkMonitorHelper
					.getSupportedImsiList(ApplicationManager.getAppContext());
			for(String imsi : supportedImsiList) {
				last30DaysUsage += TrackerHelper.getInstance().getUsageForDays(networkType, 30, imsi);
			}
			last30DaysUsage += TrackerHelper.getInstance().getUsageForDays("NETWORK_WIFI", 30,
					null);

		}
		// Both conditions must hold. For example, 0 mobile bytes and 500 Wi-Fi bytes give true
		// only when NetworkUtil.isSonyJellyBeanMr2() is true.
		hasUsageData = (NetworkUtil.isSonyJellyBeanMr2() && last30DaysUsage > 0);
	}

	/**
	 * Builds one chart entry per day for the last 30 days, summing the usage
	 * of all supported subscriber ids.
	 */
	private void prepareChartEntries() {
		// A fresh list on each run keeps entries from an earlier load out of the chart.
		chartEntries = new ArrayList<ChartEntry>();
		UsageConfig config = new UsageConfig();

		Calendar cal2 = Calendar.getInstance();
		cal2 = NetworkMonitor.createUtcCalendar(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
				cal2.get(Calendar.DAY_OF_MONTH));

		Calendar cal = Calendar.getInstance();
		// A lenient Calendar rolls a day below 1 into the previous month; on the 10th, 10 − 29 =
		// −19 lands 29 days earlier. This start, truncated to midnight, seeds the loop below.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 29);
		// Both config dates set here are overwritten inside the loop before any query runs.
		config.toDate = cal2;
		config.fromDate = DateUtils.truncateToDay(cal);

		config.networkType = networkType;
		config.includeRx = true;
		config.includeTx = true;
		config.usageType = 2;
		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(config.fromDate.getTimeInMillis());
		// from is local midnight 29 days ago. toDate is set one day later, giving each query a
		// one-day window.
		Calendar from = DateUtils.truncateToDay(to);
		Calendar toDate = Calendar.getInstance();
		toDate.setTimeInMillis(from.getTimeInMillis());

		int currDay = 0;
		int currMonth = 0;
		int currYear = 0;

		toDate.add(Calendar.DATE, 1);
		Calendar testToDate = Calendar.getInstance();
		// testToDate holds the day of the current window and is used only for the bar label.
		testToDate.setTimeInMillis(from.getTimeInMillis());
		// Tracing the loop, the last window starts at today's midnight. After it, from becomes
		// tomorrow, which is later than until, so the loop makes 30 entries.
		final long until = DateUtils.truncateToDay(Calendar.getInstance()).getTimeInMillis();

		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "getDaywiseUsage::for network type " + networkType);
		}

		final ArrayList<String> supportedImsiList = NetworkMonitorHelper
				.getSupportedImsiList(ApplicationManager.getAppContext());

		// Each pass queries the one-day window [from, toDate) and sums it over every supported
		// subscriber id, so one bar holds all SIMs. The loop ends once from moves past until
		// (local midnight today), giving about 30 bars, oldest first.
		while (true) {

			config.fromDate = from;
			config.toDate = toDate;
			DataUsage result = new DataUsage();
			for(String imsi : supportedImsiList) {
				// One UsageConfig is reused, and only its subscriber id changes per IMSI.
				config.subscriberId = imsi;
				
				DataUsage dataUsage = null;
				try {
					// A failed or null query counts as zero bytes for that IMSI, so that day still
					// gets a bar.
					dataUsage = NetworkMonitor.getSession(config);
				} catch(Exception exp) {
					dataUsage = null;
				}
				if (dataUsage == null) {
					dataUsage = new DataUsage();
				}
				result.rxBytes += dataUsage.rxBytes;
				result.txBytes += dataUsage.txBytes;
			}

			currDay = testToDate.get(Calendar.DAY_OF_MONTH);
			currMonth = testToDate.get(Calendar.MONTH);
			currYear = testToDate.get(Calendar.YEAR);

			ChartEntry chartEntry = new ChartEntry();
			chartEntry.setLabel(currDay + "/" + (currMonth + 1));

			// Converted to MiB as in buildChartEntries; for example, 52428800 bytes gives 50.0.
			float dataValue = result.getTotalBytes() / 1048576f;
			chartEntry.setValue(dataValue);
			chartEntry.setDetail(ByteSizes.formatBytesShort(result.getTotalBytes()));
			chartEntries.add(chartEntry);

			from.add(Calendar.DATE, 1);

			if (from.getTimeInMillis() > until) {
				break;
			}

			// The next label day is taken from the advanced from before the window end moves a day
			// ahead.
			testToDate = Calendar.getInstance();
			testToDate.setTimeInMillis(from.getTimeInMillis());
			toDate.add(Calendar.DATE, 1);
		}
	}

	private void loadChartEntries() {
		UsageConfig config = new UsageConfig();
		Calendar cal2 = Calendar.getInstance();
		cal2 = NetworkMonitor.createUtcCalendar(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
				cal2.get(Calendar.DAY_OF_MONTH));
		config.toDate = cal2;
		Calendar cal = Calendar.getInstance();
		// The same 30-day range as prepareChartEntries, but with no subscriber id set.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 29);
		config.fromDate = DateUtils.truncateToDay(cal);
		config.networkType = networkType;
		config.includeRx = true;
		config.includeTx = true;
		config.usageType = 2;
		TreeMap<Long, DataUsage> listOfHashMaps;
		try {
			// If the timeline query throws, an empty map is used, which gives an empty chart list.
			listOfHashMaps = NetworkMonitor.getTimeline(config);
		} catch (Exception e) {
			listOfHashMaps = new TreeMap<Long, DataUsage>();
		}
		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1,
					"FrgDuSummary::listOfHashMaps.size(): " + listOfHashMaps.size());
		}
		chartEntries = buildChartEntries(listOfHashMaps);
	}

	private void refreshUi() {
		if (LogHelper.enabled) {
			LogHelper.logMessage("NETWORK_MONITOR", 1, "FrgDuSummary::updateUi");
		}
		loadSummary();
	}

	private void loadSummary() {
		// Cancels a task that is still running before a new one starts, so a newer broadcast
		// replaces the old load.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loadTask = new LoadSummaryTask(this);
		loadTask.execute();
	}
}
