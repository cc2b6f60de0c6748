package com.bratavio.lib.device;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * Helpers for reading and changing system settings and device state
 * (screen, audio, Wi-Fi, mobile data, Bluetooth, clipboard and more).
 *
 * @browsable
 */
public class SystemUtil {
	/**
	 * Tag shared by every log call in this class and its nested helpers.
	 */
	private static final String SYSTEM_UTIL = "SYSTEM_UTIL";

	/**
	 * <p>Manages Bluetooth operations.</p>
	 *
	 * @browsable <p>Turn bluetooth on/off.</p>
	 */
	public static class BluetoothUtil {
		/**
		 * Checks if bluetooth is already turned on.
		 *
		 * @return true if it is turned on, else false.
		 * 
		 * @browsable
		 */
		public static boolean isBluetoothEnabled()
		{
			// Devices without an adapter report false.
			if(isBluetoothSupported())
				try
				{
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if(bluetoothAdapter != null)
						return bluetoothAdapter.isEnabled();
					else
						return false;
				}
				catch (Exception e)
				{
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:QhBluetoothManager:isBluetoothEnabled:Exception:", e);
				}

			return false;
		}
		/**
		 * Checks if device supports bluetooth.
		 *
		 * @return true if it is supported, else false.
		 * 
		 * @browsable
		 */
		public static boolean isBluetoothSupported()
		{
			try {
				// Any exception while fetching the adapter is treated as unsupported.
				if(BluetoothAdapter.getDefaultAdapter() != null)
					return true;
				else
					return false;
			}
			catch (Exception e)
			{
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isBluetoothSupported:Exception:", e);
			}

			return false;
		}
		/**
		 * Turns bluetooth on/off, device needs to support bluetooth for this to work.
		 * If bluetooth is already in the requested state, the requested state is returned.
		 *
		 * @return the result of the enable/disable call, or the requested state if nothing was changed.
		 * 
		 * @browsable
		 */
		public static boolean setBluetoothEnabled(final boolean enabled)
		{
			// If the adapter is already in the requested state, no call is made and the requested
			// state is returned as is.
			boolean returnVal = enabled;

			// isBluetoothEnabled returns false when there is no adapter, so a request to disable
			// on such a device returns false without touching anything.
			if(enabled != isBluetoothEnabled())
				try
				{
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if(bluetoothAdapter != null)
					{
						if(enabled)
							returnVal = bluetoothAdapter.enable();
						else
							returnVal = bluetoothAdapter.disable();
					}
					else
						returnVal = false;
				}
				catch (Exception e)
				{
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setBluetoothEnabled:Exception:", e);
				}

			return returnVal;
		}
	}

	/**
	 * <p> Audio Utility class. </p>
	 *
	 * @browsable <p>Manages Audio operations.</p>
	 */
	public static class AudioUtil {
		/**
		 * Returns the ringer mode.
		 *
		 * @param context - Context
		 *
		 * @see AudioManager
		 * @see AudioManager#RINGER_MODE_NORMAL
		 * @see AudioManager#RINGER_MODE_SILENT
		 * @see AudioManager#RINGER_MODE_VIBRATE
		 *
		 *
		 * @browsable
		 */
		public static final int getRingerMode(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.getRingerMode();
		}

		/**
		 *
		 * Sets the ringer mode.
		 *
		 * @param context - The context
		 * @param mode - One of {@link AudioManager#RINGER_MODE_SILENT},
		 *         {@link AudioManager#RINGER_MODE_VIBRATE}
		 *         or {@link AudioManager#RINGER_MODE_NORMAL}.
		 *
		 * @see AudioManager#getRingerMode()
		 * @see AudioManager
		 *
		 * @browsable
		 */
		public static final void setRingerMode(final Context context, final int mode)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(mode);
		}

		/**
		 * Checks whether any music is active.
		 *
		 * @param context - Context
		 *
		 * @see AudioManager
		 * @see AudioManager#isMusicActive()
		 *
		 *
		 * @browsable
		 */
		public static final boolean isMusicActive(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.isMusicActive();
		}

