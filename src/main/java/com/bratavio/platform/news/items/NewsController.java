/*
 * Coordinates the news feature by keeping flags in encrypted preferences under the "Mobsec" store,
 * handing fetching and asset copying to the shared NewsUpdater, and showing a fetched item as a
 * dialog and a notification. It also runs a refresh timer through NewsScheduler. The static
 * timerId and timerStartTime are shared by every instance and every static entry point, so a
 * restart from any path replaces the same timer. Downloads begin from a scheduled job, a GCM task
 * or a direct call, and each of these ends in startNewsDownload. License events can switch the
 * timer interval or wipe stored news.
 */
package com.bratavio.platform.news.items;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.news.NewsConstants;
import com.bratavio.platform.news.NewsResources;
import com.bratavio.platform.news.items.database.NewsDatabase;
import com.bratavio.platform.news.items.scheduler.NewsScheduler;
import com.bratavio.platform.news.services.NewsJobService;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.news.ui.dialog.NewsDetailDialog;
import com.bratavio.platform.notification.NotificationData;
import com.bratavio.platform.utils.ResourceHelper;

import java.util.ArrayList;

public class NewsController {

    /**
     * Wall-clock time when the current timer was started; onSystemTimeChanged measures elapsed
     * time from it.
     */
    private static long timerStartTime;
	/**
	 * Handle returned by NewsScheduler.startTimer, kept so the next restart or unregister can stop
	 * that timer first; reset to 0 on unregister.
	 */
	private static long timerId;
   private String notifiedKey = "NEWS_NOTIFIED";
   private NewsUpdater newsManager;
    private NewsSettings settings = null;
    /**
     * Static, so setActivated on any instance changes it for all of them.
     */
    private static boolean active;

    public NewsController() {

        // Writes NEWS_NOTIFIED only when it is still false, so the first controller built sets it
        // and later constructions skip the write.
        if (!EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", notifiedKey, false)) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", notifiedKey, true);
        }

