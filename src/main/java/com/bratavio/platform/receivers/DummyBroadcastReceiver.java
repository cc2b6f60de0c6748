/*
 * Turns its own manifest-declared component on and off through PackageManager. After
 * enableReceiver switches it on, the first broadcast it receives is logged and switches it off
 * again, so it handles at most one delivery per enable. Both helpers use the application context
 * from ApplicationManager rather than the context passed to onReceive.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class DummyBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(LogHelper.enabled)
			LogHelper.logMessage("GENERAL", 1, "Dummy broadcast received");
		
		// Disabling itself here makes each enable good for one delivery; later broadcasts are not
		// delivered until enableReceiver runs again.
		disableReceiver();
	}

    public static void enableReceiver()
    {
            Context l_context = ApplicationManager.getAppContext();
            PackageManager pm  = l_context.getPackageManager();

            ComponentName componentName = new ComponentName(l_context, DummyBroadcastReceiver.class);
            // DONT_KILL_APP asks the system to change the component state without stopping the
            // running app process.
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

    }
    public static void disableReceiver()
    {
            Context l_context = ApplicationManager.getAppContext();
            PackageManager pm  = l_context.getPackageManager();

            ComponentName componentName = new ComponentName(l_context, DummyBroadcastReceiver.class);
            pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
    }
}
