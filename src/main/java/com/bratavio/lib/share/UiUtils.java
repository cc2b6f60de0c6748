package com.bratavio.lib.share;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.encoding.Base64Util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UI and intent helper methods shared across the app.
 */

public class UiUtils {

    /**
     * Create generic (and custom if any) Share Chooser
     *
     * @param context App context
     * @param shareInfo ShareInfo object
     * @return new Chooser {@link android.content.Intent}
     */
    public static final Intent createShareChooser(Context context, ShareInfo shareInfo) {
        Intent chooser = null;
        // This overwrites the caller's ShareInfo action, so the same object reused later still
        // carries ACTION_SEND.
        shareInfo.action = Intent.ACTION_SEND;
        List<Intent> intentList = buildShareIntents(context, shareInfo);
        if (intentList != null && intentList.size() > 0) {
            // The first app's intent becomes the chooser target and is removed from the list, so
            // it is not offered twice among the extra intents.
            chooser = Intent.createChooser(intentList.remove(0), shareInfo.title);
            if (intentList.size() > 0) {
                // The remaining per-app intents are offered as extra targets beside the chooser's
                // own results.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
            }
            // NEW_TASK lets the chooser be started from a non-Activity context such as a service.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Null when no activity matches the share type, so callers must check before starting it.
        return chooser;
    }

    /**
     * Create generic share chooser (in its default configuration)
     *
     * @param context
     * @param shareInfo
     * @return new Chooser {@link android.content.Intent}
     */
    public static final Intent createChooserIntent(Context context, ShareInfo shareInfo) {
        Intent chooser = null;
        // Unlike createShareChooser, the caller's action is kept, so ACTION_SEND_MULTIPLE reaches
        // buildShareIntents and all Uris are attached.
        List<Intent> listIntent = buildShareIntents(context, shareInfo);
        if (listIntent != null && !listIntent.isEmpty()) {
            chooser = Intent.createChooser(listIntent.remove(0), shareInfo.title);
            if (listIntent.size() > 0) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, listIntent.toArray(new Parcelable[listIntent.size()]));

            }
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return chooser;
    }

