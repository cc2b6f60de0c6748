package com.bratavio.platform.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;

/**
 * A class to do the scheduled task on the basis of battery percent, ie it continuously monitors the battery level and report when specific level is achieved.
 * 
 * 
 */
public class ScheduledAlarmNotifier
{
	/**
	 * Created eagerly; the receivers reach it through getInstance.
	 */
	private static ScheduledAlarmNotifier instance = new ScheduledAlarmNotifier();

	public static ScheduledAlarmNotifier getInstance()
	{
		return instance;
	}

	private BatteryReceiver batteryReceiver;
	private PowerReceiver powerReceiver;
	private ArrayList<AbstractEntity> schedules = new ArrayList<AbstractEntity>(2);
	private ScheduledAlarmNotifier()
	{
	}

	public void registerSchedule(AbstractEntity schedule)
	{
		if(LogHelper.enabled) LogHelper.logMessage("GENERAL", 1, "ScheduledAlarmNotifier: registerSchedule : "+ schedule);
		// Only type 2 schedules are handled, here and in unregisterSchedule. Other types are
		// silently ignored.
		switch(schedule.getStateCode())
		{
		case 2:
			addSchedule(schedule);
			break;
		}
	}

	public void unregisterSchedule(AbstractEntity schedule)
	{
		if(LogHelper.enabled) LogHelper.logMessage("GENERAL", 1, "ScheduledAlarmNotifier: unregisterSchedule : "+ schedule);
		switch(schedule.getStateCode())
		{
		case 2:
			removeSchedule(schedule);
			break;
		}
	}

	private void addSchedule(AbstractEntity schedule)
	{
		schedules.add(schedule);
		// With a null receiver this only returns the current sticky battery intent, which may be
		// null. onBatteryChanged tolerates null.
		Intent battery = ApplicationManager.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		onBatteryChanged(battery);

		//battery charging reporter
		startPowerReceiver();
	}

	private void removeSchedule(AbstractEntity schedule)
	{
		schedules.remove(schedule);
		// Both receivers stop only when no schedule is left.
		if(schedules.isEmpty())
		{
			stopPowerReceiver();
			stopBatteryReceiver();
		}
	}

	private int batteryPercent(Intent intent)
	{
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

		// Example: level 45, scale 50 gives 90. Integer division truncates. A missing level gives
		// 0, and a missing scale defaults to 100.
		return level * 100 /scale;
	}

	private void startBatteryReceiver()
	{
		if(batteryReceiver == null) 
		{
			batteryReceiver = new BatteryReceiver();
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			ApplicationManager.getAppContext().registerReceiver(batteryReceiver, batteryFilter);
		}
	}

	private void stopBatteryReceiver()
	{
		if(batteryReceiver != null)
		{
			try
			{
				ApplicationManager.getAppContext().unregisterReceiver(batteryReceiver);
			}finally
			{
				// Cleared even if unregistering throws, so a later start registers afresh.
				batteryReceiver = null;
			}
		}
	}

	private void startPowerReceiver()
	{
		if(powerReceiver == null)
		{
			powerReceiver = new PowerReceiver();
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			ApplicationManager.getAppContext().registerReceiver(powerReceiver, batteryFilter);
		}
	}

	private void stopPowerReceiver()
	{
		if(powerReceiver != null)
		{
			try
			{
				ApplicationManager.getAppContext().unregisterReceiver(powerReceiver);
			}finally
			{
				powerReceiver = null;
			}
		}
	}

	private void onBatteryChanged(Intent intent)
	{
		if(intent != null)
		{
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery on the charger also counts as charging.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL;

			if(isCharging)  
			{
				int current = batteryPercent(intent);
				// 24*60*60*1000 = 86,400,000 ms, one day. A schedule is due only if it last fired
				// at least that long ago.
				long minimumInterval = 24*60*60*1000;
				long time = System.currentTimeMillis();
				boolean foundSchedules = false;

				{
					for(AbstractEntity e:schedules)
					{
						if(e.isEnabled() && time - e.getTimestamp() >= minimumInterval )
						{
							// On reaching the limit the schedule is stamped now and reset, so it
							// is not due again for a day. Below the limit it keeps the battery
							// receiver running.
							if(current >= e.getLimit())
							{
								e.setTimestamp(System.currentTimeMillis());
								e.reset();
							} else
							{
								foundSchedules = true;
							}
						}
					}
				}

				//keep monitoring the battery while some schedules still wait for their level
				if(foundSchedules) startBatteryReceiver();
			}
		}
	}

	private static class BatteryReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			ScheduledAlarmNotifier.getInstance().onBatteryChanged(intent);
		}
	}

	private static class PowerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			switch(action)
			{
			case Intent.ACTION_POWER_CONNECTED: 
				// Plugging in starts per-change monitoring even when no schedule is pending.
				// Unplugging always stops it.
				ScheduledAlarmNotifier.getInstance().startBatteryReceiver();
				break;
			case Intent.ACTION_POWER_DISCONNECTED:
				ScheduledAlarmNotifier.getInstance().stopBatteryReceiver();
				break;
			}
		}
	}
}
