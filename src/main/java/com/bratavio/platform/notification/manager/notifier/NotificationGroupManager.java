/*
 * Keeps two in-memory lists of posted notifications, informational for type 0 and card for any
 * other type, and posts them either one by one or as a group under a built summary.
 * postNotification replaces a stored entry with the same notification id or appends the new one.
 * Below Jelly Bean it then shows the notification alone with auto-cancel; otherwise it builds a
 * summary from the whole list and hands the list, summary and a delete intent to
 * showNotificationGroup. cancelNotification drops one entry and re-posts or cancels the summary,
 * or clears a whole list when given a group id. The delete intent carries the group id so
 * DeleteIntentReceiver can call clearAll on the matching list, and the public methods synchronize
 * on the single shared instance.
 */
package com.bratavio.platform.notification.manager.notifier;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bratavio.platform.notification.receivers.DeleteIntentReceiver;
import com.bratavio.platform.notification.AppResources.StringResources;
import com.bratavio.platform.notification.NotificationData;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroupManager extends  BaseNotifier
{
	/**
	 * Created eagerly and held statically, so both lists live as long as the process and are
	 * shared by every caller.
	 */
	private static final NotificationGroupManager instance = new NotificationGroupManager();
	private final List<NotificationData> informationNotifications = new ArrayList<NotificationData>();
	private final List<NotificationData> cardNotifications = new ArrayList<NotificationData>();
	
	public static NotificationGroupManager getInstance()
	{
		return instance;
	}
	
	public synchronized void postNotification(Context context, NotificationData notification, short type)
	{
		// 999999 for type 0 and 999998 otherwise; it is used as the summary's notification id and
		// as the delete intent's request code.
		int id = getID(type);
		List<NotificationData> notifications = type == 0 ? informationNotifications : cardNotifications;

		// A repeated id overwrites the earlier entry in place, so reposting through this method
		// keeps one entry per id and keeps its position.
		if (!replaceExisting(notification, type))
		{
			notifications.add(notification);
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			if (1 == type)
			{
				Intent intent = getLaunchIntent(context);
				if (intent != null)
				{
					// Each card carries its own priority under "dashboard_card", and the
					// notification id as request code keeps one PendingIntent per card.
					intent.putExtra("dashboard_card", notification.getPriority());
					notification.setContentIntent(PendingIntent.getActivity(context, notification.getNotificationId(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT));
				}
			}
			
			// Informational notifications, or cards when no launch intent exists, fall back to a
			// broadcast of an empty intent.
			if (notification.getContentIntent() == null)
			{
				notification.setContentIntent(PendingIntent.getBroadcast(context, notification.getNotificationId(), new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT));
			}
			notification.setFlags(Notification.FLAG_AUTO_CANCEL);
			// No notification group
			showNotification(context, notification, type, true);
		}
		else
		{
			// The summary text comes from the whole list, while sound and ticker come from the
			// notification just posted.
			showNotificationGroup(context, notifications,
					buildGroupSummary(context, id, notifications, type, notification),
					getDeleteIntent(context, id), type, true);
		}
	}
	
	public synchronized void clearAll(short type)
	{
		if (type == 0)
		{
			informationNotifications.clear();
		} else
		{
			// CARD notification
			cardNotifications.clear();
		}
	}
	
	public synchronized boolean cancelNotification(Context context, int notificationId, short type)
	{
		// A group id cancels the whole group
		if (notificationId == 999998
		|| notificationId == 999999)
		{
			// The group id alone selects the list here, so the type argument is ignored in this
			// branch.
			List<NotificationData> notifications = notificationId == 999999 ? informationNotifications : cardNotifications;
			
			// Before Jelly Bean each entry was posted under its own id, so each is cancelled
			// separately.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				for (NotificationData _notification : notifications)
				{
					cancelNotification(context, _notification.getNotificationId());
				}
			} else
			{
				cancelNotification(context, notificationId);
			}
			notifications.clear();
			return true;
		}
		else
		{	
			List<NotificationData> notifications = type == 0 ? informationNotifications: cardNotifications;
			
			for (NotificationData notification : notifications)
			{
				if (notification.getNotificationId() == notificationId)
				{
					notifications.remove(notification);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						// With entries left, the summary is rebuilt and its count drops, e.g. from
						// 3 to 2; the last remaining entry supplies sound and ticker.
						if (notifications.size() > 0)
						{
							showNotificationGroup(context, notifications,
									buildGroupSummary(context, getID(type), notifications, type,
											notifications.get(notifications.size() - 1)),
									getDeleteIntent(context, getID(type)), type, false);
						} else
						{
							cancelNotification(context, getID(type));
						}
					} else
					{
						cancelNotification(context, notificationId);
					}
					return true;
				}
			}
		}
		
		// Reached when the id is not in the list for the given type, even if it is in the other
		// list.
		return false;
	}
	
	// Type 0 (informational) uses group id 999999, any other type (card) uses 999998
	private int getID(short type)
	{
		return type == 0 ? 999999
				: 999998;
	}
	
	private boolean replaceExisting(NotificationData notification, short type)
	{
		List<NotificationData> notifications = type == 0 ? informationNotifications : cardNotifications;
		// The index follows the loop so set can replace the match; set does not change the list's
		// size, so the loop is not disturbed.
		int i = 0;
		
		for (NotificationData _notification : notifications)
		{
			if (_notification.getNotificationId() == notification.getNotificationId())
			{
				notifications.set(i, notification);
				return true;
			}
			
			i++;
		}
		
		return false;
	}
	
	protected Intent getLaunchIntent(Context context)
	{
		// getLaunchIntentForPackage returns null when the package has no launcher activity, which
		// callers check for.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		
		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		return intent;
	}
	
	protected NotificationData buildGroupSummary(Context context, int notificationId, List<NotificationData> notifications,
			short type, NotificationData notification)
	{
		NotificationData summary = null;
		
		// A null or empty list gives a null summary.
		if (notifications != null && notifications.size() != 0)
		{
			summary = new NotificationData();
			summary.setTitle(context.getString(StringResources.app_name));
			// With one entry the summary mirrors it, using the app name as title and the inbox
			// line as text if that entry has no title.
			if (notifications.size() == 1)
			{
				if (!TextUtils.isEmpty(notification.getTitle()))
				{
					summary.setTitle(notification.getTitle());
					summary.setText(notification.getContentText());
				} else
				{
					summary.setText(notification.getInboxLine());
				}
			} else
			{
				// With several entries only a count is shown, e.g. three cards format
				// grouped_card_notification_title with 3.
				if (1 == type)
				{
					summary.setText(context.getString(StringResources.grouped_card_notification_title, new Object[] { notifications.size() }));
				} else
				{
					summary.setText(context.getString(StringResources.grouped_informational_notification_title, new Object[] { notifications.size() }));
				}
			}
			
			if (notification.getSound() != null)
			{
				summary.setSound(notification.getSound());
			}
			
			if (!TextUtils.isEmpty(notification.getTicker()))
			{
				summary.setTicker(notification.getTicker());
			}
			
			summary.setNotificationId(notificationId);
			
			if (1 == type)
			{
				// Starts at 0, so for priorities 2, 5 and 3 the extra is 5, and if all are zero or
				// below it is 0.
				int maxPriority = 0;
				for (NotificationData _notification : notifications)
				{
					if (_notification.getPriority() > maxPriority)
					{
						maxPriority = _notification.getPriority();
					}
				}
				
				Intent intent = getLaunchIntent(context);
				if (intent != null)
				{
					intent.putExtra("dashboard_card", maxPriority);
					if(notifications!=null && notifications.size() > 1)
					{
						intent.putExtra("is_merged_notification", true);
					}
					// Request code 0 with FLAG_UPDATE_CURRENT means every card summary reuses one
					// PendingIntent, with its extras refreshed each time.
					summary.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
			}
			
			if (summary.getContentIntent() == null)
			{
				summary.setContentIntent(PendingIntent.getBroadcast(context, summary.getNotificationId(), new Intent(),
						PendingIntent.FLAG_UPDATE_CURRENT));
			}
			
			summary.setFlags(Notification.FLAG_AUTO_CANCEL);
		}
		
		return summary;
	}
	
	protected PendingIntent getDeleteIntent(Context context, int id)
	{
		Intent intent = new Intent(context, DeleteIntentReceiver.class);
		intent.putExtra("wrapped_identifier", id);
		// FLAG_CANCEL_CURRENT replaces any earlier delete intent for the same group id with one
		// holding the current extras.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
