/*
 * Listens for a single broadcast action and presents the attached BroadcastMessageInfo by message
 * type. Type 1 posts a system notification, type 2 opens a transparent activity hosting
 * BroadcastInfoDialogFragment, and type 3 shows a toast; other types are ignored. Image bytes are
 * decoded once and reused as the notification's big picture or the toast icon. The notification's
 * tap target comes from getPrePendingIntent, which chooses between a URL view, a broadcast to
 * BroadcastActionReceiver, or none, based on the category.
 */
package com.bratavio.platform.broadcast.backend.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.broadcast.backend.controller.BroadcastMessageController;
import com.bratavio.platform.broadcast.dialog.BroadcastInfoDialogFragment;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

public class BroadcastMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(null==intent) {
			return ;
		}
		// Any other action is dropped before the extra is read.
		if(!intent.getAction().equals("com.qh.broadcast.ACTION_GET_BROADCAST")
				) {
			return;
		}
		BroadcastMessageInfo broadcastMessageInfo = intent.getParcelableExtra("BroadcastInfo");
		processBroadcastInfo(broadcastMessageInfo);
	}

	private final void processBroadcastInfo(BroadcastMessageInfo broadcastMessageInfo) {
		if (LogHelper.enabled) {
			LogHelper.logMessage("BROADCAST_MESSAGE", 1, "processBroadcastInfo info ");
		}
		Bitmap picture=null;
		if(null!=broadcastMessageInfo.getImage()
				){
			// decodeByteArray returns null for bytes it cannot decode, so picture can stay null
			// even when image bytes exist, and later branches fall back to their picture-less
			// form.
			picture =BitmapFactory.decodeByteArray(broadcastMessageInfo.getImage(), 0,broadcastMessageInfo.getImage().length);
		}

		switch (broadcastMessageInfo.getMessageType()) {
		case 1:
			PendingIntent pendingIntent = getPrePendingIntent(broadcastMessageInfo);

			NotificationData notificationData=new NotificationData();
			notificationData.setTitle(broadcastMessageInfo.getTitle());
			notificationData.setText(broadcastMessageInfo.getMessage());
			notificationData.setTicker(broadcastMessageInfo.getMessage());			
			notificationData.setSmallIcon(BroadcastMessageController.getNotificationIcon(
        			broadcastMessageInfo.getCategory(),broadcastMessageInfo.getMessageType()));
			// The message id is offset into its own range of notification ids; id 7 becomes 28007.
			notificationData.setNotificationId(broadcastMessageInfo.getId()+28000);
			if(null!=picture) {
				notificationData.setBigPicture(picture);
			}
			if(null!=pendingIntent) {
				notificationData.setContentIntent(pendingIntent);
			}
			NotificationHelper.showNotification(ApplicationManager.getAppContext(),notificationData);

			break;

		case 2:
			Intent intent = new Intent(ApplicationManager.getAppContext(),ScrDialogTransperantActivity.class);
			intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", BroadcastInfoDialogFragment.class.getName());
			Bundle args = new Bundle();
			args.putParcelable("BroadcastInfo", broadcastMessageInfo);					
			// preOperationResult is only put in the arguments when preOperation is 1; otherwise
			// the key is absent.
			if(broadcastMessageInfo.getPreOperation() == 1 ){
				args.putBoolean("preOperationResult",true);
			}   
			intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
			// NEW_TASK is required because the activity is started from the application context
			// rather than an activity. MULTIPLE_TASK lets each message open its own task, and
			// EXCLUDE_FROM_RECENTS keeps these dialogs out of the recents list.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK			
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			ApplicationManager.getAppContext().startActivity(intent);
			break;

		case 3:

			String sMessage = broadcastMessageInfo.getMessage();

			// A non-blank URL is appended on its own line below the message text.
			if( false == StringUtils.isBlank(broadcastMessageInfo.getUrl())){
				sMessage += '\n' + broadcastMessageInfo.getUrl();
			}

			// Without a decoded picture a plain status toast is used; with one, the custom layout
			// shows the title, text and image.
			if (picture==null) {
				ToastUtils.showStatus
				(
						sMessage,
						Toast.LENGTH_LONG
						);
			} else {
				ToastUtils.showNotification
				(
						BroadcastResources.BroadcastLayouts.broadcast_custom_toast,
						BroadcastResources.BroadcastIds.tvToastTitle,
						broadcastMessageInfo.getTitle(),
						BroadcastResources.BroadcastIds.tvToastText,
						sMessage,
						BroadcastResources.BroadcastIds.ivIcon,
						picture,
						Toast.LENGTH_LONG
						);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * News and Alert messages with a non-empty URL open that URL. Upgrade and Download messages
	 * broadcast back to BroadcastActionReceiver with the message attached. Update License and
	 * unknown categories get null, leaving the notification without a tap action. The message id
	 * is the request code, so distinct messages keep distinct pending intents, and
	 * FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
	 */
	private final PendingIntent getPrePendingIntent( BroadcastMessageInfo broadcastMessageInfo) {
		PendingIntent pendingIntent=null;
		if("News".equalsIgnoreCase(broadcastMessageInfo.getCategory())
				||"Alert".equalsIgnoreCase(broadcastMessageInfo.getCategory())){
			if(null!=broadcastMessageInfo.getUrl()&&!broadcastMessageInfo.getUrl().isEmpty()){
				Intent pendingIntentIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(broadcastMessageInfo.getUrl()));
				pendingIntentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent=PendingIntent.getActivity(ApplicationManager.getAppContext(), broadcastMessageInfo.getId(), pendingIntentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}else if("Upgrade".equalsIgnoreCase(broadcastMessageInfo.getCategory())
				||"Download".equalsIgnoreCase(broadcastMessageInfo.getCategory())){
			Intent pendingIntentIntent = new Intent(ApplicationManager.getAppContext(),BroadcastActionReceiver.class);
			if (LogHelper.enabled) {
				LogHelper.logMessage("BROADCAST_MESSAGE", 1,"JobServiceHandler getPrePendingIntent id:" + broadcastMessageInfo.getId());
			}
			pendingIntentIntent.putExtra("BroadcastInfo", broadcastMessageInfo);
			pendingIntent = PendingIntent.getBroadcast(ApplicationManager.getAppContext(), broadcastMessageInfo.getId(), pendingIntentIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		}else if("Update License".equalsIgnoreCase(broadcastMessageInfo.getCategory())){
			if(broadcastMessageInfo.getPreOperation() == 1 ){
				return null;
			}
		}
		return pendingIntent;
	}

}
