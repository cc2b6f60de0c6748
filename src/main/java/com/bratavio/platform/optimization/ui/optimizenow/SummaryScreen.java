/*
 * Displays total, used and available RAM as text, plus a used/available progress chart.
 * onCreateView binds the views, loads RAM info directly and draws it. After that, RAM events
 * delivered on any thread are reposted to the main looper and redrawn through handleQhEvent while
 * the fragment is added. showRamData redraws only when the available amount differs from the last
 * one drawn, which is tracked in lastUsedRam. The listener registered in onCreate is removed in
 * onDestroy with the same arguments.
 */
package com.bratavio.platform.optimization.ui.optimizenow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.charting.charts.ProgressView;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationHelper.RamInfo;
import com.bratavio.platform.optimization.R;

public class SummaryScreen extends BaseFragment implements EventListener {

    TextView usedRam, totalRam, availableRam;
    ProgressView ramProgress;
    /**
     * Holds the availableRamKb of the last RamInfo drawn, despite its name; 0 means nothing has
     * been drawn yet.
     */
    private long lastUsedRam = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().addListener(45, this, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: on create view");
        View view = inflater.inflate(R.layout.frg_opt_summary2,container, false);

        // Views must be bound before showRamData below, which writes into them.
        ramProgress = (ProgressView)view.findViewById(R.id.pvRam);

        totalRam =        (TextView)view.findViewById(R.id.tvTotalRam);
        usedRam =         (TextView)view.findViewById(R.id.tvUsedRam);
        availableRam =    (TextView)view.findViewById(R.id.tvAvailableRam);

        RamInfo ramInfo = OptimizationHelper.loadRamInfo(getActivity());

        // Reset so a newly inflated view is filled even when available RAM is unchanged since an
        // earlier view; a reading of exactly 0 would still be skipped by showRamData.
        lastUsedRam = 0;

        showRamData(ramInfo);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(getString(R.string.strings_opt_settings_summary_title));
    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: on destroy");
        super.onDestroy();
        // Must match the registration in onCreate (45, 0).
        ApplicationManager.getInstance().removeListener(45, this, 0);

    }

    /*
     * Displays summary of RAM information.
     * Displays total RAM space, used RAM space and available RAM space,
     * and the used/available share as a progress chart
     */
    private void showRamData(RamInfo ramInfo) {

        // Skips the redraw and chart animation when the available amount matches the last one
        // drawn; for example, two events that both report 1,000,000 KB draw only once.
        if (lastUsedRam == ramInfo.availableRamKb)
            return;

        lastUsedRam = ramInfo.availableRamKb;

        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: set ram data");
        // Shifting left by 10 multiplies kilobytes by 1024 to give bytes for formatRamSize, so
        // 4,000,000 KB becomes 4,096,000,000. totalRamKb is read through the class, not the
        // instance passed in.
        totalRam.setText(OptimizationHelper.formatRamSize(RamInfo.totalRamKb << 10));
        // Used is total minus available: 4,000,000 KB total with 1,000,000 KB available gives
        // 3,000,000 KB, passed on as 3,072,000,000 bytes.
        usedRam.setText(OptimizationHelper.formatRamSize((RamInfo.totalRamKb - ramInfo.availableRamKb) << 10));
        availableRam.setText(OptimizationHelper.formatRamSize(ramInfo.availableRamKb << 10));


        ramProgress.setHeaderTextVisibility(View.GONE);
        ramProgress.applyColors(OptimizationHelper.getColor(getActivity(), R.color.chart_orange),
                OptimizationHelper.getColor(getActivity(), R.color.chart_light_sky_blue));
        // The chart value is the used share, so 25 percent available gives 75.
        ramProgress.setProgressValues(100 - ramInfo.availableRamPercent, "", "",
                getString(R.string.strings_opt_settings_summary_used_ram_percent),
                getString(R.string.strings_opt_settings_summary_available_ram_percent));
        ramProgress.animateProgress();


    }

    @Override
    public String getScreenName() {
        return "Optimization" + getString(R.string.analytics_opt_summary_screen_name);
    }

    @Override
    public int onEvent(final int qhEvent, final Object eventObject) {
        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: Got qhEvent = " + qhEvent);

        // Posting to the main looper moves the view updates onto the UI thread; onEvent returns 2
        // before they run.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {

            @Override
            public void run() {
                handleQhEvent(qhEvent, eventObject);
            }
        });
        return 2;
    }

    int handleQhEvent(int qhEvent, Object eventObject) {
        // Stays 3 for dropped events; the posting runnable ignores the value either way.
        int result = 3;

        if (LogHelper.enabled)
            LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: processing qhEvent = " + qhEvent);

        // Checked when the runnable runs, because the fragment may have been removed between
        // posting and running.
        if (!isAdded()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);
            return result;
        }

        switch (qhEvent) {

            // RAM state changed
            case 96:
                if (LogHelper.enabled)
                    LogHelper.logMessage("OPTIMIZATION", 1, "SummaryScreen: Got ram state changed event");
                if (!(eventObject instanceof RamInfo)) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("OPTIMIZATION", 5, "SummaryScreen: Failed to cast eventObject into Ram state info");
                    return result;
                }

                showRamData((RamInfo)eventObject);
                break;

            default:
                break;
        }

        result = 2;
        return result;
    }

}
