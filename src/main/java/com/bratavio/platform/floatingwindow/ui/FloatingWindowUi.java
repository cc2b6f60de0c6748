/*
 * Shows a full-screen overlay with a ring of quick-setting switches, a RAM gauge and a ring of
 * running apps that the user can clear with one tap. show() stores the side alignment and calls
 * present(), which checks overlay permission, builds the window parameters and container, and
 * starts a DetailsDisplay that inflates the layout, adds it to the WindowManager and launches a
 * StatusPollThread. That thread reads device state off the main thread and posts icon updates back
 * through the root view. A RAM tap either runs a ForceStopController animation, which flies each
 * app icon into the gauge while a KillAppsThread works alongside, or runs an OptimizeTask. Both
 * paths end in a result text and then finishDetails(), which disables clicks and fades out; when
 * the fade ends, release() tears everything down.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.notifier.ScreenStateMonitor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.BatteryCard;
import com.bratavio.platform.antitheft.util.CleanCacheUtil;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.floatingwindow.helper.FloatingPrefs;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper;
import com.bratavio.platform.floatingwindow.ui.AppsAdapter;
import com.bratavio.platform.floatingwindow.ui.SwitchesAdapter;
import com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay;
import com.bratavio.platform.floatingwindow.ui.views.ChangeAnimatorAdapter;
import com.bratavio.platform.floatingwindow.ui.views.CircularRecyclerView;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.settings.ForceStopper;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.ads.AdSizeHolder;
import com.bratavio.sdk.ads.BaseAd;

import java.lang.ref.WeakReference;

import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.cycleRingerMode;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.getBluetoothState;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.getRingerMode;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.getTintedDrawable;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.getTintedDrawableWithTint;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.getWifiState;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.isAirplaneModeOn;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.isMobileDataEnabled;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.isPreLollipop;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.isTorchOn;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.openBluetoothSettings;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.openMobileDataSettings;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.openWifiSettings;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.setDrawableTint;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.toggleBluetooth;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.toggleMobileData;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.toggleTorch;
import static com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper.toggleWifi;

/**
 * Extends ContextThemeWrapper so that the instance itself, wrapped in the details-screen theme, is
 * the Context used to inflate the layout, read colors and strings, and fetch the WindowManager.
 */
public class FloatingWindowUi extends ContextThemeWrapper
{
    /**
     * Picks the right- or left-hand layout in DetailsDisplay.start(), so it has to be set before
     * present() runs.
     */
    private boolean rightAligned;
    /**
     * Root of the overlay window. It is created anew by createLayout() for each presentation,
     * added to and removed from the WindowManager as one unit, and set to null by release().
     */
    private FrameLayout container;
    /**
     * Ad slot found in the inflated layout. ForceStopController passes it to the ad builder and
     * makes it visible only when the ad reports it has loaded.
     */
    private FrameLayout frame;
    /**
     * Non-null only between present() and release(). Every public forwarding method and both post
     * helpers check it, so calls made outside a presentation do nothing.
     */
    private DetailsDisplay display;
    /**
     * Window parameters built by createLayout() and consumed by addContainerView() when the
     * container is attached.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Makes finishDetails() run its body once. It is only written on the main thread, and nothing
     * in this class sets it back to false once it is true.
     */
    private boolean finished = false;

    /**
     * Wraps the given context in the details-screen style. No views or window exist until show()
     * is called.
     */
    public FloatingWindowUi(Context context)
    {
        super(context, R.style.QhTheme_FwDetailsScreen);
    }

    public void show(boolean rightAligned)
    {
        if (LogHelper.enabled)
            LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: show(): rightAligned=" + rightAligned);
        // Must be stored before present(), because DetailsDisplay.start() reads it to choose the
        // layout resource.
        this.rightAligned = rightAligned;
        present();
    }

    /**
     * Called from outside while the screen is up. With no display it is a no-op, and
     * DetailsDisplay.refreshRamInfo() also skips the work once its text view is gone.
     */
    public void refreshRamInfo() {
        if (display != null)
            display.refreshRamInfo();
    }

    public void hideAppList() {
        if (display != null)
            display.hideAppList();
    }

    /**
     * Entry point used by the switches adapter for taps. The click is forwarded to DetailsDisplay,
     * which maps the item id to an action.
     */
    public void onSwitchClick(SwitchesAdapter.SwitchItem switchItem, SwitchesAdapter.SwitchViewHolder viewHolder)
    {
        if (display != null)
            display.onSwitchClick(switchItem, viewHolder);
    }

    /**
     * Entry point for long presses, which open the matching system settings screen and may close
     * the overlay.
     */
    public void onSwitchLongClick(SwitchesAdapter.SwitchItem switchItem, SwitchesAdapter.SwitchViewHolder viewHolder)
    {
        if (display != null)
            display.onSwitchLongClick(switchItem, viewHolder);
    }

    /**
     * Starts closing the overlay. When called off the main thread, it re-posts itself through the
     * root view, so the flag and all view work happen on the UI thread. It then disables clicks,
     * which starts the fade-out whose end calls release().
     */
    private void finishDetails()
    {
        if (finished)
            return;
        // Compares against the main looper's thread rather than checking for a looper, so any
        // background caller (for example, IconStates.onBatteryClick reached from elsewhere) takes
        // the posting branch.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread()))
        {
            // If display is already null, postToMain() drops this runnable, so a background call
            // made after release() has no effect.
            postToMain(new Runnable()
            {
                @Override
                public void run()
                {
                    finishDetails();
                }
            });
            return;
        }
        // Set only after any thread hop, so the check at the top and this write both happen on the
        // main thread.
        finished = true;
        if (display != null)
            display.disableClicks();
    }

    /**
     * Uses the root view's message queue instead of a separate Handler. Nothing is posted once
     * display is null.
     */
    private void postToMain(Runnable runnable)
    {
        if (display != null)
            display.rootView.post(runnable);
    }

    /**
     * Delayed variant used by ForceStopController for its 800 ms wrap-up. It is dropped in the
     * same way when display is gone.
     */
    private void postToMainDelayed(Runnable runnable, long delay)
    {
        if (display != null)
            display.rootView.postDelayed(runnable, delay);
    }

    /**
     * Without overlay permission, release() runs at once. That still calls
     * HomescreenDisplay.finishDetailsScreen(), so the caller learns the screen is done even though
     * nothing was shown.
     */
    private void present()
    {
        if (!FloatingWindowHelper.hasFloatingWindowPermissions())
        {
            release();
            return;
        }
        // Counted only after the permission check passes, so refused attempts do not add to the
        // screen count.
        FloatingPrefs.incrementScreenCount(this);

        // Must run before DetailsDisplay.start(), because start() calls addContainerView(), which
        // needs both container and layoutParams.
        createLayout();
        display = new DetailsDisplay();
        display.start();
    }

    /**
     * display.stop() has to come before container is nulled, because stop() calls
     * removeContainerView(), which uses container. HomescreenDisplay is told the screen has
     * finished on both the normal path and the no-permission path.
     */
    private void release()
    {
        if (display != null)
            display.stop();
        display = null;
        container = null;
        layoutParams = null;
        HomescreenDisplay.finishDetailsScreen();
        // Only a request to the runtime to collect garbage. It does not wait for or guarantee a
        // collection.
        System.gc();
    }

    @SuppressLint("RtlHardcoded")
    private void createLayout()
    {
        // A system overlay window type that draws above ordinary app windows. This is why
        // present() checks for overlay permission first.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        // The window dismisses a non-secure keyguard, hides the status bar, keeps the screen on
        // and never takes key focus, so keys still reach the app underneath. Touches landing on
        // the overlay are handled by its views.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A transparent pixel format lets areas the layout leaves undrawn show the screen beneath.
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Left/top gravity with full-screen size anchors the window at the origin. Left and right
        // placement is handled by the two layouts, not by the window.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Built from this themed context, so children inherit the details-screen style.
        container = new FrameLayout(this);
    }