        // A singleton, so every controller and its checkingFirstTime flag share one updater.
        newsManager = NewsUpdater.getInstance();

    }

    public boolean isEnabled() {
        return NewsSettings.isVisited();
    }

    public void setEnabled(boolean enable) {
        NewsSettings.setVisited(enable);
    }

    public News getNews() {
        return newsManager.fetchNews();
    }

    public void refreshNews() {
        this.newsManager.copyNewsAssets();
    }

    public void notifyNews() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 3, "news : notifying news");
        }

        // News is shown only while the device settings report protected; otherwise the call only
        // logs.
        if (ApplicationManager.getInstance().getDeviceSettings().isProtected()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("NEWS", 3, "news : notifying news: activated");
            }

            News news = getNews();
            if (news != null) {
                // Goes through a new controller, but setEnabled only calls the static
                // NewsSettings.setVisited, so the effect matches this.setEnabled(false).
                new NewsController().setEnabled(false);
                // The dialog and the notification are decided independently, so a promptable item
                // can produce both.
                if (news.isPromptable()) {
                    launchNewsDialog(news.getMessage());
                }
                if (SettingsUtil.isEnabledFor(0)) {
                    showNewsNotification();
                    // Show markers are written only when the notification was posted, not when
                    // only the dialog opened.
                    markNewsShown();
                }
            }
        } else if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 3, "news : not notifying news : not activated");
        }
    }

    private static void showNewsNotification() {
        NotificationData data = new NotificationData();
        // The id 26000 is reused as the PendingIntent request code below, so a repost replaces the
        // earlier notification.
        data.setNotificationId(26000);
        data.setTitle(ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_title));
        data.setFlags(Notification.FLAG_AUTO_CANCEL);
        data.setTicker(ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_sub_title));
        data.setText(ResourceHelper.getStringResource(NewsResources.NewsConfig.news_notification_sub_title));
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrNewsHome.class);
        // NEW_TASK is required because the start comes from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle extras = new Bundle();
        // Tells ScrNewsHome that it was opened from the notification.
        extras.putString(ScrNewsHome.NEWS_SOURCE_KEY, ResourceHelper.getStringResource(NewsResources.NewsConfig.ga_news_source_notification));
        intent.putExtras(extras);
        // FLAG_CANCEL_CURRENT drops any matching pending intent first, so the extras in the new
        // one are not kept stale.
        PendingIntent contentIntent = PendingIntent.getActivity(ApplicationManager.getAppContext(), 26000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        data.setContentIntent(contentIntent);
        NotificationHelper.showNotification(ApplicationManager.getAppContext(), data);
    }

    private static void launchNewsDialog(String msg) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("NEWS", 1, "Event received to launch high priority com.bratavio.ui.news");
        }

        Intent dialogIntent = new Intent(ApplicationManager.getAppContext(), ScrDialogTransperantActivity.class);
        // The transparent host activity gets the dialog fragment by class name and the message
        // under KEY_EXTRA_NEWS.
        dialogIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", NewsDetailDialog.class.getName());
        dialogIntent.putExtra("KEY_EXTRA_NEWS", msg);
        // setFlags replaces any existing flags before EXCLUDE_FROM_RECENTS is added, so both flags
        // end up set.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ApplicationManager.getAppContext().startActivity(dialogIntent);
    }

    public void setActivated(boolean activated) {
        this.active = activated;
        // Also sets the updater's checkingFirstTime, which is shared by every controller.
        this.newsManager.checkingFirstTime = activated;
    }

    public News[] getAllNews() {
        return newsManager.getNewsList();
    }

    private void markNewsShown() {
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "NEWS_SHOWED_ONCE", true);
        // Records that news was shown and clears the visited-once marker in the same step.
        EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "NEWS_VISITED_ONCE", false);
    }



    public static void startNewsDownload() {
		 if (LogHelper.enabled)
			 LogHelper.logMessage("NEWS",3,"NewsController : startNewsDownload ");


		// Both branches restart the timer, so the next attempt is scheduled whether or not a
		// network is available.
		if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
            EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "IS_FIRST_NEWS_DOWNLOAD", false);
            // The AsyncTask is created and executed on the main looper, as the AsyncTask API
            // requires; the timer restarts right after the task is launched, not after it
            // finishes.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    new NewsUpdater.NewsAsyncTask().execute();
                    NewsController.restartTimer();
                }
            };
            mainHandler.post(myRunnable);
        } else {
			if (LogHelper.enabled)
				LogHelper.logMessage("NEWS",3,"NewsController : startNewsDownload : reset timer  ");
            NewsController.restartTimer();
        }

    }

    private static void restartTimer() {
		if (LogHelper.enabled)
			LogHelper.logMessage("NEWS",3,"NewsController : restart timer");

		// Stops the timer started last before starting a new one, then records the new start time.
		NewsScheduler.stopTimer(timerId);
		timerId = NewsScheduler.startTimer(NewsConstants.newsTimeoutMillis);
		timerStartTime = System.currentTimeMillis();
	}

	public void onSystemTimeChanged() {
		// A wall-clock jump can make this large or negative. With a 60 000 ms timeout and the
		// clock set 90 000 ms ahead, time is 90 000 and the timer restarts; if the clock is set
		// back, time is negative and nothing happens.
		long time = System.currentTimeMillis() - timerStartTime;
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsController : got event SYSTEM_TIME_CHANGED time = " + time);

		if (time >= NewsConstants.newsTimeoutMillis) {
			restartTimer();
		}
	}

	public void setUpgradeFlag(boolean isUpgraded) {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsController : setUpgradeFlag ");
		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "UPGRADE_NEWS", isUpgraded);
	}

	public void setOldVersionCode(int value) {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsController : setOldVersionCode ");
        // Stored under VERSION_CODE; the int is boxed with Integer.valueOf for the call.
        EncryptedPrefs.putInt(ApplicationManager.getAppContext(), "Mobsec", "VERSION_CODE", Integer.valueOf(value));
	}


    private void deleteNewsFolder(){
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsService : deleteNewsFolder ");

        String absolutePath = resolveNewsPath("com/bratavio/ui/news");

        SecureFileDeleter root = new SecureFileDeleter(absolutePath);
        // Deletes only the direct children, leaving the folder itself in place. A failure on one
        // child is logged and the loop goes on to the next.
        if (root.exists() && root.isDirectory()) {
            SecureFileDeleter[] children = root.listFiles();
            if (children != null) {
                for (SecureFileDeleter child : children) {
                    try {
                        child.deleteSecurely(ApplicationManager.getAppContext());
                    } catch (Exception e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable("NEWS", 5, "Error :", e);
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the absolute path of a relative path under the app's base storage path.
     *
     * @param relativePath A relative path, using forward slashes.
     * @return The absolute path on the package storage.
     */

    public static String resolveNewsPath(String relativePath) {
        // The relative path is joined onto the app's base storage directory.
        String baseDir = StorageUtils.getAppBasePath(ApplicationManager.getAppContext());
        return SecureFileDeleter.combinePath(baseDir, relativePath);
    }


    public void copyInitialFiles() {
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsService : copy initial files");

		// Activates first so checkingFirstTime is already true when copyNewsAssets runs.
		setActivated(true);
		refreshNews();
	}

	public void setNewsReadStatus(boolean status){
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsService : setIsNewsReadStatus ");

		EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "IS_NEWS_VISITED",status);
	}

	public void onLicenseEvent(final DeviceSettings deviceSettings) {

		// The argument is compared with the current settings. The first check fires on a change
		// from not protected to protected; the second fires on a change from licensed to not
		// licensed.
		DeviceSettings properties = ApplicationManager.getInstance().getDeviceSettings();

		if (!deviceSettings.isProtected() && properties.isProtected()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("NEWS",3,"NewsService : got event LICENSE_ONE_TIME app is activated");

			// After activation the timer is restarted with refreshMillis instead of the
			// newsTimeoutMillis that restartTimer uses.
			EncryptedPrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "IS_FIRST_NEWS_DOWNLOAD", true);
            NewsScheduler.stopTimer(timerId);
			timerId = NewsScheduler.startTimer(NewsConstants.refreshMillis);
			timerStartTime = System.currentTimeMillis();
		}
		// Losing the license removes both the downloaded files and the in-memory status list.
		if (deviceSettings.isLicensed() && !properties.isLicensed()) {
            deleteNewsFolder();
            clearNewsListFromMemory();
		}
	}


    private void clearNewsListFromMemory(){
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsService : clearNewsListFromMemory ");

		// The list is cleared in place and written back; a null list is passed back unchanged.
		ArrayList<NewsItem> newsStatusList = NewsDatabase.getInstance().getNewsStatusList();
		if (newsStatusList != null) {
			newsStatusList.clear();
		}
		NewsDatabase.getInstance().setNewsStatusList(newsStatusList);

        NewsSettings.setVisited(false);
	}

    public void registerListeners(EventListener listener){
        if (LogHelper.enabled)
            LogHelper.logMessage("NEWS",3,"NewsController : registerListeners ");

		// Event 65 is registered only before Lollipop, while event 6 is always registered, with
		// 1000.
		if(!DeviceInfo.isLollipopOrLater()) {
			ApplicationManager.getInstance().addListener(65, listener, 0);
		}
		ApplicationManager.getInstance().addListener(6, listener, 1000);
	}



	public void unregisterListeners(EventListener listener){
			// Stops the timer and zeroes its id before removing listeners. Both removals are
			// attempted whether or not event 65 was ever registered, and an exception from either
			// is logged.
			NewsScheduler.stopTimer(timerId);
			timerId = 0;
			try {
				ApplicationManager.getInstance().removeListener(6, listener, 1000);
				ApplicationManager.getInstance().removeListener(65, listener, 0);
			} catch (Exception e) {
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("GENERAL", 5, " ", e);
			}

	}




	/**
	 * The download runs on a new thread, and jobFinished is called at once with false (no
	 * reschedule), so the job is reported done before the download finishes.
	 */
	public static void runNewsJob(final NewsJobService newsJobService, final JobParameters job) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (LogHelper.enabled)
					LogHelper.logMessage("NEWS",1,"News job started ...");
				NewsController.startNewsDownload();
			}
		};

		Thread t = new Thread(runnable);
		t.start();
		newsJobService.jobFinished(job, false);
	}



	/**
	 * Same as runNewsJob, but without a job to finish.
	 */
	public static void runNewsTaskFromGcm() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (LogHelper.enabled)
					LogHelper.logMessage("NEWS",1,"GCM task : News job started ...");
				NewsController.startNewsDownload();
			}
		};

		Thread t = new Thread(runnable);
		t.start();

	}

    /**
     * Delegates to registerListeners, so it has the same Lollipop-dependent registration.
     */
    public void addListener(EventListener listener) {registerListeners(listener);}

}
