/*
 * Static helpers for a floating quick-settings panel. Each toggle reads the current system state,
 * chooses the next state and writes it through SystemUtil. The open...Settings methods launch a
 * system screen and report false when the launch throws. Brightness and ringer step through
 * several values instead of flipping between two. The only shared state is the static Camera,
 * which is held while the torch is lit, read by isTorchOn and opened and released by toggleTorch.
 * The permission and foreground-app checks let callers decide whether the panel can run and
 * whether the home screen is in front.
 */
package com.bratavio.platform.floatingwindow.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ToastHelper;

public class FloatingWindowHelper {
    /**
     * Non-null exactly while the torch is lit. It is the only torch state kept, so isTorchOn and
     * toggleTorch must agree on it, and it must be released before it is set back to null.
     */
    private static Camera camera = null;

    public static Drawable getTintedDrawable(Context context, int drawableId) {
        // mutate() gives this drawable its own state, so a later tint does not spread to other
        // drawables loaded from the same resource. DrawableCompat.wrap makes setTint work on older
        // API levels.
        return DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static Drawable getTintedDrawableWithTint(Context context, int drawableId, int color) {
        Drawable mutateDrawable = getTintedDrawable(context, drawableId);
        setDrawableTint(mutateDrawable, color);
        return mutateDrawable;
    }

    public static boolean isFloatingWindowSupported() {
        return true;
    }

    public static void setViewBackground(View view, Drawable backgroundDrawable) {
        // View.setBackground only exists from API 16, so older devices use the deprecated setter,
        // which has the same effect.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(backgroundDrawable);
        } else {
            view.setBackground(backgroundDrawable);
        }
    }

    private static boolean setWifiEnabled(Context context, boolean isToEnable) {
        return SystemUtil.WifiUtil.setWifiEnabled(context, isToEnable);
    }