    /**
     * Create list of shareable {@link android.content.Intent}
     *
     * @param context
     * @param shareInfo
     * @return {@link List} of Share Chooser {@link android.content.Intent}
     */
    public static final List<Intent> buildShareIntents(Context context, ShareInfo shareInfo) {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        for (ResolveInfo info : queryShareActivities(context, shareInfo)) {
            String packageName = info.activityInfo.packageName;
            intent = new Intent(shareInfo.action);
            intent.setType(shareInfo.contentType);
            if (shareInfo.subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.subject);
            }
            if (shareInfo.message != null) {
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo.message);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Package and class together make each intent explicit, so it opens that one app
            // instead of another chooser.
            intent.setPackage(packageName);
            intent.setClassName(packageName, info.activityInfo.name);
            if (shareInfo.uris != null) {
                // Only the first Uri is attached for ACTION_SEND, so a non-null uris list must
                // hold at least one entry or get(0) throws; any other action attaches the whole
                // list.
                if (Intent.ACTION_SEND.equals(shareInfo.action)) {
                    //Single Uri
                    intent.putExtra(Intent.EXTRA_STREAM, shareInfo.uris.get(0));
                }
                else {
                    //Multiple Uri
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareInfo.uris);
                }
            }
            // An empty recipients array adds no EXTRA_EMAIL, leaving the mail app's "to" field
            // blank.
            if (shareInfo.recipients != null && shareInfo.recipients.length > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, shareInfo.recipients);
            }
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Query applications with applicable content-type and extras.
     *
     * @param context
     * @param shareInfo
     * @return list of activities (as {@link ResolveInfo} ) which can respond to the share intent
     */
    public static final List<ResolveInfo> queryShareActivities(Context context, ShareInfo shareInfo) {
        Intent probe = new Intent(shareInfo.action);
        // setDataAndType is used because setType clears any data and setData clears any type, so
        // calling them one after the other would drop the first value.
        if (shareInfo.dataUri != null) {
            probe.setDataAndType(shareInfo.dataUri, shareInfo.contentType);
        }
        else {
            probe.setType(shareInfo.contentType);
        }
        final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(probe, 0);
        if (!resInfo.isEmpty()) {
            //Include and exclude list filtering
            for (Iterator<ResolveInfo> iterator = resInfo.iterator(); iterator.hasNext(); ) {
                ResolveInfo info = iterator.next();
                String packageName = info.activityInfo.packageName;
                boolean isInclude = false;
                if (shareInfo.inclusiveFilterList != null) {
                    for (String include : shareInfo.inclusiveFilterList) {
                        if (packageName.equals(include) || info.activityInfo.name.equals(include)) {
                            isInclude = true;
                            break;
                        }
                    }
                    // An entry matching the include list is kept even if it also matches the
                    // exclude list; entries matching neither list are kept as well.
                    if (isInclude) {   //continue with the loop
                        continue;
                    }
                }
                if (shareInfo.exclusiveFilterList != null) {
                    for (String exclude : shareInfo.exclusiveFilterList) {
                         // An entry whose package name contains the exclude string anywhere is
                         // removed, so "com.foo" also drops "com.foobar" and "org.com.foo.x"; the
                         // activity name must match exactly.
                         if (packageName.equals(exclude) || packageName.startsWith(exclude) ||
                                 packageName.contains(exclude) || info.activityInfo.name.equals(exclude)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        return resInfo;
    }

    /**
     * Hide soft keyboard
     *
     * @param context
     * @param edittext
     */
    public static final void hideSoftKeyboard(Context context, View edittext) {
        // A null context or view makes both keyboard helpers no-ops.
        if(context==null || edittext==null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null) {
            inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }


    /**
     * Show Soft keyboard
     *
     * @param context
     * @param edittext
     */
    public static final void showSoftKeyboard(Context context, View edittext) {
        if(context==null || edittext==null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager!=null) {
            inputMethodManager.showSoftInput(edittext, 0);
        }
    }

    /**
     * Disable context menu for EditText.
     *
     * @param editText
     */
    public static final void disableContextMenu(EditText editText){
        // Below API 11 text selection uses a context menu, which is emptied when it is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
                {
                    menu.clear();
                }
            });
        }
        else
        {
            // For Android 3.0 and above
            editText.setCustomSelectionActionModeCallback(
                    new ActionMode.Callback()
                    {
                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu){return false;}
                        @Override
                        public void onDestroyActionMode(ActionMode mode){}
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu){return false;}
                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item){return false;}
                    });
        }
    }

    /**
     * Load {@link Drawable} from {@link Resources}.
     *
     * @param context {@link android.content.Context}
     * @param resId drawable resource id
     * @return {@link Drawable}, or null if the resource is not found
     */
    public static final Drawable loadDrawable(Context context, int resId) {
        Drawable drawable = null;
        try {
            // From API 22 the overload taking a theme is called with a null theme, so no theme
            // attributes are resolved.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                drawable = context.getResources().getDrawable(resId, null);
            }
            else {
                drawable = context.getResources().getDrawable(resId);
            }
        }
        catch (Resources.NotFoundException e) {
            if(LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "getDrawable:Error occurred while getting drawable", e);
            }
        }
        // Null when the resource id is not found.
        return drawable;
    }

    /**
     * Convert drawable to byte array.
     *
     * @param drawable must be a {@link BitmapDrawable}
     * @param compressFormat output format
     * @param quality compression quality, ignored for lossless formats such as PNG
     * @return byte array of the drawable
     */
    public static final byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat compressFormat,
                                               int quality) {
        // Any drawable that is not a BitmapDrawable throws ClassCastException here.
        Bitmap b = ((BitmapDrawable)drawable).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(compressFormat, quality, baos);
        return baos.toByteArray();
    }

    /**
     * Encode bytes as a string.
     */
    public static final String bytesToString(byte[] bytes) {
        return Base64Util.encodeBase64(bytes);
    }
    /**
     * Slide up the notification shade.
     *
     * @param context must not be null
     */
    public static final void collapseStatusBar(Context context) {
        try {
            Object object = context.getSystemService("statusbar");
            // StatusBarManager is not public API, so the class and method are found by reflection;
            // any failure is logged and swallowed and the shade stays open.
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapseStatusBar;
            // The collapse method is named "collapse" up to API 16 and "collapsePanels" after it.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapseStatusBar = statusbarManager.getMethod("collapse");
            }
            else {
                collapseStatusBar = statusbarManager.getMethod("collapsePanels");
            }
            collapseStatusBar.setAccessible(true);
            collapseStatusBar.invoke(object);
        }
        catch(Exception e) {
            if(LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "closeNotificationDrawer:Error occurred while minimizing Status bar.", e);
            }
        }
    }

    /**
     * Get memory used for drawable in bytes.
     *
     * @param drawable must not be null
     * @return Bitmap memory consumption for this drawable
     */
    @SuppressLint("NewApi")
    public static int getBitmapByteCount(Drawable drawable) {
        int byteCount;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 19 the allocation size is used, which can exceed the pixel size when a
                // larger reused bitmap backs a smaller image.
                byteCount = bitmap.getAllocationByteCount();
            }
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    byteCount = bitmap.getByteCount();
                }
                else {
                    // Before API 12 the size is row stride times height, e.g. a 100 px wide
                    // ARGB_8888 bitmap has 400 row bytes, so 50 rows give 20000.
                    byteCount = bitmap.getRowBytes() * bitmap.getHeight();
                }
            }
        }
        else {
            // Non-bitmap drawables are estimated at 8 bytes per pixel, e.g. 100 x 50 gives 8 * 50
            // * 100 = 40000.
            byteCount = 8 * drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth();
        }
        return byteCount;
    }

    /**
     * Add or set (which overwrite existing flags) flags to intent.
     *
     * @param intent must not be null
     * @param isClearAndSet true to clear all existing flags before setting new flags
     *                      false just add new flags to existing flags
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent with flags added
     */
    public static final Intent applyFlags(Intent intent, boolean isClearAndSet, int... flags) {
        // A null array leaves the intent untouched in both modes.
        if(flags!=null) {
            if(isClearAndSet) {
                // Starting from 0 means an empty flags array with isClearAndSet true removes every
                // existing flag; e.g. {0x10000000, 0x04000000} becomes 0x14000000.
                int flag = 0;
                for(int i =0; i< flags.length; i++) {
                    flag = flag | flags[i];
                }
                intent.setFlags(flag);
            }
            else {
                for(int i =0; i< flags.length; i++) {
                    intent.addFlags(flags[i]);
                }
            }
        }
        return intent;
    }

    /**
     * Get system's Setting screen where Backup/Reset option is available.
     *
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch setting screen, or null on error
     */
    public static final Intent getBackupResetSettingsIntent(boolean isClearAndSet, int... flags) {
        Intent intent = null;
        try {
            // Micromax EG111 gets the main settings screen instead of privacy settings
            final String MANUFACTURER = Build.MANUFACTURER;
            // On this one device model the privacy settings action opens the main settings screen,
            // so the main screen is requested directly.
            if ("EG111".equals(Build.DEVICE) && "MICROMAX".equals(MANUFACTURER)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            if (intent == null) {
                intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
            }
            intent = applyFlags(intent, isClearAndSet, flags);
        }
        catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "getSystemBackupResetIntent:Error getting intent for  system's "
                                + "\"Backup and reset\" screen. " + "Manufacturer- "
                                + Build.MANUFACTURER, e);
            }
            // Any failure yields null, never a partly built intent.
            intent = null;
        }
        return intent;
    }

    /**
     * Get system's Data usage screen intent.
     *
     * @param context must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch data usage screen, or main settings if unavailable
     */
    public static final Intent getDataUsageSettingsIntent(Context context, boolean isClearAndSet, int... flags) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.android.settings",
                "com.android.settings.Settings$DataUsageSummaryActivity"));
        // The explicit settings component may not exist on vendor builds; if it does not resolve,
        // the main settings screen is used.
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get uninstall package intent.
     *
     * @param packageName App's package name to uninstall, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch interface to uninstall a package.
     */
    public static final Intent getUninstallPackageIntent(String packageName, boolean isClearAndSet,
                                                   int... flags) {
        Intent intent = new Intent();
        // ACTION_UNINSTALL_PACKAGE exists from API 14; older releases use ACTION_DELETE with the
        // same package Uri.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.setAction(Intent.ACTION_UNINSTALL_PACKAGE);
        }
        else {
            intent.setAction(Intent.ACTION_DELETE);
        }
        // For example "com.example.app" becomes "package:com.example.app".
        intent.setData(Uri.parse("package:" + packageName));
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Check if screen is on/interactive.
     *
     * @param context {@link Context}, must not be null
     * @return true if screen is on/interactive else false
     */
    public static boolean isScreenOn(Context context) {
        final boolean isScreenOn;
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; isScreenOn is used only below it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isScreenOn();
        }
        else {
            isScreenOn = powerManager.isInteractive();
        }
        return isScreenOn;
    }

    /**
     * Check if the keyguard currently restricts input.
     *
     * @param context {@link Context}, must not be null
     * @return true if locked, false if not or on error
     */
    public static final boolean isScreenLocked(Context context) {
        boolean isLocked = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            // Any exception, including a null KeyguardManager, leaves the result false.
            isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        }
        catch(Exception e) {
            if(LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "isScreenLocked:Exception while checking locked screen: ", e);
            }
        }
        return isLocked;
    }

    /**
     * Get app details intent.
     *
     * @param context {@link Context}, must not be null
     * @param packageName package name whose details are shown, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch App Details screen for a package
     */
    public static final Intent getAppDetailsIntent(Context context, String packageName,
                                                   boolean isClearAndSet, int... flags) {
        // fromParts builds "package:<name>"; if no app-details screen resolves, the main settings
        // screen is used.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                "package", packageName, null));
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get sound setting intent.
     *
     * @param context {@link Context}, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch sound settings screen
     */
    public static final Intent getSoundSettingsIntent(Context context, boolean isClearAndSet, int... flags) {
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get display setting intent.
     *
     * @param context {@link Context}, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch display settings screen
     */
    public static final Intent getDisplaySettingsIntent(Context context, boolean isClearAndSet, int... flags) {
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get BT settings intent.
     *
     * @param context {@link Context}, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch BT settings screen
     */
    public static final Intent getBluetoothSettingsIntent(Context context, boolean isClearAndSet, int... flags) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.android.settings",
                "com.android.settings.bluetooth.BluetoothSettings"));
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get Wi-Fi settings intent.
     *
     * @param context {@link Context}, must not be null
     * @param isClearAndSet true to replace existing flags, false to add to them
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch Wi-Fi settings screen
     */
    public static final Intent getWifiSettingsIntent(Context context, boolean isClearAndSet, int... flags) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ==
                null) {
            intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get add contact to address book intent.
     *
     * @param phoneNo phone no to save as contact, must not be null
     * @param isClearAndSet clear flags first
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch Add contact screen
     */
    public static final Intent getAddContactIntent(String phoneNo, boolean isClearAndSet, int... flags) {
        Intent intent = null;

        try {
            // The phone number is pre-filled on the insert-contact screen; null is returned only
            // if an exception occurs.
            Intent addAddressBookIntent = new Intent(Intent.ACTION_INSERT,
                    ContactsContract.Contacts.CONTENT_URI);
            addAddressBookIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNo);
            intent = applyFlags(addAddressBookIntent, isClearAndSet, flags);
        }
        catch(Exception e) {
            if(LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "getAddContactToAddressBookIntent:Exception", e);
            }
        }
        return intent;
    }

    /**
     * Get device admin settings screen intent.
     *
     * @param isClearAndSet clear flags first
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to launch device admin settings screen
     */
    public static final Intent getDeviceAdminSettingsIntent(boolean isClearAndSet, int... flags) {
        // Unlike the other settings helpers, this component is not resolved first and has no
        // fallback to the main settings screen.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.android.settings",
                "com.android.settings.DeviceAdminSettings"));
        return applyFlags(intent, isClearAndSet, flags);
    }

    /**
     * Get intent for forwarding a message.
     *
     * @param context {@link Context}, must not be null
     * @param message message to forward
     * @param isClearAndSet clear flags first
     * @param flags any flags required be set, use {@link Intent} flags
     * @return intent to forward the message through an SMS or share app
     */
    public static final Intent getForwardMessageIntent(Context context, String message,
                                                       boolean isClearAndSet, int... flags) {
        Intent intent = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // From API 19 the default SMS app receives the text; with no default, the
                // unpackaged ACTION_SEND lets the system pick any text handler.
                String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
                if(defaultSms != null) {
                    intent.setPackage(defaultSms);
                }
            }
            else if("SONY".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
            }
            else {
                // Before API 19 the "sms_body" extra with this MIME type opens the messaging app's
                // compose screen; Sony devices take a plain-text ACTION_SEND instead.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", message);
                intent.setType("vnd.android-dir/mms-sms");
            }
            // Flags are applied only when some activity resolves; otherwise the intent is returned
            // without them, and null only if an exception occurred.
            if(intent.resolveActivity(context.getPackageManager()) != null) {
                intent = applyFlags(intent, isClearAndSet, flags);
            }
        }
        catch (Exception e) {
            if(LogHelper.enabled) {
                LogHelper.logWithThrowable("UI_UTIL", 5,
                        "getForwardMessageIntent:Exception", e);
            }
        }
        return intent;
    }
}
