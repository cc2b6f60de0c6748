/*
 * Handles the three actions behind the device-intruder notification: a capture result, a share
 * click and a delete click, each first logged and reported to AnalyticsTracker. A capture shows a
 * low-memory card, logs a camera error, or shows the intruder notification for the saved image
 * path. Share and delete both read the image path from the KEY_DEVICE_INTRUDER_IMAGE_PATH extra.
 * Share starts the intent from SettingsIntents in a new task. Delete removes the file after a
 * storage-permission check. A share with a missing file and a permitted delete both end by
 * cancelling notification 27000.
 */
package com.bratavio.platform.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.io.File;

public class GlobalSettingsReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Intent newIntent = null;
                if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_CAPTURE".equals(action)) {
                        if (LogHelper.enabled)
                                LogHelper.logMessage("SETTINGS", 3, "Device intruder capture notification.");
                        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_device_intruder_notif_click), null);
                        //get error code if no image data present
                        int i_Error = intent.getIntExtra("error", 0);
                        // An absent extra reads as 0 and falls through to the last branch, which
                        // expects an image path. A value of 2 shows the low-memory card, and a
                        // value of 1 is only logged.
                        if(2 == i_Error){
                                GalleryIntruderUtil.showLowMemoryCard();
                        }
                        else if(1 == i_Error){
                        if (LogHelper.enabled)
                                LogHelper.logMessage("SETTINGS", 3, "Device intruder capture notification:ERROR_CAMERA_NOT_AVAILABLE.");
                        } else {
                                String path = intent.getStringExtra("path");
                                // When StringUtils.isBlank reports the path blank, nothing is
                                // shown, so a capture without a saved image produces no
                                // notification.
                                if (!StringUtils.isBlank(path)) {
                                        if (LogHelper.enabled)
                                                LogHelper.logMessage("SETTINGS", 1, "new path: " + path);
                                        // if there is a valid image
                                        SettingsIntents.showIntruderNotification(path);
                                }
                        }
                }
                else if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_SHARE".equals(action)) {
                        if (LogHelper.enabled)
                                LogHelper.logMessage("SETTINGS", 3, "Device intruder capture notification- share button is clicked.");
                        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_device_intruder_share_click), null);
                        
                // The share branch reads a different extra key than the "path" extra used by the
                // capture branch, and new File needs that extra to be present and non-null.
                String path = intent.getStringExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH");
            Context l_Context = ApplicationManager.getAppContext();
            File file = new File(path);
            // If the file is gone, the else branch shows a not-found toast and cancels
            // notification 27000, the same id the delete branch cancels, so the stale notification
            // disappears.
            if (file.exists()) {
                // Collapses the pulled-down notification shade before the share activity is
                // started.
                UiUtils.collapseStatusBar(ApplicationManager.getAppContext());
                newIntent = SettingsIntents.createShareIntruderIntent(path);
                if(newIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an Activity.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    l_Context.startActivity(newIntent);
                } else {
                                                        if (LogHelper.enabled)
                        LogHelper.logMessage("SETTINGS", 3, "Share intent for device intruder is not found.");
                                                }
            } else {
                // Show image not found message if file doesn't exist.
                ToastUtils.showStatusById(R.string.title_device_intruder_not_found_image, Toast.LENGTH_LONG);
                // delete notification
                NotificationHelper.cancelNotification(l_Context, 27000);
            }

                }
                else if ("com.bratavio.settings.ACTION_DEVICE_INTRUDER_IMAGE_DELETE".equals(action)) {
                        if (LogHelper.enabled)
                                LogHelper.logMessage("SETTINGS", 3, "Device intruder capture notification- delete button is clicked.");
                        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_device_intruder_delete_click), null);
            // Both external-storage permissions are required. Without them the branch returns
            // after PermissionUtil.clearState(), leaving both the file and the notification in
            // place.
            boolean permissions = PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!permissions) {
                PermissionUtil.clearState();
                return;
            }
                // Any exception from reading the path or checking and deleting the file is
                // swallowed, so the notification cancel after this block still runs whether the
                // file existed, was deleted or not.
                try {
                        String path = intent.getStringExtra("KEY_DEVICE_INTRUDER_IMAGE_PATH");
                        File file = new File(path);
                                if(file.exists()){
                                        file.delete();
                                }
                                else{
                        ToastUtils.showStatusById(R.string.title_device_intruder_not_found_image, Toast.LENGTH_LONG);
                                }
                } catch (Exception e) {       
                                
                }
                        // delete notification
                        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 27000);
                }
        }

}
