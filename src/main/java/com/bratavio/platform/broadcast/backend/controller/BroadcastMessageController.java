/*
 * Turns push payloads and broadcast message records into platform actions, all through static
 * methods that reach the system via ApplicationManager's application context. handleMessage parses
 * a push string and forwards its "bm" object to BroadcastMessageManager. getNotificationIcon maps
 * a category and message type to a drawable. initDownload runs when BroadcastActionReceiver gets a
 * notification tap. It first asks DownloadManager whether the message's recorded download is still
 * active, and only when it is not does it hand the message to BroadcastMessageManager with a
 * folder under external storage. It then shows a toast chosen by connectivity and scheduler mode.
 */
package com.bratavio.platform.broadcast.backend.controller;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.broadcast.backend.push.PushMessage;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageManager;

/**
 * Handles broadcast push messages, notification icons and message downloads.
 */
public class BroadcastMessageController {

    /**
     * Blank input is ignored. The "bm" slot comes back as JSON text, or as an empty string when
     * absent, so isHandled is only called when the push actually carried that object.
     */
    public static final void handleMessage(String strValue) {
        if (!StringUtils.isBlank(strValue)) {
            PushMessage message = new PushMessage();
            message.deSerialize(strValue);
            if (message != null) {
                String urlBM = message.loadWebConsoleUrl();
                if (!StringUtils.isBlank(urlBM)) {
                    BroadcastMessageManager.isHandled(ApplicationManager.getAppContext(),urlBM);
                }
            }
        }
    }
    
    /**
     * used to get Small icon And Big Icon
     */
	public static int getNotificationIcon(String category, int messageType) {
        int icon = 0;
        // Type 1 selects the notification variants and any other type selects the plain drawables.
        // Matching ignores case, and a null category matches nothing. For example, type 1 with
        // "news" gives bm_ic_news_notification, while type 2 with "Upgrade" gives bm_ic_upgrade.
        if (1 == messageType) {
            if ("Alert".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_alert_notification;
            } else if ("News".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_news_notification;
            } else if ("Download".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_download_notification;
            } else if ("Upgrade".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_upgrade_notification;
            } else if ("Update License".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_update_licnse_notification;
            }
        } else {
            if ("Alert".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_alert;
            } else if ("News".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_news;
            } else if ("Download".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_download;
            } else if ("Upgrade".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_upgrade;
            } else if ("Update License".equalsIgnoreCase(category)) {
                icon = BroadcastResources.BroadcastDrawables.bm_ic_update_license;
            }
        
        }
        // Zero marks that no category matched, so any unknown category, such as "Promo", falls
        // back to the generic ic_notification drawable instead of returning 0.
        if(icon==0) {
        	icon=BroadcastResources.BroadcastDrawables.ic_notification;
        }
        return icon;
    }
	
    public static void initDownload(BroadcastMessageInfo broadcastInfo) {
        String downloadUrl = broadcastInfo.getUrl();
        boolean isPrimaryDownload=false;
          // The flag is set only when the scheduler mode equals SCHEDULER_MODE_SECONDARY. It is
          // used later to pick between the failure toasts and to suppress the metered-network
          // toast.
          if(JobSchedulerCompat.SCHEDULER_MODE_SECONDARY == broadcastInfo.getSchedulerMode()) {
        	isPrimaryDownload=true;   
          }
          //check if the same download is already already being processed
          long downloadReference=broadcastInfo.getDownloadId();
  		if (LogHelper.enabled) {
			LogHelper.logMessage("GENERAL", 1, "BroadcastMessageController::initDownload downloadReference:"+downloadReference);
		}
          // An id of -1 means no download has been recorded for this message, so the lookup is
          // skipped and a new download is started.
          if(-1!=downloadReference) {
        	  DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadReference);
			Cursor cursor = ((DownloadManager) ApplicationManager.getAppContext()
					.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
			boolean shouldStartDownloadAgain=true;
			// A null cursor or an empty result leaves shouldStartDownloadAgain true, so an id that
			// DownloadManager no longer knows leads to a fresh download.
			if(null!=cursor&&cursor.moveToFirst()) {
				//get the status of the download
				 int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				 int downloadState= cursor.getInt(index);
				 if (LogHelper.enabled) {
						LogHelper.logMessage("GENERAL", 1, "BroadcastMessageController::initDownload enqueueDownload status:"+downloadState);

					}
				// Pending, paused and running all count as in progress. The system downloads
				// screen is opened and a toast is shown instead of enqueueing a duplicate.
				// Successful or failed downloads fall through and are enqueued again.
				if((DownloadManager.STATUS_PENDING==downloadState)||(DownloadManager.STATUS_PAUSED==downloadState)||(DownloadManager.STATUS_RUNNING==downloadState)) {
					//Show a toast to indicate the same that download is in progress
					Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			       	ApplicationManager.getAppContext().startActivity(intent);
					ToastUtils.showToast(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.bm_download_scheduled), Toast.LENGTH_LONG);
					 shouldStartDownloadAgain=false;
				}
			}
			//close the cursor
			if(null!=cursor) {
			cursor.close();
			}
			if(!shouldStartDownloadAgain) {
				return;
			}

          }
        
        try{
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/F1Downloads/";
            //enqueue download
            BroadcastMessageManager.showMessage(ApplicationManager.getAppContext(),broadcastInfo,path);
           	// After the hand-off, the connectivity status only chooses a toast and never cancels
           	// or retries. Status 0 warns about a metered network only when isPrimaryDownload is
           	// false and the active network is metered. Any other status shows a no-network toast
           	// whose text depends on isPrimaryDownload.
           	int networkStatus =NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext());
        	if(0==networkStatus) {
        		if(false==isPrimaryDownload&&NetworkUtil.isActiveNetworkMetered(ApplicationManager.getAppContext())) {
        		//show a toast saying connect to metered network
        		ToastUtils.showToast(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.bm_error_download_non_metered),
        				Toast.LENGTH_LONG);
        		}
        	}else {
        		//show a toast as download has failed
        		if(isPrimaryDownload) {
        			ToastUtils.showToast(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.bm_error_download_no_network),
            				Toast.LENGTH_LONG);
        		}else {
        			ToastUtils.showToast(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.bm_error_download_no_network_non_metered),
            				Toast.LENGTH_LONG);
        		}
			}
        }catch(SecurityException se){
            // A SecurityException from any step of the try block is only logged when logging is
            // on, so the caller gets no error and the user gets no toast.
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("GENERAL", 5, "BroadcastMessage initDownload", se);
            }
        }
    }
}
