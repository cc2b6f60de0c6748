/*
 * Handles three intruder-image broadcasts: a newly captured image, a request to share an image and
 * a request to delete one. The static lastIntruderImagePath is kept across broadcasts, so a
 * repeated capture broadcast with the same path does not notify again. Share and delete both check
 * the file through SecureFileDeleter. When the image is missing or has been deleted, notification
 * 5001 is cancelled. Delete first requires both storage permissions on Marshmallow and later.
 */
package com.bratavio.platform.antitheft.ui.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.AntiTheftMedia;
import com.bratavio.platform.antitheft.backend.IntruderImageNotifier;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

import java.io.IOException;

public class AntitheftCardEventReceiver extends BroadcastReceiver
{
	/**
	 * Static, so it is shared by every instance of this receiver in the process. It stays null
	 * until the first non-blank path arrives, so the first real path always counts as new.
	 */
	private static String lastIntruderImagePath = null;
	
	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
		String action = intent.getAction();
		if(action == null)
			return;
		
		switch (action)
		{
			case "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE":
				//Path of newly captured image
				String currentImagePath = intent.getStringExtra("path");
				
				// Defaults to -1 when the extra is absent; only code 2 is acted on below.
				int err = intent.getIntExtra("error", -1);
				
				if(LogHelper.enabled)LogHelper.logMessage("AT", 1, "old path : "+ lastIntruderImagePath + " new path:" + currentImagePath+"  errorCode: " + err);
				//Case I : if there is error
				if(StringUtils.isBlank(currentImagePath))
				{
					// A blank path with error 2 shows the low-memory card. Any other code,
					// including the -1 default, is dropped silently.
					if(err == 2)
					{
						GalleryIntruderUtil.showLowMemoryCard();
					}
					break;
				}
				
				//Case II : If current path is not equal to previous path then update UI
				if(!currentImagePath.equals(lastIntruderImagePath))
				{
					lastIntruderImagePath = currentImagePath;
					
					// Notify about the new intruder image.
					IntruderImageNotifier.notifyIntruder(lastIntruderImagePath);
				}
			break;
			
			case "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_SHARE":
			{
				String imagePath = intent.getStringExtra("KEY_AT_INTRUDER_IMAGE_PATH");
				
				if(LogHelper.enabled)LogHelper.logMessage("AT", 1, "Intruder share image : "+ imagePath);
				// A missing file is reported to the user, and the notification is cancelled
				// because it points at nothing. The return has the same effect as break, since
				// nothing follows the switch.
				if(!new SecureFileDeleter(imagePath).exists())
				{
					ToastUtils.showAlert(ResourceHelper.getStringResource(R.string.phone_title_not_found_image), Toast.LENGTH_LONG);
					NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5001);
					return;
				}
				Intent shareIntent = AntiTheftMedia.createShareIntent(imagePath);
				
				if(shareIntent != null)
				{
					// Needed because the activity is started from the application context, not
					// from an Activity.
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ApplicationManager.getAppContext().startActivity(shareIntent);
				}
				else
				{
					if(LogHelper.enabled)LogHelper.logMessage("AT", 3, "share intent not found"); 
				}
			}
			break;
			
			case "com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_DELETE":
			{
				// Without both storage permissions on API 23+, the delete is abandoned after
				// clearing PermissionUtil state, so the notification stays.
				if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasPermissions ( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE ) )//return since storage permissions has been denied
				{
					PermissionUtil.clearState ();
					return;
				}
				String imagePath = intent.getStringExtra("KEY_AT_INTRUDER_IMAGE_PATH");
				if(LogHelper.enabled)LogHelper.logMessage("AT", 1, "Intruder delete image : "+ imagePath);
				SecureFileDeleter secureFile = new SecureFileDeleter(imagePath);
				if(secureFile.exists())
				{					
					try
					{
						secureFile.delete(context);
					}
					catch(IOException | CodedException e)
					{
						// Keep the notification when the image could not be deleted.
						if(LogHelper.enabled)LogHelper.logMessage("AT", 3, "Intruder delete image failed : "+ e);
						return;
					}					
				}else{
					// The file is already gone, so the user is told and the notification is still
					// cancelled below.
					ToastUtils.showAlert(ResourceHelper.getStringResource(R.string.phone_title_not_found_image), Toast.LENGTH_LONG);
				}
				
				// Remove the intruder image notification.
				NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5001);
			}
			break;
			
			default:
			break;
		}
	}
}