		/**
		 * Gets the Audio Stream volume.
		 *
		 * @param context - Context
		 *
		 * @param streamType one of {@link AudioManager#STREAM_VOICE_CALL},
		 *         {@link AudioManager#STREAM_SYSTEM},
		 *         {@link AudioManager#STREAM_RING}, {@link AudioManager#STREAM_MUSIC} or
		 *          or {@link AudioManager#STREAM_ALARM}
		 *
		 * @see AudioManager
		 * @see AudioManager#getStreamVolume(int)
		 *
		 * @browsable
		 */
		public static final int getStreamVolume(final Context context, final int streamType)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.getStreamVolume(streamType);
		}

		/**
		 * Checks whether the speakerphone is on.
		 *
		 * @param context - Context
		 *
		 * @see AudioManager
		 * @see AudioManager#isSpeakerphoneOn()
		 *
		 * @browsable
		 */
		public static final boolean isSpeakerphoneOn(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.isSpeakerphoneOn();
		}

		/**
		 * Gets the current audio mode.
		 *
		 * @param context - Context
		 *
		 * @see AudioManager
		 * @see AudioManager#getMode()
		 * @see AudioManager#MODE_NORMAL
		 * @see AudioManager#MODE_IN_CALL
		 *
		 * @browsable
		 */
		public static final int getAudioMode(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.getMode();
		}

		/**
		 * Sets the specified stream state to mute or un-mute.
		 *
		 * @param context - Context
		 *
		 * @param muted - true to mute, false to unmute
		 *
		 * @see android.media.AudioManager#setStreamMute(int, boolean)
		 *
		 * @browsable
		 */
		public static final void setMuted(final Context context, final boolean muted)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// From API 23 the mute state is changed with ADJUST_MUTE/ADJUST_UNMUTE. Older releases
			// use setStreamMute. Both affect only the system stream.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				if(muted)
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE , 0);
				else
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
			else
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
		}

		/**
		 * Gets the wired headset connection state.
		 *
		 * @param context - Context
		 *
		 *
		 * @browsable
		 */
		public static final boolean isWiredHeadsetOn(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return audioManager.isWiredHeadsetOn();
		}

		/**
		 * <p>Turns off ringer vibration and sets the ringer mode to silent.</p>
		 *
		 * @browsable
		 */
		public static final void setSilentMode(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Ringer vibration is switched off before the ringer is silenced, so the phone neither
			// rings nor vibrates for calls.
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}

		/**
		 * Sets the call volume to its lowest non-zero level (index 1).
		 *
		 *
		 * @browsable
		 */
		public static final void setCallVolumeMin(final Context context)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Index 1 is the lowest level that is not zero. Flags 0 means no volume UI is shown.
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
		}

		/**
		 *
		 * Sends music command.
		 *
		 * @param cmd - The command passed to the music service
		 *
		 * @browsable
		 */
		public static void sendMusicCommand(final Context context, final String cmd)
		{
			// The audio service is only used as a guard. The command itself goes out as a
			// broadcast, so nothing is sent when the service is unavailable.
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null)
			{
				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", cmd);
				context.sendBroadcast(i);
			}
		}

		/**
		 * Sets an audio profile.
		 *
		 * @param callVolume The new music stream volume level.
		 * @param audioMode Specifies the new audio mode.
		 * @param ringerMode Specifies the new ringer mode.
		 *
		 * @see AudioManager
		 *
		 * @browsable
		 */
		public static final void setAudioProfile(final Context context, final int callVolume,
				final int audioMode, final int ringerMode, final boolean speakerPhoneOn)
		{
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// callVolume is applied to the music stream, not the voice call stream. After it,
			// speakerphone, audio mode and ringer mode are set in that order.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, callVolume, 0);
			audioManager.setSpeakerphoneOn(speakerPhoneOn);
			audioManager.setMode(audioMode);
			audioManager.setRingerMode(ringerMode);
		}
	}

	/**
	 * Manages Wifi operations.
	 * This class wraps access to the Wifi management properties of the device
	 * to provide methods for enabling/disabling state, getting network state etc.
	 *
	 * @browsable <p>Provides means to access Wifi properties of the device.</p>
	 *
	 */
	public static class WifiUtil {
		/**
		 * Checks the Wi-Fi AP state.
		 *
		 * @param context - Context
		 *
		 * @see WifiManager
		 *
		 * @browsable
		 */
		public static int getWifiApState(final Context context) {
			int apstate;
			// getWifiApState is looked up by name through reflection. Any failure, including a
			// missing method, lands in the catch below and yields 4.
			WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			try {
				Method method = wifimanager.getClass().getMethod("getWifiApState");
				method.setAccessible(true);
				apstate = (Integer) method.invoke(wifimanager);	
				// normalize the reported state into the range 0..4
				if (apstate >= 10) {
					// A reported state of 10 or above is shifted down by 10, so 13 becomes 3 and 12
					// becomes 2.
					apstate = apstate - 10;
				}
				// Anything still above 4, such as 7, is clamped to 4. That is the same value
				// returned when the reflective call fails, so callers always get a value in 0..4.
				if (apstate > 4) {
					apstate = 4;
				}
			} catch (Exception e) {
				apstate = 4;
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:getWifiApState:Exception:", e);
			}
			return apstate;
		}

		public static boolean isWifiNetworkConnected(final Context context) {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager == null)
				return false;
			// Below API 23 the Wi-Fi network is queried directly, and a connecting state also
			// counts. From API 23 only the active default network is checked, so Wi-Fi that is
			// connected but not the default network reports false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				NetworkInfo wifiNetwork = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				return wifiNetwork == null ? false
						: wifiNetwork.isConnectedOrConnecting();
			} else {
				Network network = conManager.getActiveNetwork();
				if (network == null) {
					return false;
				}
				NetworkInfo networkInfo = conManager.getNetworkInfo(network);
				return networkInfo == null ? false
						: ConnectivityManager.TYPE_WIFI == networkInfo.getType();
			}
		}
		/**
		 * Sets the Wi-Fi enabled state.
		 *
		 * @param context - Context
		 *
		 * @param enabled - true to enable/false to disable
		 *
		 * @see WifiManager
		 * @see WifiManager#setWifiEnabled(boolean)
		 *
		 *
		 * @browsable
		 */
		public static boolean setWifiEnabled(final Context context, final boolean enabled)
		{
			try
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				return wifiManager.setWifiEnabled(enabled);
			}
			catch (Exception e)
			{
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setWifiEnabled:Exception:", e);
			}
			// Any exception, such as a refused permission, is reported as false.
			return false;
		}

		/**
		 * Checks the Wi-Fi enabled state.
		 *
		 * @param context - Context
		 *
		 * @return true if Wi-Fi is enabled or false if disabled
		 *
		 * @see WifiManager
		 * @see WifiManager#isWifiEnabled()
		 *
		 *
		 * @browsable
		 */
		public static boolean isWifiEnabled(final Context context)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.isWifiEnabled();
		}

		/**
		 * Gets the Wi-Fi enabled state.
		 *
		 * @param context - Context
		 *
		 * @see WifiManager
		 * @see WifiManager#WIFI_STATE_ENABLED
		 * @see WifiManager#WIFI_STATE_ENABLING
		 * @see WifiManager#WIFI_STATE_DISABLING
		 * @see WifiManager#WIFI_STATE_DISABLED
		 * @see WifiManager#WIFI_STATE_UNKNOWN
		 *
		 *
		 * @browsable
		 */
		public static int getWifiState(final Context context)
		{
			try
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				return wifiManager.getWifiState();
			}
			catch(Exception e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:getWifiState:Exception:", e);
			}
			// Reached only when the call throws, for example if the service cannot be obtained.
			return WifiManager.WIFI_STATE_UNKNOWN;
		}

		/**
		 * Gets the currently active access-point.
		 *
		 * @param context - Context
		 *
		 * @see WifiManager
		 * @see WifiManager#getConnectionInfo()
		 * @see WifiInfo
		 * @see WifiInfo#getSSID()
		 *
		 *
		 * @browsable
		 */
		public static final String getWifiSsid(final Context context)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// getSSID may return the name wrapped in double quotes.
			return wifiManager.getConnectionInfo().getSSID();
		}

		/**
		 * Checks if you are connected to a configured network whose key
		 * management is not limited to key type 0.
		 *
		 *
		 * @browsable
		 */
		public static final boolean isCurrentNetworkConfigured(final Context context)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			// A null list of configured networks means no match. Matching is done by network id
			// against the current connection.
			List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
			if(wifiConfigurations != null)
				for(WifiConfiguration wifiConfiguration : wifiConfigurations)
					if(wifiConfiguration.networkId == wifiInfo.getNetworkId() && !wifiConfiguration.allowedKeyManagement.get(0))
						return true;
			return false;
		}
	}

	/**
	 * Manages Mobile Data operations.
	 * This class wraps access to the network data related management properties of the device
	 * to provide methods changing/getting various network settings.
	 *
	 * @browsable <p>Provides means to access mobile data network properties of the device.</p>
	 *
	 */
	public static class MobileDataUtil {
		/**
		 * Toggles Mobile data.
		 *
		 * @param context - Context
		 *
		 * @param enabled - true to enable or false to disable
		 *
		 *
		 * @browsable
		 */
		public static final boolean setMobileDataEnabled(final Context context, final boolean enabled)
		{
			// Devices above FROYO use the reflective ConnectivityManager call. FROYO and older go
			// through the telephony interface.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				return setMobileDataEnabledReflective(context, enabled);
			else
				return setMobileDataEnabledViaTelephony(context, enabled);
		}

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public static boolean setMobileDataEnabledReflective(final Context context, final boolean enabled)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean returnValue = false;
			if(connectivityManager != null)
				try {
					final Class mConnectivityManager = connectivityManager.getClass();
					final Class[] mBooleanType = new Class[1];
					mBooleanType[0] = Boolean.TYPE;
					final Method mSetMobileData = mConnectivityManager.getMethod("setMobileDataEnabled", mBooleanType);
					mSetMobileData.setAccessible(true);
					mSetMobileData.invoke(connectivityManager, enabled);
					// True only means the hidden method was invoked without an exception. It does
					// not confirm that the data state actually changed.
					returnValue = true;
				} catch (NoSuchMethodException ne) {
					returnValue = false;
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setDataEnabled:Failed to toggle mobile data state:", ne);
				} catch (InvocationTargetException e) {
					returnValue = false;
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setDataEnabled:InvocationTargetException:", e);
				} catch (IllegalAccessException e) {
					returnValue = false;
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setDataEnabled:IllegalAccessException:", e);
				}
			else
				returnValue = false;
			return returnValue;
		}

		/**
		 * Toggles mobile data through the hidden ITelephony interface.
		 * Only disabling is attempted; enabling fails and returns false.
		 */
		public static boolean setMobileDataEnabledViaTelephony(final Context context, final boolean enabled)
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			boolean returnValue;
			try
			{
				final Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
				final Method getITelephonyMethod = telephonyClass.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
				final Object iTelephony = getITelephonyMethod.invoke(telephonyManager);
				final Class iTelephonyClass = Class.forName(iTelephony.getClass().getName());
				Method enableDataConnectivityMethod = null;

				if (!enabled)
					enableDataConnectivityMethod = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");

				enableDataConnectivityMethod.setAccessible(true);
				enableDataConnectivityMethod.invoke(iTelephony);
				returnValue = true;
			}
			catch(final Exception e)
			{
				returnValue = false;
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setFroyoMobileDataEnabled:Failed to toggle mobile data state", e);
			}
			return returnValue;
		}

		/**
		 * Checks whether Mobile data is enabled.
		 *
		 * @param context - Context
		 *
		 * @see ConnectivityManager
		 *
		 *
		 * @browsable
		 */
		public static boolean isMobileDataEnabled(final Context context)
		{
			ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing connectivity service or any failure of the reflective lookup or call
			// reports mobile data as disabled.
			boolean returnVal = true;
			if(connectivityService == null)
				returnVal = false;
			else
			{
				try
				{
					final Class mConnectivity = ConnectivityManager.class;
					final Method mDataEnable = mConnectivity.getDeclaredMethod("getMobileDataEnabled");
					mDataEnable.setAccessible(true);
					mDataEnable.setAccessible(true);
					returnVal = (Boolean) mDataEnable.invoke(connectivityService);
				}
				catch (Exception e)
				{
					if(LogHelper.enabled)
						LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isMobileDataEnabled:Error getting Mobile data enabled value", e);
					returnVal = false;
				}
			}
			return returnVal;
		}

		/**
		 * Checks if master sync is enabled or not.
		 *
		 *
		 * @browsable
		 */
		public final static boolean isMasterSyncEnabled() {
			return ContentResolver.getMasterSyncAutomatically();
		}

		public final static void setMasterSyncEnabled(final boolean enabled) {
			// Writes only when the state differs, avoiding a redundant settings change.
			if ( enabled != isMasterSyncEnabled() )
				ContentResolver.setMasterSyncAutomatically(enabled);
		}
	}

	/**
	 * Checks whether any network interface is currently tethered.
	 */
	public static boolean isTetheringActive(final Context context)
	{
		ConnectivityManager connectivityManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean returnVal = false;
		if (connectivityManager != null) {
			Class connectivityManagerClazz = null;
			try {
				connectivityManagerClazz = Class.forName("android.net.ConnectivityManager");
			} catch (ClassNotFoundException e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isTetheringActive:ClassNotFoundException:", e);
			}
			if (connectivityManagerClazz != null) {
				String[] tetheredArray = null;
				// Declared methods are scanned by name, so no parameter types have to be given for
				// the lookup.
				Method[] methods = connectivityManagerClazz.getDeclaredMethods(); 
				for(Method m: methods){ 
					if(m.getName().equals("getTetheredIfaces")){ 
						try {
							m.setAccessible(true); 
							tetheredArray = (String[])m.invoke(connectivityManager);
							// A non-empty interface list means tethering is on. The first
							// invocation that succeeds decides the result. If an invocation
							// throws, the loop moves on to any later method with the same name,
							// and the result stays false if none succeeds.
							return tetheredArray.length != 0;
						} catch (IllegalArgumentException e) {
							if(LogHelper.enabled)
								LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isTetheringActive:IllegalArgumentException:", e);
						} catch (IllegalAccessException e) {
							if(LogHelper.enabled)
								LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isTetheringActive:IllegalAccessException:", e);
						} catch (InvocationTargetException e) {
							if(LogHelper.enabled)
								LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:isTetheringActive:InvocationTargetException:", e);
						}
					}
				}
			}
		}
		return returnVal;
	}

	public static boolean isAdbEnabled(final Context context)
	{
		boolean returnVal = true;
			try {
				// A missing setting defaults to 0 and reads as disabled. Any exception also yields
				// false.
				returnVal = (Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.ADB_ENABLED, 0) == 1);
			} catch (Exception e1) {
				returnVal = false;
			}
		return returnVal;
	}

    public static boolean isInstallNonMarketAppsEnabled(final Context context)
	{
		boolean returnVal = true;
		try {
			// A missing setting defaults to 0 and reads as disabled. Any exception also yields
			// false.
			returnVal = (Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1);
		} catch (Exception e1) {
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Returns the master sync state, or false if it cannot be read.
	 */
	public static boolean isMasterSyncOn()
	{
		boolean returnVal = false;
		try {
			// If the state cannot be read, master sync is reported as off.
			returnVal = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {
			// reported as off
		}
		return returnVal;
	}

	public static void setMasterSyncOn(final boolean enabled)
	{
		ContentResolver.setMasterSyncAutomatically(enabled);
	}

	public static boolean setBrightness(final Context context, final int brightness)
	{
		boolean returnVal = true;
		try
		{
			// Brightness mode is forced to manual first, so the level written next is applied as
			// set and not adjusted by automatic brightness. Only the second write decides the
			// return value.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			returnVal = Settings.System.putInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
		}
		catch (Exception e1)
		{
			if(LogHelper.enabled)
				LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setBrightness:Exception:", e1);
			returnVal = false;
		}
		return returnVal;
	}

	/**
	 * Returns the screen brightness.
	 *
	 *
	 * @browsable
	 */
	public static int getBrightness(final Context context)
	{
		// 0 is returned when the setting is missing, which cannot be told apart from a real
		// brightness of 0.
		int returnVal = 0;
		try {
			returnVal = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e){
			if (LogHelper.enabled)
				LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:getBrightness:SettingNotFoundException:", e);
		}
		return returnVal;
	}

	public static boolean setScreenOffTimeout(final Context context, final int ms)
	{
		// ms is the timeout in milliseconds. The result is whether the settings write succeeded.
		return android.provider.Settings.System.putInt(
				context.getContentResolver(), 
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, ms);
	}

	/**
	 * Converts the raw 0..255 setting to a percentage, so 128 gives round(50.2) = 50 and 255 gives
	 * 100. Returns -1 when the setting cannot be found.
	 */
	public static int getBrightnessPercent(final Context context) {
		int brightness = -1;
		try {
			brightness = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			brightness = Math.round((brightness * 100f) / 255f);
		} catch (Settings.SettingNotFoundException e) {
			brightness = -1;
			if(LogHelper.enabled)
				LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:getCurrentBrightness:SettingNotFoundException:", e);
		}
		return brightness;
	}

	/**
	 * Sets the wallpaper.
	 *
	 * @param resId - The drawable resource id used as wallpaper
	 *
	 *
	 * @browsable
	 */
	public static void setWallpaper(final Context context,final int resId) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		try {
			@SuppressWarnings("deprecation")
			final android.graphics.Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resId);
			try {
				// The IOException from setBitmap is logged here, so a failed write never reaches
				// the outer handlers.
				wallpaperManager.setBitmap(bitMap);
			} catch (java.io.IOException e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setWallpaper:IOException:", e);
			}
		}
		catch (OutOfMemoryError e)
		{
			if(LogHelper.enabled)
				LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setWallpaper:OutOfMemoryError:", e);
		}
		catch (Exception e)
		{
			if(LogHelper.enabled)
				LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:setWallpaper:Exception:", e);
		}
	}

	public static class DeviceAdminUtil {
		public static boolean hasDeviceAdminReceiver(final Context context, final String pkgName) {
			try {
				// When pkgName is null or blank, every installed receiver is queried. The result
				// is then true if any app declares device admin meta-data.
				List<ResolveInfo> list = queryDeviceAdminReceivers(context, pkgName);
				if (list != null && list.size() >= 1)
					for (ResolveInfo ri : list)
						if (getDeviceAdminPackage(ri) != null)
							return true;
			} catch (Exception e) {
				if(LogHelper.enabled)
					LogHelper.logWithThrowable(SYSTEM_UTIL, Log.WARN, "QhSystemManager:hasDeviceAdminMetaData:Exception:", e);
			}
			return false;
		}

		/**
		 * Queries all installed apps that are registered as a
		 * device administrator receiver, if pkgName is provided then only the particular
		 * apps receiver is returned.
		 */
		private final static List<ResolveInfo> queryDeviceAdminReceivers(final Context context, String pkgName) {

			PackageManager pm = context.getPackageManager();
			final Intent intent = new Intent("android.app.action.DEVICE_ADMIN_ENABLED");
			// A blank or whitespace-only package name applies no package filter.
			if(pkgName != null && !pkgName.trim().equals(""))
				intent.setPackage(pkgName);
			// query flags, including GET_META_DATA
			final int flags = 21152;
			return pm.queryBroadcastReceivers(intent, flags);
		}

		/**
		 * Returns the receiver's package name if it declares device admin meta-data, else null.
		 */
		private final static String getDeviceAdminPackage(ResolveInfo resInfo) {

			// Returns null when the receiver has no meta-data bundle or lacks the exact device
			// admin key.
			final Bundle metaData = resInfo.activityInfo.metaData;
			if (metaData != null) {
				final Set<String> metaKeys = metaData.keySet();
				if (metaKeys != null && metaKeys.size()>0) {
					for(String metaKey: metaKeys) {
						if("android.app.device_admin".equals(metaKey))
							return resInfo.activityInfo.packageName;	
					}
				}
			}
			return null;	
		}
	}

	/**
	 * Checks whether storage encryption is supported by the device.
	 *
	 *
	 * @browsable
	 */
	public static boolean isStorageEncryptionEnabled(Context context) {
		/*
		 * ENCRYPTION_STATUS_UNSUPPORTED (0): the current hardware / device
		 * does not support storage encryption.
		 * 
		 * ENCRYPTION_STATUS_INACTIVE (1): encryption is supported but not active.
		 * 
		 * ENCRYPTION_STATUS_ACTIVATING (2): encryption is being activated.
		 */
		boolean encryptionSupported = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DevicePolicyManager dpm = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// True whenever encryption is supported, even if it is inactive or still
				// activating. Below API 11 the result is always false.
				encryptionSupported = dpm.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
			}
		} catch (Exception e) {
			encryptionSupported = false;
		}
		return encryptionSupported;
	}

	/**
	 * Checks whether the storage encryption is active.
	 *
	 *
	 * @browsable
	 */
	public static boolean isStorageEncryptionActive(Context context) {
		/*
		 * ENCRYPTION_STATUS_UNSUPPORTED (0): the current hardware / device
		 * does not support storage encryption.
		 * 
		 * ENCRYPTION_STATUS_INACTIVE (1): encryption is supported but not active.
		 * 
		 * ENCRYPTION_STATUS_ACTIVATING (2): encryption is being activated.
		 * 
		 * ENCRYPTION_STATUS_ACTIVE (3): encryption of storage is active.
		 */
		boolean encryptionSupported = false;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DevicePolicyManager dpm = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// Only the fully active state counts, so a device that is still activating reports
				// false.
				encryptionSupported = dpm.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE;
			}
		} catch (Exception e) {
			encryptionSupported = false;
		}
		return encryptionSupported;
	}

	/**
	 * Checks whether airplane mode is enabled / disabled.
	 *
	 *
	 * @browsable
	 */
	public static boolean isAirplaneModeOn(Context context) {
		int airplaneMode;
		boolean isOn;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Any non-zero value counts as on, and a missing setting reads as off.
			airplaneMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			isOn = (airplaneMode == 0) ? false : true;
		}
		else
		{
			airplaneMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
			isOn = (airplaneMode == 0) ? false : true;
		}

		return isOn;
	}

	/**
	 * Copies the given string to clipboard.
	 *
	 * @param cs - The string to be copied to clipboard
	 * @param context - Context
	 *
	 * @see android.content.ClipboardManager
	 *
	 *
	 * @browsable
	 */
	public static final void copyToClipboard(Context context,String cs)
	{
		// Releases before Honeycomb only have the text clipboard API, and later ones use ClipData.
		if(!DeviceInfo.isHoneycombOrLater())
		{
			copyToClipboardLegacy(context,cs);
		}
		else
		{
			copyToClipboardModern(context,cs);
		}

	}
	private static final void copyToClipboardLegacy(Context context,String cs)
	{
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(cs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static final void copyToClipboardModern(Context context,String cs)
	{
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
				context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is labelled "sms" and holds the text as plain text.
		android.content.ClipData clip = android.content.ClipData.newPlainText("sms", cs);
		clipboard.setPrimaryClip(clip);
	}
}
