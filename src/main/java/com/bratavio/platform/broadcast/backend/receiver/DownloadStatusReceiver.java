/*
 * Receives the download-status broadcast, reads the file name and message from its extras, and
 * shows a notification. The title, text and ticker depend on two things: whether the message type
 * is "Upgrade", and whether the download status equals 1. Blank sender texts fall back to string
 * resources, or to the file name for ordinary downloads. The notification's tap action comes from
 * createStatusPendingIntent. When the status is 1 it is a chooser that views the file. Otherwise
 * it is a broadcast to BroadcastActionReceiver carrying the same message.
 */
package com.bratavio.platform.broadcast.backend.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Turns a download-status broadcast into a notification; tapping it opens the file on success or
 * sends the message to BroadcastActionReceiver otherwise.
 */
public class DownloadStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the download-status action is handled; any other action is ignored.
        if (intent != null && intent.getAction().equals(
                "com.qh.broadcast.ACTION_GET_DOWNLOAD_STATUS")) {
            if (LogHelper.enabled)
                LogHelper.logMessage("GENERAL", 1, "DownloadStatusReceiver:onreceive");
            String filename = intent.getStringExtra("FileName");
            // showNotification reads this object straight away, so the sender must include the
            // "BroadcastInfo" extra.
            BroadcastMessageInfo broadcastInfo = intent.getParcelableExtra("BroadcastInfo");
            showNotification(filename, broadcastInfo);
        }
    }

    private void showNotification(String fileName, BroadcastMessageInfo broadcastInfo) {
        if (LogHelper.enabled)
            LogHelper.logMessage("GENERAL", 1, "DownloadStatusReceiver:showNotification");
        String type = broadcastInfo.getType();
        String title = broadcastInfo.getTitle();
        String content = broadcastInfo.getDescription();

        NotificationData notificationData = new NotificationData();
        Context context = ApplicationManager.getAppContext();

        // The type comparison ignores case, and status 1 is treated as a completed download; any
        // other status value takes the failure branch.
        if ("Upgrade".equalsIgnoreCase(type)) {
            if (broadcastInfo.getDownloadStatus() == 1) {

                // Texts supplied by the sender win; resource strings are used only when the title
                // or description is blank.
                if (StringUtils.isBlank(title))
                    title = context.getString(BroadcastResources.BroadcastStrings.bm_update_downloaded_notification_title);

                if (StringUtils.isBlank(content))
                    content = context.getString(BroadcastResources.BroadcastStrings.bm_update_downloaded_notification_desc);

                notificationData.setTitle(title);
                notificationData.setText(content);
                notificationData.setTicker(content);
            } else {
                // A failed upgrade always shows resource texts, ignoring the message's own title
                // and description.
                notificationData.setTitle(context.getString(BroadcastResources.BroadcastStrings.bm_update_downloaded_failed_notification_title));
                notificationData.setText(context.getString(BroadcastResources.BroadcastStrings.bm_update_downloaded_failed_notification_desc));
                notificationData.setTicker(context.getString(BroadcastResources.BroadcastStrings.bm_update_downloaded_failed_notification_title));
            }
        } else {
            if (broadcastInfo.getDownloadStatus() == 1) {
                if (StringUtils.isBlank(title))
                    title = context.getString(BroadcastResources.BroadcastStrings.bm_download_notification_title);
                // An ordinary download with no description uses the file name as both the
                // notification text and the ticker.
                if (StringUtils.isBlank(content))
                    content = fileName;

                notificationData.setTitle(title);
                notificationData.setText(content);
                notificationData.setTicker(content);
            } else {
                notificationData.setTitle(context.getString(BroadcastResources.BroadcastStrings.bm_download_failed_notification_title));
                // A failed ordinary download shows the file name under a fixed failure title.
                notificationData.setText(fileName);
                notificationData.setTicker(context.getString(BroadcastResources.BroadcastStrings.bm_download_failed_notification_title));
            }
        }

        // For example, message id 7 gives notification id 28007, so each message keeps one
        // notification id.
        notificationData.setNotificationId(broadcastInfo.getId() + 28000);

        // The message id is passed again and becomes the request code, tying the tap action to the
        // same message as the notification.
        PendingIntent statusIntent = createStatusPendingIntent(broadcastInfo.getId(),
                fileName, broadcastInfo.getDownloadStatus(), broadcastInfo);
        if (statusIntent != null)
            notificationData.setContentIntent(statusIntent);

        NotificationHelper.showNotification(ApplicationManager.getAppContext(), notificationData);
    }

    /**
     * The request code is the message id cast to int. FLAG_UPDATE_CURRENT makes a later call for
     * the same id refresh the extras of the existing PendingIntent instead of keeping old ones.
     */
    private PendingIntent createStatusPendingIntent(long id, String fileName, int downloadStatus,
            BroadcastMessageInfo broadcastInfo) {
        PendingIntent pendingIntent;
        String mime;
        Context context = ApplicationManager.getAppContext();

        if (downloadStatus == 1) {
            Intent statusIntent = new Intent(Intent.ACTION_VIEW);
            SecureFileDeleter secureDoc = new SecureFileDeleter(fileName);
            // The MIME type is guessed first from the file's leading bytes; try-with-resources
            // closes the stream even when reading fails.
            try (InputStream docStream = secureDoc.getInputStream()) {
                mime = URLConnection.guessContentTypeFromStream(docStream);
            } catch (IOException exp) {
                // A read failure leaves mime null, so the name-based guess below still runs.
                mime = null;
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("BROADCAST_MESSAGE", 5,
                            "DownloadReceiver::getDownloadStatusPendingIntent: ", exp);
            }

            if (mime == null) {
                // Falls back to the file extension, for example "photo.png" gives "image/png"; if
                // both guesses fail, the view intent carries a null type.
                mime = URLConnection.guessContentTypeFromName(secureDoc.getName());
            }
            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                        "DownloadReceiver::getDownloadStatusPendingIntent fileName: " + fileName + " mime: " + mime);
            statusIntent.setDataAndType(secureDoc.getUri(), mime);
            // Wrapping the view intent in a chooser lets the user pick which app opens the file.
            Intent chooser = Intent.createChooser(statusIntent,
                    context.getString(BroadcastResources.BroadcastStrings.bm_application_chooser_text));

            pendingIntent = PendingIntent.getActivity(context, (int) id, chooser,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Failed downloads route the tap back into the app with the message, which
            // BroadcastActionReceiver reads to start the download again.
            Intent preIntent = new Intent(ApplicationManager.getAppContext(), BroadcastActionReceiver.class);
            if (LogHelper.enabled)
                LogHelper.logMessage("BROADCAST_MESSAGE", 1, "getPrePendingIntent id:" + id);
            preIntent.putExtra("BroadcastInfo", broadcastInfo);
            pendingIntent = PendingIntent.getBroadcast(context, (int) id, preIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