    /**
     * Adds the inflated root with MATCH_PARENT and then attaches the whole container as a window.
     * It is called once per presentation, from DetailsDisplay.start().
     */
    private void addContainerView(View view)
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(view, params);
        windowManager().addView(container, layoutParams);
    }

    /**
     * Clears the children before removing the window. It expects the container to be attached,
     * which holds between start() and stop().
     */
    private void removeContainerView()
    {
        container.removeAllViews();
        windowManager().removeView(container);
    }

    /**
     * Looked up on each call rather than cached, so this class holds no reference to the service.
     */
    private WindowManager windowManager()
    {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    ///// Switch Icons apply logic

    private static class IconStates
    {
        /**
         * IconStates maps raw device states to tinted icons and writes changes into switch items
         * by id. The ids 0 to 7 are fixed in buildSwitches(). Here a null icon is replaced by a
         * freshly loaded one, and otherwise the given drawable is re-tinted in place and returned.
         * For example, WIFI_STATE_ENABLING gets the turning-on color, and an unexpected value
         * falls to the off color.
         */
        static Drawable wifiIcon(Context context, Drawable icon, int wifiState)
        {
            if (icon == null) icon = getTintedDrawable(context, R.drawable.fw_ic_wifi);
            int tintColor;
            switch(wifiState)
            {
                case WifiManager.WIFI_STATE_ENABLED:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color);
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                case WifiManager.WIFI_STATE_DISABLING:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_turning_on_color);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color);
                    break;
            }
            setDrawableTint(icon, tintColor);
            return icon;
        }

        /**
         * Same pattern for Bluetooth. Both transitional states share the turning-on color, and
         * anything other than STATE_ON or a transition, including an unknown code, is shown as
         * off.
         */
        static Drawable bluetoothIcon(Context context, Drawable icon, int btState)
        {
            if (icon == null) icon = getTintedDrawable(context, R.drawable.fw_ic_bluetooth);
            int tintColor;
            switch(btState)
            {
                case BluetoothAdapter.STATE_ON:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_TURNING_ON:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_turning_on_color);
                    break;
                case BluetoothAdapter.STATE_OFF:
                default:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color);
                    break;
            }
            setDrawableTint(icon, tintColor);
            return icon;
        }

        /**
         * Callers pass 1 or 0 from isMobileDataEnabled(). Only 1 gets the on color; 0 and any
         * other value get the off color.
         */
        static Drawable mobileDataIcon(Context context, Drawable icon, int mobileDataState)
        {
            if (icon == null) icon = getTintedDrawable(context, R.drawable.fw_ic_mobile_data);
            int tintColor;
            switch(mobileDataState)
            {
                case 1:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color);
                    break;
                case 0:
                default:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color);
                    break;
            }
            setDrawableTint(icon, tintColor);
            return icon;
        }

        /**
         * The torch state is encoded as 1 or 0 by callers from isTorchOn(). The same on/off color
         * rule as mobile data applies.
         */
        static Drawable torchIcon(Context context, Drawable icon, int torchState)
        {
            if (icon == null) icon = getTintedDrawable(context, R.drawable.fw_ic_torch);
            int tintColor;
            switch(torchState)
            {
                case 1:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color);
                    break;
                case 0:
                default:
                    tintColor = FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color);
                    break;
            }
            setDrawableTint(icon, tintColor);
            return icon;
        }

        /**
         * Unlike the polled switches, the torch is re-read synchronously right after
         * toggleTorch(). The item is updated and removeItem(3) is called only when the value
         * actually changed.
         */
        static void updateTorch(FloatingWindowUi ui)
        {
            if (ui.display == null) return;
            SwitchesAdapter.SwitchItem item = ui.display.switchesAdapter.findItem(3);
            int torchState = isTorchOn() ? 1 : 0;
            if (torchState != item.state)
            {
                item.state = torchState;
                item.icon = torchIcon(ui, item.icon, torchState);
                ui.display.switchesAdapter.removeItem(3);
            }
        }

        /**
         * Selects a different drawable, not just a tint, and always builds a new one. 255 gives
         * the full icon, -1 the auto icon and 10 the low icon; any other value, for example 100,
         * shows the medium icon in the turning-on color.
         */
        static Drawable brightnessIcon(Context context, int brightness) {
            Drawable icon;
            switch(brightness) {
                case 255:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_brightness, FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color));
                    break;
                case -1:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_brightness_auto, FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color));
                    break;
                case 10:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_brightness_low, FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color));
                    break;
                default:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_brightness_medium, FloatingWindowHelper.getColor(context, R.color.fw_switches_turning_on_color));
                    break;
            }
            return icon;
        }

        /**
         * Shared by the tap handler, which passes the value returned by cycleBrightnessMode(), and
         * by the poller. It returns early after release and does nothing if the stored state
         * already matches.
         */
        static void updateBrightness(FloatingWindowUi ui, int brightness) {
            if (ui.display == null) return;
            SwitchesAdapter.SwitchItem item = ui.display.switchesAdapter.findItem(4);
            if (brightness != item.state) {
                item.state = brightness;
                item.icon = brightnessIcon(ui, brightness);
                ui.display.switchesAdapter.removeItem(4);
            }
        }

        /**
         * Silent maps to the muted icon in the off color and vibrate to the vibrate icon in the
         * turning-on color. Normal and any other ringer mode use the plain volume icon in the on
         * color.
         */
        static Drawable volumeIcon(Context context, int volume) {
            Drawable icon;
            switch(volume) {
                case AudioManager.RINGER_MODE_SILENT:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_volume_mute, FloatingWindowHelper.getColor(context, R.color.fw_switches_off_color));
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_volume_vibrate, FloatingWindowHelper.getColor(context, R.color.fw_switches_turning_on_color));
                    break;
                default:
                    icon = getTintedDrawableWithTint(context, R.drawable.fw_ic_volume, FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color));
                    break;
            }
            return icon;
        }

        /**
         * Same update rule as brightness, keyed by item id 5. It runs on the main thread from both
         * the tap handler and the poller's posted runnable.
         */
        static void updateVolume(FloatingWindowUi ui, int volume) {
            if (ui.display == null) return;
            SwitchesAdapter.SwitchItem item = ui.display.switchesAdapter.findItem(5);
            if (volume != item.state) {
                item.state = volume;
                item.icon = volumeIcon(ui, volume);
                ui.display.switchesAdapter.removeItem(5);
            }
        }

        // Battery
        static boolean hasBatteryInfo(Context context) {
            // Decides in buildSwitches() whether the battery shortcut (id 6) exists at all. The
            // answer comes entirely from BatteryCard.
            return BatteryCard.hasBatteryInfo();
        }

        /**
         * The battery shortcut has no on/off state, so it is always tinted with the on color.
         */
        static Drawable batteryIcon(Context context) {
            Drawable icon = getTintedDrawable(context, R.drawable.fw_ic_battery);
            setDrawableTint(icon, FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color));
            return icon;
        }

        /**
         * Opens the battery screen first and then closes the overlay, so the fade-out plays over
         * the newly opened screen.
         */
        static void onBatteryClick(FloatingWindowUi ui) {
            BatteryCard.openBatteryBackStack();
            ui.finishDetails();
        }

        // Clean cache
        static boolean isCleanCacheSupported(Context context) {
             // Returns true for every context, so buildSwitches() adds the clean-cache shortcut
             // (id 7) on every device.
             return true;
        }

        /**
         * Stateless shortcut icon, tinted with the on color like the battery one.
         */
        static Drawable cleanCacheIcon(Context context) {
            Drawable icon = getTintedDrawable(context, R.drawable.fw_ic_clean_cache);
            setDrawableTint(icon, FloatingWindowHelper.getColor(context, R.color.fw_switches_on_color));
            return icon;
        }

        /**
         * On API 23 and above it opens the internal storage settings; on older releases it shows
         * the clean-cache card instead. Either way the overlay then closes.
         */
        static void onCleanCacheClick(FloatingWindowUi ui) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) CleanCacheUtil.openInternalStorageSettings();
            else CleanCacheUtil.showCleanCacheCard(true);
            ui.finishDetails();
        }
    }

    ///// Utility Threads

    private static class StatusPollThread extends Thread
    {
        /**
         * StatusPollThread repeatedly reads Wi-Fi, Bluetooth, mobile data, brightness and ringer
         * state, and posts changed values to the main thread. The UI is held weakly so a running
         * poll does not keep a released screen alive, and the reference is cleared when the loop
         * exits.
         */
        private final WeakReference<FloatingWindowUi> uiRef;
        /**
         * Set by requestStop() from the UI thread. It is tested after each individual check, so a
         * stop takes effect before the next system query rather than at the end of the round.
         */
        private boolean stopped;
        /**
         * Zero means normal polling every 2000 ms. A positive value counts the fast 400 ms rounds
         * that follow a requestRefresh().
         */
        private int backoff;

        StatusPollThread(FloatingWindowUi ui)
        {
            uiRef = new WeakReference<>(ui);

            stopped = false;
            backoff = 0;
        }

        /**
         * Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps polling from competing
         * with the UI. Each round runs the five checks in a fixed order and then sleeps.
         */
        @Override
        public void run()
        {
            Process.setThreadPriority(10);
            while (!stopped)
            {
                checkWifi(); if (stopped) break;
                checkBluetooth(); if (stopped) break;
                checkMobileData(); if (stopped) break;
                checkBrightness(); if (stopped) break;
                checkVolume(); if (stopped) break;
                pause();
            }
            uiRef.clear();
        }

        /**
         * Interrupting as well as setting the flag ends a pending sleep in pause() at once, so the
         * thread exits without waiting up to 2 seconds.
         */
        void requestStop()
        {
            stopped = true;
            interrupt();
        }

        /**
         * Used after a tap that toggles a radio asynchronously. The interrupt makes the next round
         * start immediately, and backoff 1 switches the following sleeps to 400 ms.
         */
        void requestRefresh()
        {
            backoff = 1;
            interrupt();
        }

        /**
         * After requestRefresh(), backoff goes 1 to 2, 3, 4, 5 and then 6, which resets it to 0.
         * That gives five 400 ms sleeps before the loop returns to 2000 ms. An interrupt just cuts
         * the current sleep short.
         */
        private void pause()
        {
            if (backoff > 0)
            {
                backoff += 1;
                if (backoff > 5) backoff = 0;
                try { sleep(400); } catch (InterruptedException e) {}
            }
            else
            {
                try { sleep(2000); } catch (InterruptedException e) {}
            }
        }

        /**
         * Guarded by the same condition buildSwitches() uses to add the Wi-Fi item (id 0). The
         * state is read on this thread, but the item is changed only inside the posted runnable,
         * so adapter data is mutated on the UI thread.
         */
        private void checkWifi()
        {
            if (!FloatingWindowHelper.isFloatingWindowSupported())
                return;

            try
            {
                if (uiRef.get() == null) return;
                // Any exception here, including one from display already being null after release,
                // falls to the catch below and is logged; the loop keeps running.
                final SwitchesAdapter.SwitchItem item = uiRef.get().display.switchesAdapter.findItem(0);
                final int wifiState = getWifiState(uiRef.get());
                if (item.state != wifiState)
                {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: checkWifi(): Wifi state changed to = "+wifiState);

                    // The item and new state are captured as finals. The runnable fetches the UI
                    // again through the weak reference, because it runs later on the main thread.
                    uiRef.get().postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Checked again on the main thread, since release() may have run
                                // between posting and running. Any remaining exception is
                                // swallowed.
                                if (uiRef.get().display == null) return;
                                item.state = wifiState;
                                item.icon = IconStates.wifiIcon(uiRef.get(), item.icon, wifiState);
                                uiRef.get().display.switchesAdapter.removeItem(0);
                            }
                            catch (Exception e) {}
                        }
                    });
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: checkWifi(): Exception: "+e);
            }
        }

        /**
         * Mirrors checkWifi() for item id 1 and uses the same support condition as
         * buildSwitches(). The posted update relies on its catch block instead of a display check.
         */
        private void checkBluetooth()
        {
            if (!FloatingWindowHelper.isBluetoothSupported())
                return;

            try
            {
                if (uiRef.get() == null) return;
                final SwitchesAdapter.SwitchItem item = uiRef.get().display.switchesAdapter.findItem(1);
                final int state = getBluetoothState();
                if (item.state != state)
                {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: checkBluetooth(): Bluetooth state changed to = "+state);

                    uiRef.get().postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                item.state = state;
                                item.icon = IconStates.bluetoothIcon(uiRef.get(), item.icon, state);
                                uiRef.get().display.switchesAdapter.removeItem(1);
                            }
                            catch (Exception e) {}
                        }
                    });
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: checkBluetooth(): Exception:"+e);
            }
        }

        /**
         * The mobile-data item (id 2) exists only before Lollipop, so this check is limited to the
         * same releases.
         */
        private void checkMobileData()
        {
            if (!isPreLollipop())
                return;

            try
            {
                if (uiRef.get() == null) return;
                final SwitchesAdapter.SwitchItem item = uiRef.get().display.switchesAdapter.findItem(2);
                int mobileDataState = isMobileDataEnabled(uiRef.get()) ? 1 : 0;
                if (item.state != mobileDataState)
                {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: checkMobileData(): Mobile data state changed to = "+mobileDataState);

                    // A final copy, so the anonymous Runnable can capture it.
                    final int dataState = mobileDataState;

                    uiRef.get().postToMain(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (uiRef.get().display == null) return;
                                item.state = dataState;
                                item.icon = IconStates.mobileDataIcon(uiRef.get(), item.icon, dataState);
                                uiRef.get().display.switchesAdapter.removeItem(2);
                            }
                            catch (Exception e) {}
                        }
                    });
                }
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                    LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: checkMobileData(): Exception:"+e);
            }
        }

        /**
         * Not guarded, because buildSwitches() adds the brightness item (id 4) unconditionally.
         * The posted work goes through IconStates.updateBrightness(), which compares the state
         * again on the main thread.
         */
        private void checkBrightness() {
            try {
                if (uiRef.get() == null) return;
                final SwitchesAdapter.SwitchItem item = uiRef.get().display.switchesAdapter.findItem(4);
                final int level = FloatingWindowHelper.getBrightnessMode(uiRef.get());
                if (item.state != level) {
                    if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: checkBrightness(): VBrightness level changed to = "+level);
                    uiRef.get().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (uiRef.get() == null) return;
                                IconStates.updateBrightness(uiRef.get(), level);
                            } catch (Exception e) {}
                        }
                    });
                }
            } catch (Exception e) {
                if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: checkBrightness(): Exception:"+e);
            }
        }

        /**
         * Compares the ringer mode with item id 5 and posts through IconStates.updateVolume(),
         * which re-checks display and state before changing the icon.
         */
        private void checkVolume() {
            try {
                if (uiRef.get() == null) return;
                final SwitchesAdapter.SwitchItem item = uiRef.get().display.switchesAdapter.findItem(5);
                final int volume = getRingerMode(uiRef.get());
                if (item.state != volume) {
                    if (LogHelper.enabled)  LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: checkVolume(): Volume Ringer mode changed to = "+volume);
                    uiRef.get().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (uiRef.get() == null) return;
                                IconStates.updateVolume(uiRef.get(), volume);
                            } catch (Exception e) {}
                        }
                    });
                }
            } catch (Exception e) {
                if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: checkVolume: Exception "+e);
            }
        }
    }

    /**
     * Kills running apps in the background while ForceStopController plays its per-app animation.
     * The context is held weakly and dropped once the work is done.
     */
    private static class KillAppsThread extends Thread
    {
        private WeakReference<Context> contextRef;

        KillAppsThread(Context context)
        {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run()
        {
            if (LogHelper.enabled)
                LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: KillAppsThread: run()");
            // Background priority, as in the poll thread.
            Process.setThreadPriority(10);
            // Switches to the application context so the long kill operation does not hold on to
            // the themed UI instance.
            Context context = contextRef.get().getApplicationContext();
            if (context == null)
            {
                contextRef = null;
                return;
            }
            // The last-optimization time is recorded only if the kill returns normally. An
            // interrupt skips it and ends the thread quietly.
            try { OptimizationHelper.killRunningApps(context, true); OptimizationSettings.setLastOptimizationTime(context); } catch (InterruptedException e) {}
            contextRef.clear();
            contextRef = null;
        }
    }

    ///// Data Set for Optimize Action

    /**
     * Async task to Optimize (kill applications) and display progress.
     */
    private static class OptimizeTask extends AsyncTask<Void, Void, Void> {
        
        /**
         * Holds the display weakly so a pending task does not keep a stopped screen alive. The
         * callbacks null-check the reference, except onPreExecute, which runs right after
         * construction in onRamClick().
         */
        private final WeakReference<DetailsDisplay> displayRef;
        /**
         * Written in doInBackground() and read in onPostExecute(). AsyncTask makes the background
         * result visible to the main-thread callback.
         */
        private long freedKb = 0;

        OptimizeTask(DetailsDisplay display) {
            this.displayRef = new WeakReference<>(display);
        }

        /**
         * Runs on the main thread before the background work, starting the progress spinner and
         * the layout animations.
         */
        @Override
        protected void onPreExecute() {
            displayRef.get().showProgress();
        }

        /**
         * The fixed 1300 ms pause outlasts the animations started by showProgress(): the RAM
         * view's move ends at 1000 ms (600 ms delay plus 400 ms). Cancellation is checked before
         * and after the kill.
         */
        @Override
        protected Void doInBackground(Void... unused) {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: OptimizeTask: doInBackground()");

            SystemClock.sleep(1300);
            if (isCancelled()) return null;

            try { 
                // Uses the application-wide context rather than the display, so the kill does not
                // depend on the overlay still existing.
                freedKb = OptimizationHelper.killRunningAppsAndReturnRamFreed(ApplicationManager.getAppContext(), true);
                OptimizationSettings.setLastOptimizationTime(ApplicationManager.getAppContext());
            }
            catch (InterruptedException e) { if (isCancelled())return null; }
            if (isCancelled()) return null;
            return null;
        }

        /**
         * AsyncTask calls this only when the task was not cancelled. On cancellation,
         * onCancelled() runs instead and only clears the display's reference.
         */
        @Override
        protected void onPostExecute(Void unused) { deliverResult(unused); }

        @Override
        protected void onCancelled() {
            if (displayRef.get() != null) displayRef.get().optimizeTask = null;
        }

        /**
         * Hands the freed amount in kilobytes to the display, which clears its optimizeTask and
         * shows the result text.
         */
        protected void deliverResult(Void unused) {
            if (displayRef.get() != null) displayRef.get().onOptimizeDone(freedKb);
        }
    }

    ///// Force stop controller (takes care of animation)

    /**
     * Animations for force-stopping apps and track completion with home app.
     */
    private class ForceStopController implements EventListener, ForceStopper.ForceStopListener {

        /**
         * ForceStopController runs the force-stop sequence. For each listed app it flies the icon
         * into the RAM gauge, asks ForceStopper to stop the package, spins until the stop is
         * reported, shrinks the icon and moves to the next app. cleanUp() nulls these fields, and
         * each step returns early once display is null, which is how cancel() halts the chain.
         */
        private Context context;
        private DetailsDisplay display;
        /**
         * Created with this controller as its listener, so ForceStopper reports each finished
         * package through onForceStopped().
         */
        private ForceStopper forceStopper;
        private RelativeLayout rootView;
        View ramView;
        /**
         * One overlay ImageView reused for every app. It is repositioned and reset before each
         * flight.
         */
        ImageView appIcon;
        CircularRecyclerView appsList;
        AppsAdapter appsAdapter;

        /**
         * Copies view references from the display, so it must be constructed after bindViews().
         * startForceStop() does this.
         */
        ForceStopController(Context context, DetailsDisplay display) {
            this.context = context;
            this.display = display;
            forceStopper = new ForceStopper(this);

            rootView = this.display.rootView;
            ramView = this.display.ramView;
            appIcon = (ImageView) rootView.findViewById(R.id.ivAppAnimation);
            appsList = this.display.appsList;
            appsAdapter = this.display.appsAdapter;
        }

        /**
         * Order matters here. The background transition and optional ad start first,
         * foreground-app events are then watched so leaving the flow can cancel it, and finally
         * the first app is processed after scrolling the list to the top.
         */
        void startForceStopping() {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: startForceStopping()");
            showAd();
            RunningAppManager.getInstance().addListener(this, 1000);
            forceStopNext(true);
        }

        /**
         * Stopping the ForceStopper is attempted every time, but cleanup and unsubscribing happen
         * only while display is set, so a second cancel is harmless. notifyCancel decides whether
         * the overlay also starts closing.
         */
        void cancel(boolean notifyCancel) {
            if (forceStopper != null) {
                try { forceStopper.cancel(); }
                catch (Exception e) {if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 5, "FW_Details: cancel(): Error cancelling ForceStopper");}
            }
            if (display != null) {
                cleanUp();
                RunningAppManager.getInstance().removeListener(this);
                if (notifyCancel) finishDetails();
            }
        }

        /**
         * Skipped once cleanUp() has nulled the stopper or context.
         */
        void goHome() {
            if (forceStopper != null && context != null) forceStopper.goHome(context);
        }

        private void showAd() {
            if (display == null) return;
            // The root background has to be a TransitionDrawable for this cast. The 300 ms
            // transition is reversed by restoreRowBackground().
            TransitionDrawable td = (TransitionDrawable) rootView.getBackground();
            td.startTransition(300);

            // The ad is built only when LicenseHelper reports a test build. The frame stays hidden
            // until the ad reports it has loaded.
            if (LicenseHelper.isTestBuild())
            {
                BaseAd ad = new BaseAd.AdBuilder()
                        .setAdSize(new AdSizeHolder(-1,80))
                        .setAdType(BaseAd.AdType.NATIVE_EXPRESS)
                        .setAdUnitId(context.getString(R.string.ad_fw_force_stop_apps))
                        .setContainer(frame)
                        .build();
                // The builder result is null-checked before use. Of the listener callbacks, only
                // onAdLoaded does anything.
                if (ad != null) {
                    ad.show();
                    ad.setListener(new BaseAd.AdEventListener() {
                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdLoaded() {
                            frame.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        /**
         * Reverses the 300 ms background transition started in showAd().
         */
        private void restoreRowBackground() {
            if (display == null) return;
            TransitionDrawable td = (TransitionDrawable) rootView.getBackground();
            td.reverseTransition(300);
        }

        /**
         * scrollToTop is true only for the first app. Later apps come from onIconShrunk(), and by
         * then the list is already at its top.
         */
        private void forceStopNext(final boolean scrollToTop) {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: forceStop(): scrollToTop = " + scrollToTop);
            if (scrollToTop) scrollThenAnimate();
            else startTranslateAnimation();
        }

        /**
         * Animation reads child 0 of the list, so the first adapter item must be on screen. If the
         * list is scrolled, it scrolls smoothly to position 0 and waits for the idle state before
         * animating; otherwise it animates right away.
         */
        void scrollThenAnimate() {
            if (display == null) return;
            if (appsList.computeVerticalScrollOffset() > 0) {
                appsList.smoothScrollToPosition(0);
                appsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The listener removes itself on the first idle state, so it fires
                            // once and cannot trigger extra animations during later scrolls.
                            appsList.removeOnScrollListener(this);
                            animateNextApp();
                        }
                    }
                });
            } else animateNextApp();
        }

        /**
         * Named step used after the scroll. It continues without asking for another scroll.
         */
        void animateNextApp() { forceStopNext(false); }

        /**
         * The app whose icon is in flight. onTranslateAnimationComplete() reads its package name.
         */
        AppsAdapter.AppItem currentApp = null;

        /**
         * An empty list ends the sequence as a success. A missing child view or view holder ends
         * it as a failure, so nothing is animated from a position that is not laid out.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        void startTranslateAnimation() {
            if (display == null) return;
            if (appsAdapter.apps.size() == 0) {
                onForceStopComplete(true);
                return;
            }
            currentApp = appsAdapter.apps.get(0);
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 1, "FW_Details: startTranslateAnimation():starting to force stop app: " + currentApp.packageName);
            ViewGroup holder = (ViewGroup) appsList.getChildAt(0);
            if (holder == null) {
                onForceStopComplete(false);
                return;
            }
            AppsAdapter.AppViewHolder vh = (AppsAdapter.AppViewHolder) appsList.getChildViewHolder(holder);
            if (vh == null) { onForceStopComplete(false); return; }

            ImageView appIconView = vh.iconView;
            int[] appIconPos = new int[2];
            appIconView.getLocationInWindow(appIconPos);
            int width = appIconView.getWidth();
            int height = appIconView.getHeight();
            // The real list icon is hidden, so only the overlay copy appears to move.
            appIconView.setVisibility(View.INVISIBLE);

            int[] rootPos = new int[2];
            rootView.getLocationInWindow(rootPos);
            appIcon.setImageDrawable(appIconView.getDrawable());
            appIcon.setVisibility(View.VISIBLE);
            // Window coordinates are converted to the root view's frame. For example, an icon at
            // window (300, 500) under a root at (0, 48) is placed at (300, 452).
            appIcon.setX((float) appIconPos[0] - rootPos[0]);
            appIcon.setY((float) appIconPos[1] - rootPos[1]);

            // The previous app's 20-second spin is cancelled, and its scale and rotation are
            // reset, because the shrink step left the icon at zero size.
            appIcon.animate().cancel();
            appIcon.setScaleX(1f);
            appIcon.setScaleY(1f);
            appIcon.setRotation(0);

            // The item is removed before the flight, so the next call's item 0 is the next app.
            // The list fades out when the last item leaves.
            appsAdapter.apps.remove(0);
            appsAdapter.notifyItemRemoved(0);
            if (appsAdapter.apps.size() == 0) display.hideAppList();

            // Centers the icon on the RAM view, using shifts to halve the integers. With a left
            // edge of 100, a width of 200 and a 48-pixel icon, fx = 100 + 100 − 24 = 176.
            float fx = ramView.getLeft() + (ramView.getWidth() >> 1) - (width >> 1);
            float fy = ramView.getTop() + (ramView.getHeight() >> 1) - (height >> 1);

            appIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The flight lasts 1000 ms. translateEndListener continues the sequence when it ends.
            appIcon.animate().x(fx).y(fy).setDuration(1000).setListener(translateEndListener);
        }

        /**
         * The listener detaches itself, because a ViewPropertyAnimator keeps its listener for
         * later animations. Without this, the spin started next would call
         * onTranslateAnimationComplete() again when it ends.
         */
        AnimatorListenerAdapter translateEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (display == null) return;
                appIcon.animate().setListener(null);
                onTranslateAnimationComplete();
            }
        };

        /**
         * Stops the package only after the icon has reached the gauge, then spins the icon while
         * the stop is in progress.
         */
        void onTranslateAnimationComplete()
        {
            if (display == null) return;
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: onTranslateAnimationComplete():force stopping app: " + currentApp.packageName);
            forceStopper.forceStop(this.context, currentApp.packageName);
            startSpin();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        void startSpin() {
            if (display == null) return;
            FloatingWindowHelper.animateView(appIcon)
                    .rotation(360 * 20)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(20000);
        }

        /**
         * The success flag is logged only. Either way the icon shrinks and the sequence moves on.
         */
        @Override
        public void onForceStopped(ForceStopper forceStopper, String packageName, boolean success) {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: onAppForceStopped():"+ packageName + ", success = " + success);
            shrinkIcon();
        }

        /**
         * A 900 ms scale to zero. shrinkEndListener then detaches itself and starts the next app.
         */
        void shrinkIcon() {
            if (display == null) return;
            appIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            appIcon.animate().scaleX(0f).scaleY(0f).setDuration(900).setListener(shrinkEndListener);
        }

        AnimatorListenerAdapter shrinkEndListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (display == null) return;
                appIcon.animate().setListener(null);
                onIconShrunk();
            }
        };

        /**
         * No scroll is needed here, because the previous item was removed from the top.
         */
        void onIconShrunk() {
            forceStopNext(false);
        }

        /**
         * Stops watching the foreground app and sends the user home at once. The delayed runnable
         * restores the background and notifies the display before cleanUp(), because both of those
         * steps need display to be non-null.
         */
        void onForceStopComplete(final boolean success) {
            if (LogHelper.enabled)    LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: onForceStopComplete() success = " + success);
            RunningAppManager.getInstance().removeListener(this);
            goHome();
            postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreRowBackground();
                    if (display != null) display.onForceStopComplete(success);
                    cleanUp();
                }
            }, 800);
        }

        @Override
        public int onEvent(int eventId, Object data) {
            // Event 121 carries the foreground package name, as the log line shows. The
            // non-clickable root marks a RAM tap in progress. While it is set, a foreground home
            // app returns 3 without action, so the goHome() call does not cancel the flow. Every
            // other path returns 2.
            switch (eventId) {
                case 121:
                    if (data != null && data instanceof String) {
                        final String foregroundApp = (String) data;
                        if (LogHelper.enabled)LogHelper.logMessage("FLOATING_WINDOW", 1,"FW_Details:  Got FOREGROUND_APPLICATION event, foreground app = " + foregroundApp);
                        if (!rootView.isClickable() && foregroundApp.equals(OptimizationHelper.getHomescreenApp(context))) return 3;
                        onForegroundChanged(foregroundApp);
                    }
            }
            return 2;
        }

        /**
         * The settings app and this app's own package are tolerated. Any other foreground app
         * cancels the sequence and closes the overlay.
         */
        private void onForegroundChanged(String newForegroundApp) {
            if (!"com.android.settings".equals(newForegroundApp) &&
                    !FloatingWindowUi.this.getPackageName().equals(newForegroundApp)) {
                cancel(true);
            }
        }

        /**
         * Nulling display makes every guarded step return early. The listeners are dropped as
         * well, so a late animation end finds nothing to call.
         */
        void cleanUp() {
            if (LogHelper.enabled)    LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: cleanUp()");
            context = null;
            display = null;
            forceStopper = null;
            rootView = null;
            ramView = null;
            appIcon = null;
            appsList = null;
            appsAdapter = null;
            currentApp = null;
            translateEndListener = null;
            shrinkEndListener = null;
        }
    }

    ///// Switches and Apps Display functionality

    private class DetailsDisplay implements View.OnClickListener, EventListener
    {
        // Logic
        private final FloatingWindowUi outer = FloatingWindowUi.this;
        /**
         * Non-null while a background optimization runs. onRamClick() uses it to reject a second
         * tap, and onOptimizeDone() or onCancelled() clears it.
         */
        private OptimizeTask optimizeTask = null;
        /**
         * Set only for the force-stop path. It is cleared on completion, screen off or stop().
         */
        private ForceStopController forceStopController = null;
        /**
         * Available RAM read just before the kill starts. onForceStopComplete() subtracts it from
         * the later reading.
         */
        private long ramBeforeKb;

        // Display
        private final Context context = FloatingWindowUi.this;
        /**
         * Also serves as the message queue for postToMain(). stop() sets it to null, and many
         * delayed callbacks check for that before touching views.
         */
        RelativeLayout rootView;
        View ramView;
        TextView ramAvailableText;
        TextView resultText;
        ProgressBar progressBar;
        CircularRecyclerView switchesList;
        /**
         * Hidden when there is no apps adapter, or as soon as its last item is removed.
         */
        CircularRecyclerView appsList;

        // Data
        SwitchesAdapter switchesAdapter;
        /**
         * Started by buildSwitches(). A RAM tap, completion and stop() each ask it to stop.
         */
        StatusPollThread statusThread;
        /**
         * Stays null when the device was recently optimized or fewer than three apps qualify.
         * onRamClick() treats that as nothing to clear.
         */
        AppsAdapter appsAdapter;

        Animation pulseAnimation;

        /**
         * All setup is deferred to start(), which runs after the outer window parameters exist.
         */
        public DetailsDisplay() { }

        ///// Presentation management

        void start()
        {
            // Data is loaded before inflation because bindViews() attaches switchesAdapter and
            // appsAdapter, and decides from appsAdapter whether to show the apps list at all.
            loadData();

            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId = outer.rightAligned ? R.layout.fw_scr_details_right : R.layout.fw_scr_details_left;
            // Inflated with no parent. addContainerView() supplies MATCH_PARENT layout parameters
            // when attaching it.
            rootView = (RelativeLayout) inflater.inflate(layoutId, null);
            outer.frame = (FrameLayout) rootView.findViewById(R.id.flAd);
            bindViews(rootView);
            // The view is attached with full opacity and then set to transparent by
            // fadeInDetails(), which animates it to opaque over 400 ms.
            outer.addContainerView(rootView);
            fadeInDetails();
            // Foreground-app and screen events can close the overlay. stop() removes both
            // listeners.
            RunningAppManager.getInstance().addListener(this, 1000);
            ScreenStateMonitor.getInstance().addListener(this, 0);
        }

        /**
         * Background work is stopped first. Listeners and the window are removed next, and the
         * view references are nulled last, so runnables still queued on the old root see null and
         * return.
         */
        void stop()
        {
            if (statusThread != null)
            {
                statusThread.requestStop();
                statusThread = null;
            }
            if (optimizeTask != null)
            {
                // cancel(true) interrupts the task's sleep or kill, so onPostExecute() will not
                // deliver a result later.
                optimizeTask.cancel(true);
                optimizeTask = null;
            }
            if (forceStopController != null)
                forceStopController.cancel(false);
            forceStopController = null;
            RunningAppManager.getInstance().removeListener(this);
            ScreenStateMonitor.getInstance().removeListener(this, 0);
            outer.removeContainerView();
            rootView = null;
            ramView = null;
            appsList = null;
            switchesList = null;
            ramAvailableText = null;
            resultText = null;
            progressBar = null;
            switchesAdapter = null;
            appsAdapter = null;
            pulseAnimation = null;
        }

        /**
         * Called once through finishDetails(). It blocks further taps and then fades the whole
         * view out; release() runs when the fade ends.
         */
        void disableClicks() {
            if (rootView != null) {
                rootView.setClickable(false);
                ramView.setClickable(false);
                appsList.setEnabled(false);
                switchesList.setEnabled(false);
            }
            fadeOutDetails();
        }

        ///// Logic handling

        private void loadData()
        {
            // Switches are built first, and their last step starts the poll thread.
            buildSwitches();
            initRunningApps();
        }

        /**
         * Adds items in a fixed id order, 0 to 7, each behind the same support check the poller
         * uses. Those ids are what findItem(), onSwitchClick() and onSwitchLongClick() key on. The
         * poll thread starts only after the list is complete.
         */
        private void buildSwitches()
        {
            switchesAdapter = new SwitchesAdapter(outer);

            if (FloatingWindowHelper.isFloatingWindowSupported())
            {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(0);
                swi.state = getWifiState(context);
                swi.icon = IconStates.wifiIcon(context, null, swi.state);
                switchesAdapter.items.add(swi);
            }
            if (FloatingWindowHelper.isBluetoothSupported())
            {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(1);
                swi.state = getBluetoothState();
                swi.icon = IconStates.bluetoothIcon(context, null, swi.state);
                switchesAdapter.items.add(swi);
            }
            if (isPreLollipop())
            {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(2);
                swi.state = isMobileDataEnabled(context) ? 1 : 0;
                swi.icon = IconStates.mobileDataIcon(context, null, swi.state);
                switchesAdapter.items.add(swi);
            }
            if (FloatingWindowHelper.hasCameraAccess(context)) {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(3);
                swi.state = isTorchOn() ? 1 : 0;
                swi.icon = IconStates.torchIcon(context, null, swi.state);
                switchesAdapter.items.add(swi);
            }
            {
                // Brightness (id 4) is added on every device, without a support check.
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(4);
                swi.state = FloatingWindowHelper.getBrightnessMode(context);
                swi.icon = IconStates.brightnessIcon(context, swi.state);
                switchesAdapter.items.add(swi);
            }
            if (FloatingWindowHelper.canAdjustRingerMode(context)) {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(5);
                swi.state = getRingerMode(context);
                swi.icon = IconStates.volumeIcon(context, swi.state);
                switchesAdapter.items.add(swi);
            }
            if (IconStates.hasBatteryInfo(context)) {
                // The battery and clean-cache shortcuts keep the default state because nothing
                // polls or compares them.
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(6);
                swi.icon = IconStates.batteryIcon(context);
                switchesAdapter.items.add(swi);
            }
            if (IconStates.isCleanCacheSupported(context)) {
                SwitchesAdapter.SwitchItem swi = new SwitchesAdapter.SwitchItem(7);
                swi.icon = IconStates.cleanCacheIcon(context);
                switchesAdapter.items.add(swi);
            }

            // Started here, after all items exist, so the first poll finds the items it looks up.
            statusThread = new StatusPollThread(outer);
            statusThread.start();
        }

        /**
         * Skipped entirely when an optimization ran recently, which leaves appsAdapter null.
         * Before Android N, flagged apps are excluded; protected apps are excluded on every
         * release. Duplicates are dropped through AppItem equality.
         */
        private void initRunningApps()
        {
            if (OptimizationSettings.isRecentlyOptimized(context))
            {
                if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: initRunningAppsData(): Already optimized. so no apps.");
            }
            else
            {
                appsAdapter = new AppsAdapter(outer);

                for(String pkg : OptimizationHelper.getRunningApps(context)) {
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N && OptimizationHelper.isAppFlagged(context, pkg)) continue;
                    if (OptimizationHelper.isAppProtected(context, pkg)) continue;
                    final AppsAdapter.AppItem ai = new AppsAdapter.AppItem(pkg);

                    if (!appsAdapter.apps.contains(ai)) appsAdapter.apps.add(ai);

                }

                // With fewer than three qualifying apps nothing is shown. For example, two apps
                // leave appsAdapter null, and a RAM tap then shows the already-optimized notice.
                if(appsAdapter.apps.size() < 3){
                    if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW",3,"FW_Details: Running apps are less. So don't show any apps");
                    appsAdapter.apps.clear();
                    appsAdapter = null;
                }
            }
        }

        ///// Display updates

        private void bindViews(View view)
        {
            // A tap on the root itself closes the overlay, while a tap on the RAM view starts
            // optimizing. Both route through onClick().
            view.setOnClickListener(this);

            int colorFw1 = FloatingWindowHelper.getColor(context, R.color.fw_circular_list_background_color1);
            int colorFw2 = FloatingWindowHelper.getColor(context, R.color.fw_circular_list_background_color2);

            ramView = view.findViewById(R.id.vgRam);
            ramView.setOnClickListener(this);
            ramAvailableText = (TextView) view.findViewById(R.id.tvAvailableRam);
            // Needs ramAvailableText to be found first, because refreshRamInfo() skips the update
            // while it is null.
            refreshRamInfo();
            resultText = (TextView) view.findViewById(R.id.tvResult);
            progressBar = (ProgressBar) view.findViewById(R.id.pbOptimize);
            // Scales to 109% around the view's center for 200 ms, five repeats in reverse. That
            // makes six passes, up and down three times, over 1200 ms, ending at normal size.
            pulseAnimation = new ScaleAnimation(1f, 1.09f, 1f, 1.09f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            pulseAnimation.setDuration(200);
            pulseAnimation.setRepeatCount(5);
            pulseAnimation.setRepeatMode(Animation.REVERSE);
            pulseAnimation.setInterpolator(new AccelerateInterpolator(0.8f));
            ramView.startAnimation(pulseAnimation);

            switchesList = (CircularRecyclerView) view.findViewById(R.id.rvSwitches);
            switchesList.setItemAnimator(new ChangeAnimatorAdapter());
            switchesList.setAdapter(switchesAdapter);
            switchesList.applyArcBackground(colorFw1, colorFw2, colorFw1);
            appsList = (CircularRecyclerView) view.findViewById(R.id.rvApps);
            // The list is hidden rather than given an adapter when nothing qualifies.
            if (appsAdapter == null || appsAdapter.apps.size() == 0)
            {
                appsList.setVisibility(View.GONE);
            }
            else
            {
                appsList.setAdapter(appsAdapter);
                appsList.applyArcBackground(colorFw1, colorFw2, colorFw1);
            }
        }

        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            // Ids are compared on the clicked view. Taps on children that have their own listeners
            // do not reach the root branch.
            if (R.id.rootView == id)
                finishDetails();
            else if (R.id.vgRam == id)
                onRamClick(view);
        }

        /**
         * Refuses while a task is running or no apps are listed. It then makes the root and RAM
         * view non-clickable, which ForceStopController.onEvent() reads, stops polling, and picks
         * force-stop when ForceStopper supports it or the background task otherwise. The analytics
         * event is sent for both paths.
         */
        private void onRamClick(View view)
        {
            if (optimizeTask != null)
            {
                ToastUtils.showNoticeById(R.string.fw_optimization_in_progress, Toast.LENGTH_SHORT);
                return;
            }
            int appCount = appsAdapter == null ? 0 : appsAdapter.apps.size();
            if (appCount == 0)
            {
                ToastUtils.showNoticeById(R.string.fw_already_optimized, Toast.LENGTH_SHORT);
                return;
            }
            rootView.setClickable(false);
            view.setClickable(false);
            if (statusThread != null) statusThread.requestStop();

            if (ForceStopper.isSupported()) {
                if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: force stop is possible");
                startForceStop();
            }
            else
            {
                optimizeTask = new OptimizeTask(this);
                // Runs on the parallel executor, so the task is not queued behind other AsyncTasks
                // on the serial one.
                AsyncTaskCompat.executeParallel(optimizeTask);
            }

            // Analytics info
            AnalyticsTracker.getInstance().sendEvent("Floating Window", "Functionality", outer.getString(R.string.analytics_fw_optimised_success), null);
        }

        /**
         * The controller is built after the views are bound. The kill thread starts alongside the
         * animation, and RAM is sampled before it starts. This display stops handling foreground
         * events so that only the controller's onEvent() reacts during the sequence.
         */
        private void startForceStop() {
            ramAvailableText.setVisibility(View.GONE);
            appsList.setEnabled(false);
            switchesList.setEnabled(false);
            forceStopController = new ForceStopController(context, this);

            KillAppsThread killThread = new KillAppsThread(context);
            ramBeforeKb = OptimizationHelper.getAvailableRamKb(context);
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: Ram before optimization = "+ramBeforeKb);

            RunningAppManager.getInstance().removeListener(this);
            killThread.start();

            forceStopController.startForceStopping();
        }

        /**
         * Reached through the controller's delayed runnable. It re-subscribes to foreground
         * events, then adds a fixed 3200 KB to the measured gain. For example, 500000 KB before
         * and 620000 KB after give 123200 KB.
         */
        void onForceStopComplete(boolean success) {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: onForceStopComplete() success="+success);
            forceStopController = null;
            if (statusThread != null) { statusThread.requestStop(); statusThread = null; }
            // A null root means stop() has already run. The controller and poller are still
            // cleared first.
            if (rootView == null) return;

            RunningAppManager.getInstance().addListener(this, 1000);

            Context appContext = context;
            long ramNowKb = OptimizationHelper.getAvailableRamKb(appContext);
            final long freedKb = ramNowKb - ramBeforeKb + 3200;

            // The switches fade immediately and the gauge moves after 200 ms. The result appears
            // after 700 ms, roughly when the move ends.
            fadeSwitches(0);
            moveIconToCenter(200);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResultText(freedKb);
                }
            }, 700);
        }

        void onSwitchClick(SwitchesAdapter.SwitchItem switchItem, SwitchesAdapter.SwitchViewHolder viewHolder)
        {
            // Wi-Fi, Bluetooth and mobile data change asynchronously, so polling is refreshed to
            // pick up the new state. Torch, brightness and ringer are updated at once from the
            // value just set. Battery and clean cache close the overlay.
            switch(switchItem.id)
            {
                case 0:
                    toggleWifi(context);
                    statusThread.requestRefresh();
                    break;
                case 1:
                    toggleBluetooth();
                    statusThread.requestRefresh();
                    break;
                case 2:
                    // In airplane mode the mobile-data toggle is refused with an alert, and
                    // polling is not refreshed.
                    if (isAirplaneModeOn(context))
                    {
                        ToastUtils.showAlertById(R.string.fw_airplane_mode_is_on, Toast.LENGTH_SHORT);
                        break;
                    }
                    toggleMobileData(context);
                    statusThread.requestRefresh();
                    break;
                case 3:
                    toggleTorch();
                    IconStates.updateTorch(outer);
                    break;
                case 4: {
                    int newState = FloatingWindowHelper.cycleBrightnessMode(context);
                    IconStates.updateBrightness(outer, newState);
                    break;
                }
                case 5: {
                    int newState = cycleRingerMode(context);
                    IconStates.updateVolume(outer, newState);
                    break;
                }
                case 6:
                    IconStates.onBatteryClick(outer);
                    break;
                case 7:
                    IconStates.onCleanCacheClick(outer);
                    break;
            }
        }

        /**
         * Only ids 0, 1, 2, 4 and 5 have a settings screen, and each helper returns whether to
         * close the overlay. Other ids send the analytics event with an empty label and leave the
         * overlay open.
         */
        void onSwitchLongClick(SwitchesAdapter.SwitchItem switchItem, SwitchesAdapter.SwitchViewHolder viewHolder)
        {
            boolean shouldFinish = false;
            String actionString = "";
            switch(switchItem.id)
            {
                case 0:
                    shouldFinish = openWifiSettings(context);
                    actionString = outer.getString(R.string.analytics_fw_long_tap_wifi);
                    break;
                case 1:
                    shouldFinish = openBluetoothSettings(context);
                    actionString = outer.getString(R.string.analytics_fw_long_tap_bt);
                    break;
                case 2:
                    shouldFinish = openMobileDataSettings(context);
                    actionString = outer.getString(R.string.analytics_fw_long_tap_md);
                    break;
                case 4:
                    shouldFinish = FloatingWindowHelper.openBrightnessSettings(context);
                    actionString = outer.getString(R.string.analytics_fw_long_tap_brightness);
                    break;
                case 5:
                    shouldFinish = FloatingWindowHelper.openVolumeSettings(context);
                    actionString = outer.getString(R.string.analytics_fw_long_tap_volume);
                    break;
            }
            AnalyticsTracker.getInstance().sendEvent("Floating Window", "Functionality", actionString, null);
            if (shouldFinish) finishDetails();
        }

        ///// Display animations

        void showProgress()
        {
            // Started by OptimizeTask.onPreExecute(). The text gives way to the spinner and the
            // apps list fades, then the switches fade from 300 ms and the gauge moves to the
            // center from 600 ms.
            ramAvailableText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            hideAppList();
            fadeSwitches(300);
            moveIconToCenter(600);
        }

        /**
         * Clearing the task reference re-enables the in-progress guard in onRamClick(), before the
         * result is shown.
         */
        void onOptimizeDone(long ramSaved)
        {
            optimizeTask = null;

            showResultText(ramSaved);
        }

        void refreshRamInfo() {
            if (ramAvailableText != null) {
                OptimizationHelper.RamInfo ramInfo = OptimizationHelper.loadRamInfo(context);
                // Shows the available percentage, for example 37 as "37%". Level 1 uses the ok
                // color, 2 the good color and any other level the low color.
                ramAvailableText.setText(String.format("%d%%", ramInfo.availableRamPercent));
                switch (ramInfo.ramStateLevel) {
                    case 1:
                        ramAvailableText.setTextColor(FloatingWindowHelper.getColor(context, R.color.card_state_ok));
                        break;
                    case 2:
                        ramAvailableText.setTextColor(FloatingWindowHelper.getColor(context, R.color.card_state_good));
                        break;
                    default:
                        ramAvailableText.setTextColor(FloatingWindowHelper.getColor(context, R.color.card_state_low));
                        break;
                }
            }
        }

        /**
         * Returns early when the list is already hidden, so repeated calls do not restart the
         * fade. After a 200 ms delay it fades over 300 ms, then the list is removed from layout
         * and moved back to a software layer.
         */
        void hideAppList()
        {
            if (appsList == null) return;
            if (appsList.getVisibility() != View.VISIBLE) return;
            appsList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            appsList.animate().alpha(0).setStartDelay(200).setDuration(300).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (appsList != null)
                    {
                        appsList.setVisibility(View.GONE);
                        appsList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            });
        }

        /**
         * Fades the switches ring out over 300 ms after the given delay, then removes it from
         * layout. The end callback checks for null because stop() may have cleared the view
         * meanwhile.
         */
        private void fadeSwitches(long startDelay)
        {
            if (appsList == null) return;
            if (switchesList.getVisibility() != View.VISIBLE) return;
            switchesList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            switchesList.animate().alpha(0).setDuration(300).setStartDelay(startDelay).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (switchesList != null)
                    {
                        switchesList.setVisibility(View.GONE);
                        switchesList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
            });
        }

        private void moveIconToCenter(long startDelay)
        {
            // Centers the gauge horizontally. For example, a 1080-pixel root and a 300-pixel gauge
            // give x = 540 − 150 = 390.
            ramView.animate()
                    .x(rootView.getWidth()/2f - ramView.getWidth()/2f)
                    .setDuration(400)
                    .setStartDelay(startDelay);
        }

        /**
         * Negative gains are clamped to zero, which shows the already-optimized text. Any other
         * value is converted from kilobytes to bytes by shifting left 10; for example, 123200 KB
         * becomes 126156800 bytes. After 2500 ms the gauge and text shrink and fade, and the
         * gauge's fade end calls finishDetails().
         */
        private void showResultText(long ramSaved)
        {
            if (rootView == null) return;
            if (ramSaved < 0) ramSaved = 0;
            resultText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (0 == ramSaved)
                resultText.setText(R.string.fw_optimization_result_already_optimized);
            else
                resultText.setText(outer.getString(R.string.fw_optimization_result, OptimizationHelper.formatRamSize(ramSaved<<10)));
            resultText.setAlpha(0f);
            resultText.setScaleX(2f/3f);
            resultText.setScaleY(2f/3f);
            resultText.animate().alpha(1).scaleX(1).scaleY(1).setStartDelay(200).setDuration(300);

            ramView.animate().scaleX(1.5f).scaleY(1.5f).setStartDelay(200).setDuration(300);

            rootView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The delayed runnable checks the root again, because the overlay may have
                    // been released during the 2.5-second wait.
                    if (rootView == null) return;
                    ramView.animate().scaleX(0.7f).scaleY(0.7f).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            outer.finishDetails();
                        }
                    });

                    resultText.animate().scaleX(0.5f).scaleY(0.5f).alpha(0).setDuration(300);
                }
            }, 2500);
        }

        /**
         * release() is reached only through this fade's end callback. If the root is already null,
         * nothing is animated and release() is not called from here.
         */
        private void fadeOutDetails()
        {
            if (rootView == null) return;
            FloatingWindowHelper.animateView(rootView).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    outer.release();
                }
            });
        }

        /**
         * Starts fully transparent right after attaching and fades in over 400 ms.
         */
        private void fadeInDetails()
        {
            if (rootView == null) return;
            rootView.setAlpha(0);
            FloatingWindowHelper.animateView(rootView).alpha(1).setDuration(400);
        }

        @Override
        public int onEvent(int eventId, Object data)
        {
            // Event 43 is handled as screen off and 121 as a foreground-app change carrying the
            // package name. The method returns 2 for every event.
            switch (eventId)
            {
                case 43:
                    onScreenOff();
                    break;
                case 121:
                    if (data != null && data instanceof String)
                        onForegroundChanged((String) data);
            }
            return 2;
        }

        private void onForegroundChanged(String newForegroundApp)
        {
            // The overlay stays when the helper reports the package as foreground, or when it is
            // this app's own package. Any other app closes it.
            if (FloatingWindowHelper.isPackageForeground(context, newForegroundApp) || outer.getPackageName().equals(newForegroundApp))
            {
                return;
            }
            outer.finishDetails();
        }

        void onScreenOff()
        {
            if (LogHelper.enabled) LogHelper.logMessage("FLOATING_WINDOW", 3, "FW_Details: onScreenOff()");
            // A running force-stop sequence is sent home and cancelled without its own finish
            // call, because finishDetails() follows unconditionally.
            if (forceStopController != null)
            {
                forceStopController.goHome();
                forceStopController.cancel(false);
                forceStopController = null;
            }
            outer.finishDetails();
        }
    }
}
