/*
 * Static probes that report Android device state: OS and API-level checks, hardware and carrier
 * identifiers, battery, lock and user status, storage, camera, location and display settings. Most
 * methods read a system service, a Settings value or a Build field and turn failures into a
 * default result, logging through LogHelper only while LogHelper.enabled is set. isDeviceRooted
 * chains three private probes (a file lookup, a live su session and a system property read) before
 * checking build tags. isRunningOnEmulator stores its verdict in EncryptedPrefs, so after the
 * first call later calls return the stored value. The class itself keeps no state.
 */
package com.bratavio.lib.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DeviceInfo {
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Exact match on KitKat only, unlike isKitKatOrLater, which also accepts every later level.
	 */
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isLollipop() {
		// True only for API levels 21 and 22: from Lollipop up to but not including Marshmallow.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static String getMcc(Context context) {
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		String mcc = null;

		// The configuration reports 0 when no mobile country code is known, which is mapped to
		// null, so callers get either null or the decimal string, e.g. 310 becomes "310".
		mcc = (conf.mcc == 0) ? null : Integer.toString(conf.mcc);

		return mcc;
	}

    public static String getIdentifier(Context context, long timeoutMillis){
        // Delegates both the wait, bounded by timeoutMillis, and the returned value to
        // BluetoothReceiver.waitForMacAddress.
        BluetoothReceiver bluetoothReceiver = new BluetoothReceiver(context);
        return bluetoothReceiver.waitForMacAddress(context, timeoutMillis);
    }
    
	public static String getWifiMacAddress(Context context) {
		// "wifi" is the value of Context.WIFI_SERVICE.
		WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static boolean isHtc() {
		boolean ishtc = false;
		String manufacturer = Build.MANUFACTURER;
		// Exact, case-sensitive comparison, so "htc" would not match.
		if (manufacturer.equals("HTC")) {
			ishtc = true;
		}
		return ishtc;
	}

	public static final int getBatteryLevel(Context context) {
		int level = -1;
		// Passing a null receiver returns the current sticky battery broadcast without
		// subscribing, so nothing needs unregistering. The result is -1 when no broadcast is
		// available, 50 when either extra is missing, otherwise the rounded percentage: level 37
		// of scale 100 gives 37, level 3 of scale 5 gives 60.
		Intent intent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent != null) {
			int bLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int bScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (bLevel == -1 || bScale == -1) {
				level = 50;
			} else {
				level = Math.round((float) bLevel / (float) bScale * 100);
			}
		}
		return level;
	}

	public static boolean isDeviceRooted() {
		// Evaluation short-circuits, so the su session and the getprop process are started only
		// when the earlier probes returned false; build tags are checked last.
		if (findSuBinary() || canRunRootCommands() || checkRoot())
			return true;
		String tags = android.os.Build.TAGS;
		// Build tags containing "test-keys" are treated as a rooted device.
		if ((tags != null) && tags.contains("test-keys")) {
			if (LogHelper.enabled == true) LogHelper.logMessage(
					"SYSTEM_UTIL", 1,
					"QhDeviceInfo:isDeviceRooted:test-keys found");
			return true;
		}
		return false;
	}

	private static boolean findSuBinary() {
		try {
			// Returns true at the first path that exists; any exception raised while checking is
			// logged and the method returns false.
			for (String path : new String[] { "/system/app/Superuser.apk",
					"/system/app/KingoUser.apk", "/su/bin/su", "/sbin/su",
					"/system/bin/su", "/system/sbin/su", "/system/xbin/su",
					"/data/local/xbin/su", "/data/local/bin/su",
					"/system/sd/xbin/su", "/system/bin/failsafe/su",
					"/data/local/su", "/su/bin/su" }) {
				if ((new File(path)).exists() == true) {
					if (LogHelper.enabled == true) LogHelper.logMessage(
							"SYSTEM_UTIL", 1,
							"QhDeviceInfo:findSUBinary:Found at=" + path);
					return true;
				}
			}
		} catch (Exception e) {
			/* catch all exceptions */
			if (LogHelper.enabled == true) {
				LogHelper.logWithThrowable("SYSTEM_UTIL",
						5,
						"QhDeviceInfo:findSUBinary:Exception:", e);
			}
		}
		return false;
	}

	private static boolean canRunRootCommands() {
		boolean retval = false;
		Process process = null;
		try {
			// If su cannot be started, exec throws and the catch block yields false.
			process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process
					.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// Sends "id" to the su shell and reads its first line of output; readLine blocks until
			// su writes a line or closes its output, and null means the output ended without a
			// line.
			os.writeBytes("id\n");
			os.flush();
			String currUid = in.readLine();
			if (LogHelper.enabled == true) LogHelper.logMessage(
					"SYSTEM_UTIL", 1,
					"QhDeviceInfo:canRunRootCommands:curId=" + currUid);
			boolean exitSu = false;
			if (null == currUid) {
				retval = false;
				exitSu = false;
				if (LogHelper.enabled == true) {
					LogHelper
							.logMessage("SYSTEM_UTIL",
									1,
									"QhDeviceInfo:canRunRootCommands:Can't get root access or denied by user");
				}
			} else if (true == currUid.contains("uid=0")) {
				retval = true;
				exitSu = true;
				if (LogHelper.enabled == true) {
					LogHelper
							.logMessage("SYSTEM_UTIL",
									1,
									"QhDeviceInfo:canRunRootCommands:Root access granted");
				}
			} else {
				// su answered, so it is present even though uid is not 0
				retval = true;
				exitSu = true;
				if (LogHelper.enabled == true) {
					LogHelper
							.logMessage("SYSTEM_UTIL",
									1,
									"QhDeviceInfo:canRunRootCommands:Root access rejected:"
											+ currUid);
				}
			}
			// "exit" is sent only when su answered, so the shell is told to end before the process
			// is destroyed.
			if (exitSu) {
				os.writeBytes("exit\n");
				os.flush();
			}
			os.close();
			in.close();
			process.destroy();
		} catch (Exception e) {
			/* catch all exceptions */
			retval = false;
			if (LogHelper.enabled == true) {
				LogHelper.logWithThrowable("SYSTEM_UTIL",
						5,
						"QhDeviceInfo:canRunRootCommands:Exception:", e);
			}
		} finally {
			// Runs on the exception path as well, so the su process is destroyed however the try
			// block ends.
			if (process != null) process.destroy();
		}
		return retval;
	}

	private static boolean checkRoot() {
		Process process = null;
		try {
			// Reads the ro.secure property; only an output line of exactly "0" counts as rooted,
			// while any other value, no output or an IOException gives false.
			process = Runtime.getRuntime().exec("getprop ro.secure");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = reader.readLine();
			reader.close();
			if ((line != null) && line.equals("0")) {
				if (LogHelper.enabled == true) LogHelper.logMessage(
						"SYSTEM_UTIL", 1,
						"QhDeviceInfo:checkRoot:true");
				return true;
			}

		} catch (IOException e) {
			if (LogHelper.enabled == true) LogHelper
					.logWithThrowable("SYSTEM_UTIL",
							5,
							"QhDeviceInfo:checkRoot:Exception:", e);
		} finally {
			if (process != null) process.destroy();
		}
		return false;
	}

	public static boolean isCharging(Context context) {
		// Same sticky-broadcast read as getBatteryLevel. The status extra is used, so a full
		// battery also returns true; a missing extra defaults to -1 and returns false.
		Intent intent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent != null) {
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			if ( (chargePlug == BatteryManager.BATTERY_STATUS_CHARGING )
					|| (chargePlug == BatteryManager.BATTERY_STATUS_FULL)) {
				return true;
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean isPinLockActive(Context context) {
		boolean isActive = false;
		try {
			Class<?> lockPatternUtilsClass = Class
					.forName("com.android.internal.widget.LockPatternUtils");
			Object lockPatternUtils = lockPatternUtilsClass.getConstructor(
					Context.class).newInstance(context);
			Method method = lockPatternUtilsClass.getDeclaredMethod("isSecure");
			method.setAccessible(true);
			isActive = (Boolean) method.invoke(lockPatternUtils);
		} catch (Exception e) {
			if (LogHelper.enabled == true) {
				LogHelper.logWithThrowable("SYSTEM_UTIL",
						5,
						"QhDeviceInfo:isPinLockActive:Exception:", e);
			}
			try {
				KeyguardManager kgm = ( KeyguardManager )context.getSystemService( Activity.KEYGUARD_SERVICE );
				isActive = kgm.isKeyguardSecure();
			} catch ( Exception excp ) {
				if (LogHelper.enabled == true) {
					LogHelper.logWithThrowable("SYSTEM_UTIL",
							5,
							"QhDeviceInfo:isPinLockActive:Keyguard:Exception:", excp );
				}				
			}
		}
		return isActive;
	}

	public static boolean isCurrentUserAdmin( Context context ) {
		boolean isUserAdmin = false;
		
		// UserManager.getSerialNumberForUser and Process.myUserHandle exist only from API 17, so
		// older devices are always reported as admin. From API 17 the result is true only when the
		// current user's serial number is 0, and false when no UserManager is returned.
		if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			return true;
		}
		
		final UserManager um = (UserManager) context.getSystemService( Context.USER_SERVICE );
		if ( um != null ) {
			long userId = um.getSerialNumberForUser( android.os.Process.myUserHandle() );
			if ( LogHelper.enabled == true ) {
				LogHelper.logMessage( "SYSTEM_UTIL",
							1,
							"QhDeviceInfo:isCurrentUserAdmin:UserId:"+userId );
			}
			if ( userId == 0 ) {
				isUserAdmin = true;
			}
		}
		return isUserAdmin;
	}

	public static final boolean hasRemovableStorage( Context context ) {
		boolean bIsSDcardMounted = false;
		// Above API 10 the volume list comes from StorageManager.getVolumeList through reflection,
		// and the result is true at the first removable volume with a non-null path whose total
		// space is above 0; File.getTotalSpace returns 0 for a path that does not exist. The three
		// caught reflection exceptions are logged and give false.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			try {
				StorageManager smgr = (StorageManager) context.getSystemService( Context.STORAGE_SERVICE );
				final Method getVolumeList = smgr.getClass().getMethod( "getVolumeList", new Class[]{} );
				getVolumeList.setAccessible(true);
				final StorageVolume[] result = (StorageVolume[]) getVolumeList.invoke(smgr, new Object[]{});
				for (final Object storageVolume : result) {
					// Check if it is removable
					final Method isRemovable = storageVolume.getClass().getMethod( "isRemovable" );
					isRemovable.setAccessible( true );
					if ( (Boolean)isRemovable.invoke(storageVolume) ) {
						final Method getPath = storageVolume.getClass().getMethod( "getPath" );
						getPath.setAccessible( true );
						String path = (String) getPath.invoke(storageVolume);
						if ( path != null ) {
							File mPath = new File( path );
							if ( mPath.getTotalSpace() > 0 ) {
								bIsSDcardMounted = true;
								break;
							}
						}
						
					}
				}
			} catch ( NoSuchMethodException nsme ) {
				if ( LogHelper.enabled ) {
					LogHelper.logWithThrowable( "SYSTEM_UTIL",
							5,
							"QhDeviceInfo:hasRemovableStorage:NoSuchMethodException:",
							nsme );
				}
			} catch ( InvocationTargetException  itex ) {
				if ( LogHelper.enabled ) {
					LogHelper.logWithThrowable( "SYSTEM_UTIL",
							5,
							"QhDeviceInfo:hasRemovableStorage:InvocationTargetException:",
							itex );
				}					
			} catch ( IllegalAccessException illeaccexp ) {
				if ( LogHelper.enabled ) {
					LogHelper.logWithThrowable( "SYSTEM_UTIL",
							5,
							"QhDeviceInfo:hasRemovableStorage:IllegalAccessException:",
							illeaccexp );
				}					
			}
		} else {
			// On API 10 and below the result is true when StorageUtils reports at least one
			// external storage path.
			ArrayList<String> aList = StorageUtils.getExternalStoragePathList(context);
			if ( aList.size() > 0 ) {
					return true;

			}
		}

		return bIsSDcardMounted;
	}

	public static final boolean isFrontCameraAvailable( Context context ) {
		boolean isFrontCamAvailable = false;
		try {
			PackageManager pm = context.getPackageManager();
			// Any exception from the package manager is logged and reported as no front camera.
			isFrontCamAvailable = pm
					.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		} catch (Exception ex) {
			if (LogHelper.enabled == true) {
				LogHelper.logWithThrowable("SYSTEM_UTIL",
						5,
						"QhDeviceInfo:isFrontCameraAvailable:Exception:", ex);
			}
		}
		return isFrontCamAvailable;
	}

	public static final boolean isRunningOnEmulator( Context context ) {
		boolean isRunningOnEmulator = false;
		// The stored flag takes priority, so detection runs only once per stored preferences;
		// clearing the "Mobsec" entry forces a new check.
		if ( EncryptedPrefs.contains( context,
									"Mobsec",
									"PREF_RUN_ON_EMULATOR" ) == true ) {
			isRunningOnEmulator = EncryptedPrefs.getBoolean( context,
					"Mobsec",
					"PREF_RUN_ON_EMULATOR" );
		} else {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
			String deviceId = tManager.getDeviceId();
			Boolean goldfish = "goldfish".equals(Build.HARDWARE);
			Boolean sdk = Build.PRODUCT != null
					&& (Build.PRODUCT.equals("sdk")
					|| Build.PRODUCT.contains("_sdk")
					|| Build.PRODUCT.contains("sdk_"));
			Boolean imei = deviceId != null && deviceId.equals("000000000000000");
			// The device counts as an emulator when Build.HARDWARE is "goldfish", when
			// Build.PRODUCT is "sdk" or contains "_sdk" or "sdk_", or when the telephony device id
			// equals the fixed string above. The verdict is then stored for later calls.
			isRunningOnEmulator = sdk || goldfish || imei;
			EncryptedPrefs.putBoolean( context,
									"Mobsec",
									"PREF_RUN_ON_EMULATOR",
									isRunningOnEmulator );
		}
		return isRunningOnEmulator;
	}

	public static int getScreenOffTimeout( Context context ) {
		// Returns the stored value, which this setting holds in milliseconds, or 0 when no value
		// is stored.
		return Settings.System.getInt(context.getContentResolver(),
				android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
	}

	public static boolean isNetworkProviderEnabled( Context context ) {
		boolean isEnabled = false;
		try {
			LocationManager lm = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			// Any exception, including a null LocationManager, is logged and gives false.
			isEnabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		} catch( Exception ex ) {
			if ( LogHelper.enabled == true ) {
				LogHelper.logWithThrowable( "SYSTEM_UTIL",
											5,
											"QhDeviceInfo:isNetworkProviderEnabled:Exception:", ex );
			}
		}
		return isEnabled;
	}

	public static boolean isTorchSupported( Context context ) {
		boolean isTorchSupported = false;
		isTorchSupported = context.getPackageManager()
					.hasSystemFeature( PackageManager.FEATURE_CAMERA_FLASH);
		if ( isTorchSupported == false ) {
			// Only when the flash feature is missing is one device, matched exactly by
			// Build.DEVICE, still reported as supporting a torch.
			if ( Build.DEVICE.equals( "techain72_wet_jb3" ) ) {
				isTorchSupported = true;
				if ( LogHelper.enabled == true ) {
					LogHelper.logMessage( "SYSTEM_UTIL",
							1,
							"QhDeviceInfo:isTorchSupported:Intex Cloud Y device:Torch available");
				}				
			}
		}
		return isTorchSupported;
	}

	public static boolean isAutoBrightnessEnabled( Context context ) {
		boolean isAutoBrightEnabled = false;
		// True whenever SCREEN_BRIGHTNESS_MODE has a stored value; only an absent setting, read as
		// the default -1, gives false.
		if (-1 != Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, -1)) {
			isAutoBrightEnabled = true;
		}
		return isAutoBrightEnabled;
	}

	public static boolean isDeviceLocked( Context context ) {
		boolean isDeviceLocked = false;
		KeyguardManager km = (KeyguardManager) context.getSystemService(Activity.KEYGUARD_SERVICE);
		// KeyguardManager.isDeviceLocked exists from API 22; older levels use
		// inKeyguardRestrictedInputMode instead.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			isDeviceLocked = km.isDeviceLocked();
		} else {
			isDeviceLocked = km.inKeyguardRestrictedInputMode();
		}
		return isDeviceLocked;
	}

	public static boolean isAlwaysFinishActivitiesEnabled( Context context ) {
		boolean alwaysFinishActivities = false;
		int isEnabled = 0;
		// From API 17 the setting is read from Settings.Global, and before that from
		// Settings.System.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			isEnabled = Settings.Global.getInt( context.getContentResolver(),
					Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		} else {
			isEnabled = Settings.System.getInt( context.getContentResolver(),
					Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);			
		}
		// Only the value 1 counts as enabled; 0, a missing setting (default 0) or any other number
		// gives false.
		if (isEnabled == 1) {
			alwaysFinishActivities = true;
		}
		return alwaysFinishActivities;
	}

}