    /**
     * Returns whatever the SystemUtil write reports, not the new Wi-Fi state. It is false when
     * Wi-Fi is in a transitional or unknown state, because nothing is written then.
     */
    public static boolean toggleWifi(Context context) {
        boolean enable = false;
        switch (getWifiState(context)) {
            // As the log lines show, state 1 is disabled and state 3 is enabled. Any other state
            // falls through to default.
            case 1:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Enabling wifi");
                }
                enable = setWifiEnabled(context, true);
                break;
            case 3:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Disabling wifi");
                }
                enable = setWifiEnabled(context, false);
                break;
            default:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1,
                            "FloatingWindowHelper: Failed to toggle wifi: wifi is not in enabled of disabled state");
                }
                break;
        }
        return enable;
    }

    public static int getWifiState(Context context) {
        return SystemUtil.WifiUtil.getWifiState(context);
    }

    public static boolean openWifiSettings(Context context) {
        boolean result = true;
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context such as a
            // service that hosts the floating window.
            context.startActivity(UiUtils.getWifiSettingsIntent(context, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching system wifi settings screen",
                        e);
            }
            result = false;
        }
        return result;
    }

    public static boolean isBluetoothSupported() {
        return SystemUtil.BluetoothUtil.isBluetoothSupported();
    }

    private static boolean setBluetoothEnabled(boolean isToEnable) {
        return SystemUtil.BluetoothUtil.setBluetoothEnabled(isToEnable);
    }

    /**
     * Returns -1 when reading the adapter throws, for example when getDefaultAdapter gives null on
     * a device without Bluetooth. toggleBluetooth then takes its default branch and writes
     * nothing.
     */
    public static int getBluetoothState() {
        try {
            return BluetoothAdapter.getDefaultAdapter().getState();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Failed to get bluetooth state.", e);
            }
            return -1;
        }
    }

    public static boolean toggleBluetooth() {
        boolean enable = false;
        switch (getBluetoothState()) {
            // As the log lines show, 10 is off and 12 is on. Turning-on and turning-off states are
            // left alone and the method returns false.
            case 10:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Enabling bluetooth");
                }
                enable = setBluetoothEnabled(true);
                break;
            case 12:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Disabling bluetooth");
                }
                enable = setBluetoothEnabled(false);
                break;
            default:
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1,
                            "FloatingWindowHelper: Failed to toggle bluetooth: bluetooth is not in ON or OFF state");
                }
                break;
        }
        return enable;
    }

    public static boolean openBluetoothSettings(Context context) {
        boolean result = true;
        try {
            context.startActivity(UiUtils.getBluetoothSettingsIntent(context, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching system bluetooth settings screen",
                        e);
            }
            result = false;
        }
        return result;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

    private static boolean setMobileDataEnabled(Context context, boolean enable) {
        // Turning data off is always attempted. Turning it on is attempted only with a SIM present
        // and airplane mode off. Otherwise the method logs and returns false without touching the
        // setting.
        if (!enable || (isSimPresent(context) && !isAirplaneModeOn(context))) {
            return SystemUtil.MobileDataUtil.setMobileDataEnabled(context, enable);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("FLOATING_WINDOW", 5,
                    "FloatingWindowHelper: Sim Not Present Or Airplane Mode. Hence, not toggling mobile data");
        }
        return false;
    }

    public static boolean isMobileDataEnabled(Context context) {
        boolean enabled = true;
        // With no SIM, without READ_PHONE_STATE, or in airplane mode, data counts as off whatever
        // the stored setting says. This keeps the panel from showing data as on when it cannot
        // carry traffic.
        if (!isSimPresent(context) || isAirplaneModeOn(context)) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("FLOATING_WINDOW", 3,
                        "FloatingWindowHelper: Sim Not Present Or Airplane Mode. Hence mobile data is off");
            }
            return false;
        }
        if (!SystemUtil.MobileDataUtil.isMobileDataEnabled(context)) {
            enabled = false;
        }
        return enabled;
    }

    public static void toggleMobileData(Context context) {
        // The target is the opposite of what isMobileDataEnabled reports. With no SIM, the state
        // reads as off, so enable becomes true and setMobileDataEnabled refuses it. The toggle
        // then does nothing, and the result is not returned.
        boolean enable = !isMobileDataEnabled(context);
        if (LogHelper.enabled) {
            LogHelper.logMessage("FLOATING_WINDOW", 1,
                    "FloatingWindowHelper: Toggling mobile data to : " + enable);
        }
        setMobileDataEnabled(context, enable);
    }

    public static boolean isAirplaneModeOn(Context context) {
        return SystemUtil.isAirplaneModeOn(context);
    }

    public static boolean openMobileDataSettings(Context context) {
        boolean result = true;
        try {
            // The data-usage screen is tried first.
            context.startActivity(UiUtils.getDataUsageSettingsIntent(context, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching system mobile data settings screen",
                        e);
            }
            try {
                // The generic wireless settings screen is the fallback. The method returns false
                // only when both launches throw.
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                            "FloatingWindowHelper: Error launching system mobile data settings screen",
                            e2);
                }
                result = false;
            }
        }
        return result;
    }

    public static boolean hasCameraAccess(Context context) {
        boolean hasPermission = true;
        // Runtime permissions exist only from API 23. On earlier levels the permission is granted
        // at install, so only torch hardware support is checked.
        if (Build.VERSION.SDK_INT >= 23) {
            hasPermission = PermissionUtil.hasPermissions("android.permission.CAMERA");
        }
        return hasPermission && DeviceInfo.isTorchSupported(context);
    }

    public static boolean canAdjustRingerMode(Context context) {
        // Below API 24 the ringer can always be changed. From API 24 on, it is reported as
        // adjustable only when the current mode is not silent (0).
        return Build.VERSION.SDK_INT < 24 || getRingerMode(context) != 0;
    }

    public static boolean isTorchOn() {
        return camera != null;
    }

    public static boolean toggleTorch() {
        // Returns the torch state after the call: true after a successful switch-on, false after a
        // switch-off or any failure.
        boolean isTorchOn = true;
        try {
            if (camera == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turning torch ON");
                }
                // Camera.open() takes the first back-facing camera and throws if it is missing or
                // in use. The catch below handles that.
                camera = Camera.open();
                // The preview gets a throwaway texture so startPreview can run with no visible
                // surface. The torch flash mode is applied while the preview runs.
                camera.setPreviewTexture(new SurfaceTexture(0));
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode("torch");
                camera.setParameters(params);
                camera.startPreview();
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Turning torch OFF");
                }
                Camera.Parameters params2 = camera.getParameters();
                params2.setFlashMode("off");
                camera.setParameters(params2);
                camera.stopPreview();
                // Releasing the camera frees it for other apps. Nulling the field afterwards is
                // what makes isTorchOn report off.
                camera.release();
                camera = null;
                isTorchOn = false;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5, "FloatingWindowHelper: Unable to toggle torch", e);
            }
            // On any failure the camera is released if it was opened, and the field is cleared.
            // The next toggle then starts again from a fresh open instead of reusing a half-set-up
            // camera.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception ignored) {
                }
            }
            camera = null;
            // The toast is shown for 1000 ms so the user learns the tap failed, because the panel
            // otherwise shows no error.
            ToastHelper.showToastResId(R.string.fw_failed_to_toggle_torch, 1000);
            isTorchOn = false;
        }
        return isTorchOn;
    }

    private static boolean canUseAutoBrightness(Context context) {
        return DeviceInfo.isAutoBrightnessEnabled(context);
    }

    private static boolean isAutoBrightnessEnabled(Context context) {
        // Reads the system brightness mode, where 1 is automatic. A missing setting gives -1 and
        // so counts as manual.
        int mode = Settings.System.getInt(context.getContentResolver(), "screen_brightness_mode", -1);
        if (LogHelper.enabled) {
            LogHelper.logMessage("FLOATING_WINDOW", 3, "FloatingWindowHelper: Auto brightness mode = " + mode);
        }
        return mode == 1;
    }

    private static boolean setAutoBrightness(Context context, boolean isEnable) {
        int mode = isEnable ? 1 : 0;
        try {
            // putInt on Settings.System needs write-settings access. Without it the call throws,
            // and the catch turns that into false.
            boolean result = Settings.System.putInt(context.getContentResolver(), "screen_brightness_mode", mode);
            if (LogHelper.enabled) {
                LogHelper.logMessage("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Set auto brightness to " + isEnable + " ,res=" + result);
            }
            return result;
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error setting brightness", e);
            }
            return false;
        }
    }

    private static boolean setBrightnessLevel(Context context, int level) {
        return SystemUtil.setBrightness(context, level);
    }

    private static int getBrightnessLevel(Context context) {
        return SystemUtil.getBrightness(context);
    }

    // -1 stands for automatic brightness, otherwise one of the levels 10, 127 or 255
    public static int getBrightnessMode(Context context) {
        // Auto-brightness is reported only when DeviceInfo allows it and the system mode is
        // automatic. Otherwise the raw level is put into one of three bands. For example, a level
        // of 150 is not below 90 but is below 180, so it maps to 127, while 200 maps to 255.
        if (canUseAutoBrightness(context) && isAutoBrightnessEnabled(context)) {
            return -1;
        }
        int currentBrightness = getBrightnessLevel(context);
        if (currentBrightness < 90) {
            return 10;
        }
        return currentBrightness < 180 ? 127 : 255;
    }

    public static int cycleBrightnessMode(Context context) {
        // Steps through auto, 10, 127, 255 and back to auto, or back to 10 when auto is not
        // allowed. It returns the mode it just set, not a re-read value. Moving from auto to 10
        // only writes a level and never calls setAutoBrightness(false).
        switch (getBrightnessMode(context)) {
            case -1:
                setBrightnessLevel(context, 10);
                return 10;
            case 10:
                setBrightnessLevel(context, 127);
                return 127;
            case 127:
                setBrightnessLevel(context, 255);
                return 255;
            case 255:
                if (canUseAutoBrightness(context)) {
                    setAutoBrightness(context, true);
                    return -1;
                }
                setBrightnessLevel(context, 10);
                return 10;
            default:
                // getBrightnessMode only returns -1, 10, 127 or 255. This branch just reports the
                // middle level and writes nothing.
                return 127;
        }
    }

    public static boolean openBrightnessSettings(Context context) {
        boolean result = true;
        try {
            context.startActivity(UiUtils.getDisplaySettingsIntent(context, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching system brightness settings screen",
                        e);
            }
            result = false;
        }
        return result;
    }

    public static int getRingerMode(Context context) {
        return SystemUtil.AudioUtil.getRingerMode(context);
    }

    private static void setRingerNormal(Context context) {
        setRingerMode(context, 2);
    }

    private static void setRingerVibrate(Context context) {
        setRingerMode(context, 1);
    }

    private static void setRingerSilent(Context context) {
        setRingerMode(context, 0);
    }

    /**
     * Exceptions from the audio write are logged and swallowed, so callers see a failure only as
     * an unchanged mode when they read it back.
     */
    private static void setRingerMode(Context context, int mode) {
        try {
            SystemUtil.AudioUtil.setRingerMode(context, mode);
            if (LogHelper.enabled) {
                LogHelper.logMessage("FLOATING_WINDOW", 1, "FloatingWindowHelper: Set Ringer mode = " + mode);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: setRingerMode : ", e);
            }
        }
    }

    public static int cycleRingerMode(Context context) {
        // Silent goes to normal. Normal, or any other value, goes to vibrate.
        switch (getRingerMode(context)) {
            case 0:
                setRingerNormal(context);
                break;
            case 1:
                // From API 24, vibrate goes straight back to normal and silent is skipped. Before
                // that, vibrate goes to silent, which completes the silent, normal, vibrate cycle.
                if (Build.VERSION.SDK_INT >= 24) {
                    setRingerNormal(context);
                    break;
                }
                setRingerSilent(context);
                break;
            default:
                setRingerVibrate(context);
                break;
        }
        // The mode is read back instead of predicted, so the caller sees the real result even when
        // the write was swallowed or refused.
        return getRingerMode(context);
    }

    public static boolean openVolumeSettings(Context context) {
        boolean result = true;
        try {
            context.startActivity(UiUtils.getSoundSettingsIntent(context, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching system volume settings screen",
                        e);
            }
            result = false;
        }
        return result;
    }

    private static boolean isSimPresent(Context context) {
        // Without READ_PHONE_STATE the IMSI cannot be read, so the SIM is treated as absent.
        // Mobile data then reads as off and cannot be turned on.
        if (PermissionUtil.hasPermissions("android.permission.READ_PHONE_STATE")) {
            return TelephonyInfo.getInstance(context).hasImsi();
        }
        return false;
    }

    public static void openAppInfo(Context context, String packageName) {
        try {
            context.startActivity(UiUtils.getAppDetailsIntent(context, packageName, false, Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("FLOATING_WINDOW", 5,
                        "FloatingWindowHelper: Error launching app info screen.", e);
            }
        }
    }

    public static boolean hasFloatingWindowPermissions() {
        // True only when all four permissions are held.
        boolean result = PermissionUtil.hasPermissions("android.permission.SYSTEM_ALERT_WINDOW", "android.permission.PACKAGE_USAGE_STATS", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_SETTINGS");
        if (LogHelper.enabled) {
            LogHelper.logMessage("FLOATING_WINDOW", 3,
                    "FloatingWindowHelper: Lollipop Permissions for floating window granted = " + result);
        }
        return result;
    }

    public static String getHomescreenPackageName() {
        // Uses the application context instead of a caller's context.
        return OptimizationHelper.getHomescreenApp(ApplicationManager.getAppContext());
    }

    private static String getForegroundPackageName(Context context) {
        return OptimizationHelper.getForegroundApp();
    }

    public static boolean isHomescreenForeground(Context context) {
        return isPackageForeground(context, getHomescreenPackageName());
    }

    public static boolean isPackageForeground(Context context, String packageName) {
        boolean result = true;
        String foregroundPackageName = getForegroundPackageName(context);
        // When either package name is null, the method does not compare them and returns true.
        if (!(packageName == null || foregroundPackageName == null)) {
            result = packageName.equals(foregroundPackageName);
            if (LogHelper.enabled) {
                LogHelper.logMessage("FLOATING_WINDOW", 1, "isForegroundHomescreen = " + result);
            }
        }
        return result;
    }

    public static int getColor(Context context, int colorId) {
        // This is the single-argument Resources.getColor, so the color is resolved without a
        // theme.
        return context.getResources().getColor(colorId);
    }

    public static ViewPropertyAnimator animateView(View view) {
        // withLayer() exists from API 16. It renders the view on a hardware layer for the
        // animation, and older levels get a plain animator.
        if (Build.VERSION.SDK_INT >= 16) {
            return view.animate().withLayer();
        }
        return view.animate();
    }
}
