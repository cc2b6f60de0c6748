/*
 * Watches activity resumes to catch the system uninstaller and the factory reset screen. setup()
 * must run before activityResuming(), which scans the running tasks' top activities. When feature
 * 3 applies, a factory reset screen locks the device and shows the block screen. When a top
 * activity is one of the uninstaller activities found at setup, recent ActivityManager log lines
 * are read, newest first, for one naming that activity and this package. A match either shows a
 * device admin toast, is let through once after ignoreNext(), or shows the block screen.
 * _ignoreNext is static, so UninstallController can set it without holding the monitor.
 */
package com.bratavio.platform.settings.backend;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.bratavio.lib.logcat.LogEntry;
import com.bratavio.lib.logcat.LogReadException;
import com.bratavio.lib.logcat.LogReader;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.utils.ActivityWatcher;
import com.bratavio.platform.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class extends {@link com.bratavio.platform.utils.ActivityWatcher} to monitor activity of the
 * default uninstaller application of the system at the time prevent uninstall of the application without appropriate
 * authorization.
 */
public class UninstallMonitor extends ActivityWatcher
{
    /**
     * One-shot pass for this app's own uninstall; it is consumed only when feature 3 applies and a
     * matching log line is found.
     */
    private static boolean _ignoreNext;

    /**
     * Keys are flattened names of activities that handle ACTION_DELETE; only the keys are ever
     * read.
     */
    private Map<String, ComponentName> _watchList;
    /**
     * Reads log entries tagged ActivityManager; it is cleared after each non-empty read so old
     * lines are not matched twice.
     */
    private LogReader _reader;

	// True once the factory reset screen was detected; cleared when the privacy or storage settings screen shows up
	private static boolean headingForFactoryReset = false;

    /**
     * Creates the watch list and reader that activityResuming relies on, and drops any pending
     * pass.
     */
    public void setup()
    {
        initWatchList();
        _ignoreNext = false;
        _reader = new LogReader("ActivityManager");
    }

    /**
     * Undoes setup; setup must run again before this monitor is used. Because _ignoreNext is
     * static, a pass requested by UninstallController is dropped too.
     */
    public void destroy()
    {
        unregister(this);
        _watchList = null;
        _ignoreNext = false;
        _reader = null;
    }

    public static void ignoreNext()
    {
        _ignoreNext = true;
    }

    private void initWatchList()
    {
        Context context = ApplicationManager.getAppContext();
        PackageManager manager = context.getPackageManager();

        // A package URI is attached because uninstaller activities resolve ACTION_DELETE for that
        // scheme; no particular app is targeted.
        Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.fromParts("package", "", null));

        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);

        _watchList = new HashMap<String, ComponentName>(apps.size());
        for(ResolveInfo info : apps)
        {
            String pack = info.activityInfo.packageName;
			String cls = info.activityInfo.name;
            ComponentName cn = new ComponentName(pack, cls);            
            // The flattened string is the key so that activityResuming can look up a task's top
            // activity directly.
            _watchList.put(cn.flattenToString(), new ComponentName(pack, cls));
        }
    }

    @Override
    public void closingSystemDialogs(String reason)
    {

    }

    /**
     * The id is not used; every resume rescans all running tasks.
     */
    @Override
    public void activityResuming(int id)
    {
		ActivityManager am = (ActivityManager) ApplicationManager.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks;
        try
        {
            // If the task list cannot be read or is null, this resume is ignored silently.
            tasks = am.getRunningTasks(Integer.MAX_VALUE);
        }
        catch(Exception ex)
        {
            return;
        }
            
        if(tasks == null)
        {
            return;
        }
            
        boolean check = false;
        ComponentName component = null;
        for(int i = 0; i < tasks.size(); ++i)
        {
            ActivityManager.RunningTaskInfo info = tasks.get(i);
            component = info.topActivity;
                
           	// Leaving for the privacy or storage screen re-arms detection. MasterClear then locks
           	// only once while it stays on top, because the flag stays set. The break leaves check
           	// false, so the uninstall check is skipped on that pass.
           	if (ApplicationManager.getInstance().canApply(3)) 
			{

				if(component.flattenToString()
								.contains("PrivacySettings") 
								|| 
						component.flattenToString().contains("deviceinfo.Memory"))
				{
					headingForFactoryReset = false;
				}

				if(component.flattenToString()
								.contains("MasterClear") && headingForFactoryReset == false)
				{
					headingForFactoryReset = true;

					SettingsUtil.enabled = true;
					AntitheftUtil.setDeviceLocked(true);
						
					String reason = ApplicationManager.getAppContext().
	                		getString(R.string.msg_at_report_reason_factory_reset);
						
					AntitheftUtil.showBlockScreenForAdmin(); 
					break;
				}
			}
            // Breaking here leaves component pointing at the matched uninstaller, which the log
            // lines are then compared against.
            if(_watchList.containsKey(component.flattenToString()))
            {
                check = true;
                break;
            }
        }
            
        if(check)
        {
            try
            {
                List<LogEntry> entries = _reader.readEntries();
                // An empty read returns before clear(), so nothing is discarded.
                if(entries == null || entries.size() == 0)
                {
                    return;
                }

                _reader.clear();

                // Walks from the newest entry back, so the most recent mention of the uninstaller
                // is checked first.
                ListIterator<LogEntry> it = entries.listIterator(entries.size());
                String line;
                while(it.hasPrevious())
                {
                    LogEntry ent = it.previous();
                    line = ent.line;

                    // The trailing space keeps a longer package name that begins with this one,
                    // such as a.b.c for a.b, from matching.
                    if(line.contains(component.flattenToShortString())
                            && line.contains(ApplicationManager.getAppContext().getPackageName() + " "))
                    {
                        // Protection off: only a toast is shown, and only while device admin is
                        // active, then the scan stops.
                        if(!ApplicationManager.getInstance().canApply(3))
                        {
                            if(DeviceAdminManager.isAdminActive())
                                ToastUtils.showStatusById(R.string.msg_device_admin_uninstall_toast, Toast.LENGTH_LONG);
                            break;
                        }
                        else
                        {
                            // Set by UninstallController just before it opens the uninstaller, so
                            // that uninstall proceeds once without a block screen.
                            if(_ignoreNext)
                            {
                                _ignoreNext = false;
                                break;
                            }
                            else
                            {
								boolean isSafeModeEnabled = ApplicationManager.getAppContext().getPackageManager().isSafeMode();
                               	// The block screen needs feature 23 and normal boot. In safe mode,
                               	// or without feature 23, the loop keeps checking older lines.
                               	if (ApplicationManager.getInstance().canApply(23) 
                                       	 && !isSafeModeEnabled)
                               	{
									String reason = ApplicationManager.getAppContext().
						                		getString(R.string.msg_at_report_reason_uninstall);
										
									AntitheftUtil.showBlockScreenForAdmin(); 
									break;
								}
                            }
                        }
                    }
                }
            }
            catch(LogReadException ex)
            {
            }
        }
    }
}
