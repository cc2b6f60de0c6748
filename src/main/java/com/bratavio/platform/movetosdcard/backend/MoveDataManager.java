/*
 * Moves media files, downloads and files with listed extensions between the internal roots
 * (StorageUtils.getStoragePathList) and the external roots (getExternalStoragePathList), and
 * measures how much of each kind lies on a side. One shared instance holds the move status, the
 * cancel flag, the running task and the misc file list from the last misc scan; the sizing methods
 * fill that list and the misc move uses it up. moveDataFiles starts a MoveTask that handles the
 * selected kinds in a fixed order and reports progress for each kind and a final MoveStatus to a
 * LicenseCallback, while startMoveBeforeDate runs a separate task that moves older images. Static
 * helpers check free space and the share of space taken by photos, schedule a delayed promo card
 * job, and show a move-photos card at most once a day.
 */
package com.bratavio.platform.movetosdcard.backend;

import com.bratavio.lib.logging.LogHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.MainSettings;
import com.bratavio.platform.antitheft.util.MoveDataCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveDataCard;
import com.bratavio.platform.services.MoveDataGcmService;
import com.bratavio.platform.services.MoveDataJobService;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ValueHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * getInstance creates the single instance lazily, with no locking. The int status field decides
 * whether a move may start: moveDataFiles and startMoveBeforeDate begin only when it is 1, and
 * both tasks set it back to 1 when they finish.
 */
public class MoveDataManager {

    /**
     * Log tag for every message in this class except those from deleteIfEmpty and from the onEvent
     * handlers, which use their own tags.
     */
    private static final String TAG = "CAT_MOVE_DATA";

    private static MoveDataManager instance = null;

    /**
     * Move state shared by the manager and its tasks: 1 when no move runs, 2 while a MoveTask runs
     * with direction 1, and 3 while a MoveTask runs with direction 0 or a date task runs. It is
     * volatile because background threads write it and callers on other threads read it.
     */
    private volatile int status = 1;
    /**
     * Set by cancelMove only while a move runs. The move loops poll it between files. Each task
     * clears it in onPreExecute, and the date task clears it again when it finishes.
     */
    private volatile boolean cancelled = false;

    /**
     * The running MoveTask, or null after onMoveFinished. getCurrentTaskFlags, updateProgress and
     * the listener setters act through it.
     */
    private MoveTask moveTask;
    /**
     * The running move-before-date task. startMoveBeforeDate sets it and onMoveBeforeDateDone
     * clears it.
     */
    private MoveBeforeDateTask dateTask;

    /**
     * First entry of the external root list. It is static and written only by the constructor and
     * getInstance, which retries the lookup while the value is blank.
     */
    private static String storagePath = "";

    /**
     * Paths found by the last misc scan. It is null until getMiscellaneousSize first runs.
     * moveDirectory removes entries it moves along with downloads, and moveMiscFiles moves the
     * rest and then clears the list.
     */
    private ArrayList<String> miscFilePaths = null;
    /**
     * True when miscFilePaths came from the internal roots.
     */
    private boolean miscPathsInternal;
    /**
     * Byte total of the last misc scan. moveDirectory lowers it for each listed file it moves, and
     * MoveTask compares it with the misc move total to set the misc status.
     */
    private long miscSize;

    /**
     * Image byte totals on internal roots for files modified at or before one year, one month and
     * one week ago. The updateLast*Size methods refresh them and checkForPhotos reads them.
     */
    private long lastYearSize = 0;
    private long lastMonthSize = 0;
    private long lastWeekSize = 0;

    /**
     * Result of one MoveTask: a status for each of the five kinds plus the bytes moved across all
     * kinds. Each status starts at 1 and becomes -1 when that kind throws or when its moved total
     * differs from its size measured before the move. Kinds that were not selected stay at 1.
     */
    public class MoveStatus {
        private int imagesStatus = 1;
        private int videoStatus = 1;
        private int musicStatus = 1;
        private int downloadStatus = 1;
        private int miscStatus = 1;

        /**
         * Running sum of the bytes each kind reports as moved. It grows after each kind finishes;
         * a kind that throws adds nothing.
         */
        private long size = 0;

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getImagesStatus() {
            return imagesStatus;
        }

        public void setImagesStatus(int imagesStatus) {
            this.imagesStatus = imagesStatus;
        }

        public int getVideoStatus() {
            return videoStatus;
        }

        public void setVideoStatus(int videoStatus) {
            this.videoStatus = videoStatus;
        }

        public int getMusicStatus() {
            return musicStatus;
        }

        public void setMusicStatus(int musicStatus) {
            this.musicStatus = musicStatus;
        }

        public int getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public int getMiscStatus() {
            return miscStatus;
        }

        public void setMiscStatus(int miscStatus) {
            this.miscStatus = miscStatus;
        }

        /**
         * Returns 1 only when all five kind statuses are 1, and -1 otherwise. For example, images
         * at 1 and music at -1 give -1.
         */
        public int getOverallStatus() {
            if (imagesStatus == 1 &&
                    videoStatus == 1 &&
                    musicStatus == 1 &&
                    downloadStatus == 1 &&
                    miscStatus == 1) {
                return 1;
            } else
                return -1;
        }
    }

    /**
     * Don't use this constructor use getInstance static method directly
     */
    private MoveDataManager() {
        // Stores the first external root in the static storagePath. A null or empty list leaves
        // the field as it was.
        List<String> extPaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        if (extPaths != null && extPaths.size() > 0)
            storagePath = extPaths.get(0);
    }

    /**
     * Call this method to get static instance of MoveDataManager
     *
     * @return instance of MoveDataManager
     */
    public static MoveDataManager getInstance() {
        if (instance == null) {
            instance = new MoveDataManager();
        }
        // While storagePath is blank, each call retries the external root lookup, for example when
        // no external root was reported at the time the instance was built.
        if (StringUtils.isBlank(storagePath)) {
            List<String> extPaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            if (extPaths != null && extPaths.size() > 0)
                storagePath = extPaths.get(0);
        }
        return instance;
    }

    /**
     * Only request code 301 does anything. That is the promo job id used by schedulePromoCard and
     * cancelPromoJob, and here it cancels the job, clears the stored deadline and shows the card.
     * Every other code is ignored.
     */
    public static void handleEvent(int requestCode) {

        switch (requestCode) {

            case 301:
                MoveDataManager.resetPromoCard();
                break;
            default:
                break;
        }
    }

    public static void startMoveData(EventListener eventListener) {

        // Only API level 19 exactly is skipped, with nothing but a log message. Every other level
        // registers the listener, re-broadcasts the mount on pre-Lollipop devices and runs the
        // internal storage checks.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "MoveDataService : start : kitakat and above not supported");
            }
        } else {
            // The listener is registered for code 30, and on Honeycomb or later also for code 40,
            // each time with the value 650.
            ApplicationManager.getInstance().addListener(30, eventListener, 650);
            if (DeviceInfo.isHoneycombOrLater())
                ApplicationManager.getInstance().addListener(40, eventListener, 650);

            remountSdCard();
            checkInternalStorage();
        }
    }

    /**
     * Runs only when settings load and feature 39 is enabled. Free space under 35 percent of the
     * total starts the app scan, and an internal image share above 35 percent runs checkForPhotos.
     * The two tests are independent, so both can fire on the same call.
     */
    public static void checkInternalStorage() {
        if (MainSettings.getInstance().loadSettings()) {
            if (ApplicationManager.getInstance().isEnabledAt(39)) {

                long internalSpace = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());
                long internalFreeSpace = StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());

                // The percent stays 0 when total space is 0, which avoids a division by zero. With
                // 10 GB total and 3 GB free, 3*100/10 gives 30, which is under 35 and starts the
                // app scan.
                int freePercent = 0;
                if (internalSpace > 0)
                    freePercent = (int) ((internalFreeSpace * 100) / internalSpace);

                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "Internal free percent : " + freePercent);
                }

                if (freePercent < 35) {
                    AppsToMoveFinder.getInstance().findAppsToMove();
                }

                // The photo share is the MediaStore image total on internal roots over total
                // internal space. For example, 4 GB of images on 10 GB gives 40, which is above 35
                // and runs the photo check.
                long photos = MoveDataManager.getInstance().getInternalImagesSize();
                int photoPercent = 0;
                if (internalSpace > 0)
                    photoPercent = (int) ((photos * 100) / internalSpace);

                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "Percent of photos in internal : " + photoPercent);
                }

                if (photoPercent > 35) {
                    MoveDataManager.getInstance().checkForPhotos();
                }
            }
        }
    }

    /**
     * Runs the same photo share test as checkInternalStorage, but without the settings, feature or
     * free-space checks. It returns at once while a move is in progress or before Honeycomb.
     */
    public static void checkInternalPhotosPercent() {

        if (MoveDataCards.isMoveDataInProgress() || !DeviceInfo.isHoneycombOrLater()) {
            return;
        }

        MoveDataManager moveData = MoveDataManager.getInstance();
        long photos = moveData.getInternalImagesSize();

        long internalSpace = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());

        int photoPercent = 0;
        if (internalSpace > 0)
            photoPercent = (int) ((photos * 100) / internalSpace);

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "Percent of photos in internal : " + photoPercent);
        }

        if (photoPercent > 35) {
            moveData.checkForPhotos();
        }
    }

    /**
     * Deletes only a directory that has no entries. The move code uses it to remove source folders
     * that a move has emptied. It returns false for files and non-empty folders, and also when
     * deletion throws; in that case the exception is logged and not rethrown.
     */
    public static boolean deleteIfEmpty(SecureFileDeleter file) {

        boolean isDeleted = false;
        if (file.isDirectory() && file.isEmpty()) {
            try {
                isDeleted = file.deleteFile(ApplicationManager.getAppContext());
            } catch (Exception e) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CALL_BLOCKER", 1, "deleteIfempty error :" + isDeleted);
                }
            }
        }
        return isDeleted;
    }

    /**
     * Passes PermissionUtil the read and write external storage permissions together with the
     * L_WRITE_SD_CARD name.
     */
    public static boolean hasStoragePermission() {
        return PermissionUtil.hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD");
    }

    /**
     * Adds 432000000 ms (five days) to now, then sets the hour, minute and second to 09:00:00 on
     * the resulting day, leaving milliseconds unchanged. For example, 14:30 on day 1 gives 09:00
     * on day 6, slightly under five full days ahead, while 08:00 on day 1 gives slightly over five
     * days.
     */
    private static long getPromoEndTime() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime + 432000000L);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * On the first call it stores an absolute deadline and schedules job 301 to run after the
     * remaining delay. If a stored deadline has already passed, resetPromoCard shows the card at
     * once and nothing is scheduled. Any exception is logged and nothing is scheduled.
     */
    public static void schedulePromoCard() {

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 3, "Setting promo card timer");
        }
        try {
            long promoTime = 0;
            promoTime = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
                    "Mobsec", "PREF_MOVE_DATA_PROMO_TIME", 0L);

            // With no stored deadline (the default is 0), it computes one, saves it, and uses the
            // gap from now as the delay.
            if (promoTime <= 0) {
                long endTime = getPromoEndTime();
                promoTime = endTime - Calendar.getInstance().getTimeInMillis();
                EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
                        "Mobsec", "PREF_MOVE_DATA_PROMO_TIME", endTime);
            } else {
                // A stored deadline is reused, so restorePromoTimer keeps the same target. For
                // example, a deadline 10,000 ms ahead gives a delay of 10,000 ms.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime > promoTime) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 3, "Adding promo card as time is already over");
                    }
                    MoveDataManager.resetPromoCard();
                    return;
                } else {
                    promoTime = promoTime - currentTime;
                }
            }

            // A zero or negative delay is only logged. For example, a stored deadline exactly
            // equal to now gives a delay of 0, because the test above needs the current time to be
            // strictly greater.
            if (0 >= promoTime) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 5,
                            "Error while scheduling promo card job : " + promoTime);
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1,
                            "Scheduling promo card after : " + promoTime + " ms");
                }

                // Job 301 targets the service chosen by getMoveDataComponent. It persists, waits
                // at least the delay, and does not require charging or an idle device.
                TaskRequest taskRequest = new TaskRequest(301, getMoveDataComponent(ApplicationManager.getAppContext()));
                taskRequest.setMinLatencyMillis(promoTime);
                taskRequest.setPersisted(true);
                taskRequest.setNetworkType(JobSchedulerCompat.SCHEDULER_MODE_PRIMARY);
                taskRequest.setRequiresCharging(false);
                taskRequest.setRequiresDeviceIdle(false);
                JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), taskRequest);
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable(TAG, 5, "Error while scheduling job : 301", e);
            }
        }
    }

    /**
     * Cancels the pending job and deletes the stored deadline before adding the card, so a later
     * schedulePromoCard starts a new five-day window.
     */
    public static void resetPromoCard() {
        cancelPromoJob();
        showPromoCard();
    }

    private static void showPromoCard() {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "Showing promo card");
        }
        DashboardCardManager.getInstance().addCard(MoveDataCard.class, 86);
    }

    /**
     * Uses the same id, 301, and the same component as schedulePromoCard, then removes the stored
     * deadline so the next schedule computes a new one.
     */
    private static void cancelPromoJob() {
        TaskRequest taskRequest = new TaskRequest(301, getMoveDataComponent(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), taskRequest);
        EncryptedPrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_MOVE_DATA_PROMO_TIME");
    }

    /**
     * Reschedules only when a deadline is stored and storage permissions are still missing. When
     * permissions are present, the stored deadline is left as it is.
     */
    public static void restorePromoTimer() {
        long promoTimer = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_MOVE_DATA_PROMO_TIME", 0L);

        if (promoTimer > 0 && !MoveDataCards.hasStoragePermissions()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "Re-setting promo timer : " + promoTimer);
            }
            schedulePromoCard();
        }
    }

    /**
     * Below Lollipop the job goes to MoveDataGcmService, otherwise to MoveDataJobService.
     * Scheduling and cancelling both call this method, so they name the same component.
     */
    public static ComponentName getMoveDataComponent(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ComponentName(ctx, MoveDataGcmService.class);
        } else {
            return new ComponentName(ctx, MoveDataJobService.class);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sums the MediaStore SIZE column over image rows whose DATA path starts with any root in
     * paths, using one like term per root joined by or. An empty list or a null cursor gives 0,
     * and isInternal only affects logging.
     */
    private long getImagesSize(List<String> paths, boolean isInternal) {

        long size = 0;
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getImagesSize : " + isInternal);
        }
        String[] projection = {
                android.provider.MediaStore.Images.ImageColumns.SIZE,
                android.provider.MediaStore.Images.ImageColumns.DATA
        };
        String selection = "";
        String[] selectionArgs = null;

        // An empty list returns before any query is made.
        if (paths.size() == 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1,
                        "getInternalImagesSize : no paths so return 0");
            }
            return size;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1,
                        "getInternalImagesSize paths : " + paths);
            }
        }

        // With two roots /a and /b, the selection becomes "_data like ? or _data like ?" and the
        // arguments become "/a%" and "/b%".
        if (paths.size() == 1) {
            selection = android.provider.MediaStore.Images.ImageColumns.DATA + " like ?";
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1,
                        "getInternalImagesSize paths :got more than 1 path ");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(android.provider.MediaStore.Images.ImageColumns.DATA + " like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or " + android.provider.MediaStore.Images.ImageColumns.DATA + " like ?");
            }
            selection = builder.toString();
        }

        // Appends % to each entry in place, which changes the caller's list. The prefix match also
        // covers sibling folders that share the prefix, so "/a%" matches /ab/x.
        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        // Copies the modified list into the String[] that the query takes as selectionArgs.
        selectionArgs = Arrays.copyOf(paths.toArray(), paths.size(), String[].class);

        // Queries the external images content URI. Root filtering comes only from the selection.
        Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1,
                        "getImagesSize :: done with image size calculation  ");
            }
            cursor.close();
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getImagesSize :: data null found");
            }
        }
        return size;
    }

    /**
     * Measures the images under the roots from getStoragePathList; that list receives the %
     * suffixes during the query.
     */
    public long getInternalImagesSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        return getImagesSize(paths, true);
    }

    /**
     * Measures the images under the external roots; MoveTask uses this as the size to compare
     * against when moving with direction 1.
     */
    public long getExternalImagesSize() {
        List<String> paths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        return getImagesSize(paths, false);
    }

    /**
     * Uses the same query building and summing as getImagesSize, but over video rows and the video
     * content URI. It logs less.
     */
    private long getVideosSize(List<String> paths, boolean isInternal) {

        long size = 0;
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getVideosSize :" + isInternal);
        }
        String[] projection = {
                android.provider.MediaStore.Video.VideoColumns.SIZE,
                android.provider.MediaStore.Video.VideoColumns.DATA
        };
        String selection = "";
        String[] selectionArgs = null;

        if (paths.size() == 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getVideosSize : no paths so return 0");
            }
            return size;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getVideosSize paths : " + paths);
            }
        }

        if (paths.size() == 1) {
            selection = android.provider.MediaStore.Video.VideoColumns.DATA + " like ?";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(android.provider.MediaStore.Video.VideoColumns.DATA + " like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or " + android.provider.MediaStore.Video.VideoColumns.DATA + " like ?");
            }
            selection = builder.toString();
        }

        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        selectionArgs = Arrays.copyOf(paths.toArray(), paths.size(), String[].class);

        Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

    /**
     * Video total under the internal roots; MoveTask compares it with the direction 0 video move.
     */
    public long getInternalVideosSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        return getVideosSize(paths, true);
    }

    public long getExternalVideosSize() {
        List<String> paths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        return getVideosSize(paths, false);
    }

    /**
     * Uses the same query building and summing as getImagesSize, but over audio rows and the audio
     * content URI.
     */
    private long getMusicSize(List<String> paths, boolean isInternal) {

        long size = 0;
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getMusicSize : " + isInternal);
        }
        String[] projection = {
                android.provider.MediaStore.Audio.AudioColumns.SIZE,
                android.provider.MediaStore.Audio.AudioColumns.DATA
        };
        String selection = "";
        String[] selectionArgs = null;

        if (paths.size() == 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getMusicSize : no paths so return 0");
            }
            return size;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getMusicSize paths : " + paths);
            }
        }

        if (paths.size() == 1) {
            selection = android.provider.MediaStore.Audio.AudioColumns.DATA + " like ?";
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getMusicSize paths :got more than 1 path ");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(android.provider.MediaStore.Audio.AudioColumns.DATA + " like ?");
            for (int i = 1; i < paths.size(); i++) {
                builder.append(" or " + android.provider.MediaStore.Audio.AudioColumns.DATA + " like ?");
            }
            selection = builder.toString();
        }

        for (int i = 0; i < paths.size(); i++) {
            paths.set(i, paths.get(i) + "%");
        }
        selectionArgs = Arrays.copyOf(paths.toArray(), paths.size(), String[].class);

        Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

    /**
     * Audio total under the internal roots; MoveTask compares it with the direction 0 music move.
     */
    public long getInternalMusicSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        return getMusicSize(paths, true);
    }

    public long getExternalMusicSize() {
        List<String> paths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        return getMusicSize(paths, false);
    }

    /**
     * Adds the length of every regular file under the Downloads folder of each root by walking the
     * file system instead of MediaStore. A null list, or a root with no Downloads directory, adds
     * nothing.
     */
    private long getDownloadsSize(List<String> paths, boolean isInternal) {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getDownloadsSize :" + isInternal);
        }
        long size = 0;
        if (paths != null) {
            for (String path : paths) {
                SecureFileDeleter downloadDir = new SecureFileDeleter(path, Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir != null && downloadDir.exists() && downloadDir.isDirectory())
                    size += sumFilesRecursive(downloadDir, isInternal);
            }
        }
        return size;
    }

    /**
     * Walks the tree under dirFile. Each file whose name ends in a listed extension adds its
     * length and, when miscFilePaths exists, its path. Non-file entries are searched recursively,
     * and a null listFiles result, such as for an unreadable folder, adds 0.
     */
    private long getMiscSize(SecureFileDeleter dirFile, boolean isInternal) {

        long size = 0;
        final SecureFileDeleter[] files = dirFile.listFiles();
        if (files != null) {
            for (SecureFileDeleter file : files) {
                boolean isMisc = false;
                if (file.isFile()) {
                    isMisc = isMiscFile(file.getName());
                } else {
                    size += getMiscSize(file, isInternal);
                }

                if (isMisc) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "getMiscSize :: file name " + file.getPath());
                    }
                    size += file.length();
                    if (miscFilePaths != null)
                        miscFilePaths.add(file.getPath());
                }
            }
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getMiscSize : failed");
            }
        }
        return size;
    }

    /**
     * Case-sensitive suffix match against the misc_file_extentions resource array, which is read
     * again on every call.
     */
    private boolean isMiscFile(String name) {
        String[] misc_ext = ResourceHelper.getStringArray(R.array.misc_file_extentions);
        for (String ext : misc_ext) {
            if (name.endsWith(ext)) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "file name " + name);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first sum of file lengths under dirFile. Entries that are not files are searched
     * recursively, and isInternal is only passed down.
     */
    private long sumFilesRecursive(SecureFileDeleter dirFile, boolean isInternal) {
        long size = 0;
        final SecureFileDeleter[] files = dirFile.listFiles();
        if (files != null) {
            for (SecureFileDeleter file : files) {
                if (file.isFile())
                    size += file.length();
                else {
                    size += sumFilesRecursive(file, isInternal);
                }
            }
        }
        return size;
    }

    /**
     * Downloads total on the external roots, used as the size to compare against for the direction
     * 1 downloads move.
     */
    public long getExternalDownloadsSize() {
        List<String> paths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        return getDownloadsSize(paths, false);
    }

    public long getInternalDownloadsSize() {
        List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        return getDownloadsSize(paths, true);
    }

    /**
     * Rescans the external roots, replacing miscFilePaths and miscSize and recording the side, so
     * the list and total always describe the latest scan.
     */
    public long getExternalMiscSize() {
        List<String> extPaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        miscSize = getMiscellaneousSize(extPaths, false);
        return miscSize;
    }

    /**
     * Rescans the internal roots with the same replacement of list, total and side.
     */
    public long getInternalMiscSize() {
        List<String> intPaths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        miscSize = getMiscellaneousSize(intPaths, true);
        return miscSize;
    }

    /**
     * Starts a new miscFilePaths before walking each existing root folder; getMiscSize appends to
     * this list while summing. A null roots list leaves the list empty and returns 0.
     */
    private long getMiscellaneousSize(List<String> paths, boolean isInternal) {

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getMiscellaneousSize :" + isInternal);
        }
        miscFilePaths = new ArrayList<String>();
        // Records which side the list came from, so MoveTask can tell whether the list matches the
        // side it moves from.
        miscPathsInternal = isInternal;
        long size = 0;
        if (paths != null) {
            for (String path : paths) {
                SecureFileDeleter miscIntFile = new SecureFileDeleter(path);
                if (miscIntFile != null && miscIntFile.exists() && miscIntFile.isDirectory())
                    size = size + getMiscSize(miscIntFile, isInternal);
            }
        }
        return size;
    }

    /**
     * Returns the running task's own selectedTypes array, not a copy, or null when no MoveTask is
     * running.
     */
    public boolean[] getCurrentTaskFlags() {
        boolean[] taskFlags = null;
        if (moveTask != null)
            taskFlags = moveTask.getSelectedTypes();
        return taskFlags;
    }

    /**
     * Republishes progress for kinds that have already finished. It does nothing when no MoveTask
     * is running.
     */
    public void updateProgress() {
        if (moveTask != null)
            moveTask.publishCurrentProgress();
    }

    /**
     * Acts only while a move runs (status not 1) and passes the listener to whichever tasks exist.
     * While no move runs, the listener is not stored anywhere.
     */
    public void setMoveListener(LicenseCallback listener) {
        if (status != 1) {
            if (moveTask != null)
                moveTask.setListener(listener);
            if (dateTask != null)
                dateTask.setListener(listener);
        }
    }

    /**
     * Detaches the listener from the running tasks so they stop calling it. Like setMoveListener,
     * it does nothing while status is 1.
     */
    public void clearMoveListener() {
        if (status != 1) {
            if (moveTask != null)
                moveTask.clearListener();
            if (dateTask != null)
                dateTask.clearListener();
        }
    }

    /**
     * Starts a MoveTask only when status is 1, and returns whether it started. Status is changed
     * in the task's onPreExecute, which AsyncTask runs on the calling thread before execute
     * returns. On Honeycomb and later, the thread pool executor runs the task in parallel with
     * other AsyncTasks rather than on the serial default.
     */
    public boolean moveDataFiles(boolean[] typeFlags, int direction,
                                 LicenseCallback serviceCallbacks) {
        if (status == 1) {
            moveTask = new MoveTask(typeFlags, direction, serviceCallbacks);
            if (DeviceInfo.isHoneycombOrLater()) {
                moveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                moveTask.execute();
            }
            return true;
        }
        return false;
    }

    /**
     * Sets status to 3 before starting, so a second call at once sees the manager busy and returns
     * false. executeParallel runs the task on the thread pool.
     */
    public boolean startMoveBeforeDate(Date selectedDate, LicenseCallback serviceCallbacks) {
        if (status == 1) {
            status = 3;
            dateTask = new MoveBeforeDateTask(selectedDate, serviceCallbacks);
            AsyncTaskCompat.executeParallel(dateTask);

            return true;
        }
        return false;
    }

    /**
     * Only raises the flag while a move runs. The loops in moveByType, moveDirectory,
     * moveMiscFiles and movePhotosBeforeDate stop at their next check, so a file already being
     * moved finishes first.
     */
    public void cancelMove() {
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 3, "cancelMoveData : mstatus :" + status);
        }
        if (1 != status) {
            cancelled = true;
        }
    }

    /**
     * Before Lollipop, broadcasts ACTION_MEDIA_MOUNTED for the primary external storage directory.
     * A refused broadcast throws SecurityException, which is logged. On Lollipop and later nothing
     * happens. Both tasks call this when they finish.
     */
    private static void remountSdCard() {
        if (!DeviceInfo.isLollipopOrLater()) {
            try {
                /* get that SD card again*/
                Intent remountIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(Environment.getExternalStorageDirectory()));
                ApplicationManager.getAppContext().sendBroadcast(remountIntent);
            } catch (SecurityException ex) {
                if (LogHelper.enabled) {
                    LogHelper.logWithThrowable(TAG, 3, "Unable to remount", ex);
                }
            }
        }
    }

    /**
     * Runs movePhotosBeforeDate. The moved byte count goes to the listener as the onStateChange
     * payload.
     */
    private class MoveBeforeDateTask extends AsyncTask<Void, Void, Long> implements EventListener {

        /**
         * Images whose DATE_MODIFIED is at or before this moment are moved.
         */
        Date cutoffDate;
        LicenseCallback listener;

        public MoveBeforeDateTask(Date date, LicenseCallback listener) {
            this.cutoffDate = date;
            this.listener = listener;
        }

        /**
         * Writes through the outer dateTask field instead of this, so it changes whatever task
         * that field currently holds.
         */
        public void setListener(LicenseCallback listener) {
            if (dateTask != null)
                dateTask.listener = listener;
        }

        public void clearListener() {
            if (dateTask != null)
                dateTask.listener = null;
        }

        /**
         * Runs on the calling thread. It clears the cancel flag and registers this task for
         * events, so onEvent can cancel the move.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            cancelled = false;

            ApplicationManager.getInstance().addListener(30, this, 650);
        }

        @Override
        protected Long doInBackground(Void... params) {
            // startMoveBeforeDate has already set status to 3; this keeps it there while the move
            // runs.
            status = 3;
            return movePhotosBeforeDate(cutoffDate);
        }

        @Override
        protected void onPostExecute(Long result) {
            onMoveBeforeDateDone(result);
        }

        /**
         * Reports the moved byte count as a Long payload through onStateChange. It then returns
         * the manager to idle, clears the cancel flag, removes the registration made in
         * onPreExecute, and re-broadcasts the mount.
         */
        protected void onMoveBeforeDateDone(Long moveSize) {
            if (listener != null) {
                ValueHolder v = new ValueHolder();
                v.setPayload(moveSize);
                listener.onStateChange(v);
            }

            dateTask = null;
            status = 1;
            cancelled = false;

            ApplicationManager.getInstance().removeListener(30, this, 650);
            remountSdCard();
        }

        /**
         * Codes 16 and 34 cancel the running move and return 2. Every other code returns 3 and
         * changes nothing.
         */
        @Override
        public int onEvent(int code, Object event) {
            switch (code) {
                case 16:
                case 34:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("DATA_WIPE", 1, "SD CARD WARNING...");
                    }
                    cancelMove();
                    return 2;
                default:
                    break;
            }
            return 3;
        }
    }

    /**
     * Handles the selected kinds in order on a background thread: images, videos, music,
     * downloads, misc. Index i of selectedTypes selects kind i, so the array needs at least five
     * entries. Direction 0 moves from the internal roots to the first external root, and direction
     * 1 does the reverse. After each kind, the task marks doneFlags and publishes that kind's
     * index together with the shared MoveStatus.
     */
    private class MoveTask extends AsyncTask<Void, Integer, Void> implements
            EventListener {

        /**
         * This MoveStatus hides the manager's int status, so inside the task the outer field is
         * written as MoveDataManager.this.status.
         */
        private MoveStatus status = new MoveStatus();
        private boolean[] selectedTypes;
        private int direction;
        private LicenseCallback listener;
        /**
         * Same length as selectedTypes. Entry i becomes true once kind i has finished, whether it
         * succeeded or failed, and publishCurrentProgress reads it.
         */
        private boolean[] doneFlags;

        protected MoveTask(boolean[] selectedTypes, int direction,
                           LicenseCallback listener) {
            this.selectedTypes = selectedTypes;
            this.direction = direction;
            this.listener = listener;

            doneFlags = new boolean[this.selectedTypes.length];
            for (int i = 0; i < selectedTypes.length; i++) {
                doneFlags[i] = false;
            }
        }

        protected void setListener(LicenseCallback listener) {
            this.listener = listener;
        }

        protected void clearListener() {
            this.listener = null;
        }

        public boolean[] getSelectedTypes() {
            return selectedTypes;
        }

        /**
         * Walks the selected kinds in order and republishes each finished one. It stops at the
         * first selected kind not yet done, because kinds finish in order. For example, with
         * images and music selected and only images done, it publishes 0 and then returns at
         * music.
         */
        public void publishCurrentProgress() {
            if (selectedTypes[0]) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "updateCurrentProgress images :" + doneFlags[0]);
                }
                if (!doneFlags[0])
                    return;
                publishProgress(0);
            }

            if (selectedTypes[1]) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "updateCurrentProgress video :" + doneFlags[1]);
                }
                if (!doneFlags[1])
                    return;
                publishProgress(1);
            }

            if (selectedTypes[2]) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "updateCurrentProgress music :" + doneFlags[2]);
                }
                if (!doneFlags[2])
                    return;
                publishProgress(2);
            }

            if (selectedTypes[3]) {
                if (!doneFlags[3])
                    return;
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "updateCurrentProgress download :");
                }
                publishProgress(3);
            }

            if (selectedTypes[4]) {
                if (doneFlags[4]) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "updateCurrentProgress misc :");
                    }
                    publishProgress(4);
                }
            }
        }

        /**
         * Runs on the calling thread before doInBackground. It sets the outer status from
         * direction, clears the cancel flag, and registers this task so onEvent can cancel it.
         */
        @Override
        protected void onPreExecute() {
            if (direction == 1) {
                MoveDataManager.this.status = 2;
            } else if (direction == 0) {
                MoveDataManager.this.status = 3;
            }
            cancelled = false;

            ApplicationManager.getInstance().addListener(30, this, 650);
        }

        protected Void doInBackground(Void... params) {
            // For each kind, the source side is measured first, then moved, and the kind is marked
            // 1 only when the moved total equals that measure. For example, 500 MB measured and
            // 480 MB moved gives -1. If the kind throws, it is set to -1 and adds no bytes, but it
            // is still marked done and published.
            if (selectedTypes[0]) {
                try {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Images");
                    }
                    long preSize, currentSize;
                    // Direction 0 measures internal images and moves them from internal to
                    // external; direction 1 measures and moves in the opposite direction. Any
                    // other direction gives 0 for both, which counts as 1.
                    if (direction == 0) {
                        preSize = getInternalImagesSize();
                        currentSize = moveAllImagesToSd();
                    } else if (direction == 1) {
                        preSize = getExternalImagesSize();
                        currentSize = moveImagesToSd();
                    } else {
                        preSize = 0;
                        currentSize = 0;
                    }
                    if (preSize == currentSize)
                        status.setImagesStatus(1);
                    else
                        status.setImagesStatus(-1);

                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Images : size : " + currentSize + " prev size : " + preSize + " : status : " + status.getImagesStatus());
                    }
                    status.setSize(currentSize + status.getSize());

                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Moving Images failed", e);
                    }
                    status.setImagesStatus(-1);
                }
                doneFlags[0] = true;
                publishProgress(0);
            }

            // Videos follow the same measure, move and compare steps as images.
            if (selectedTypes[1]) {
                try {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Videos");
                    }
                    long preSize, currentSize;
                    if (direction == 0) {
                        preSize = getInternalVideosSize();
                        currentSize = moveAllVideosToSd();
                    } else if (direction == 1) {
                        preSize = getExternalVideosSize();
                        currentSize = moveVideosToSd();
                    } else {
                        preSize = 0;
                        currentSize = 0;
                    }
                    if (preSize == currentSize)
                        status.setVideoStatus(1);
                    else
                        status.setVideoStatus(-1);
                    status.setSize(status.getSize() + currentSize);
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving videos : size : " + currentSize + " prev size : " + preSize + " : status : " + status.getVideoStatus());
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Moving Videos failed", e);
                    }
                    status.setVideoStatus(-1);
                }
                doneFlags[1] = true;
                publishProgress(1);
            }

            // Music follows the same steps, with audio rows.
            if (selectedTypes[2]) {
                try {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Music");
                    }
                    long preSize, currentSize;
                    if (direction == 0) {
                        preSize = getInternalMusicSize();
                        currentSize = moveAllMusicToSd();
                    } else if (direction == 1) {
                        preSize = getExternalMusicSize();
                        currentSize = moveMusicToSd();
                    } else {
                        preSize = 0;
                        currentSize = 0;
                    }
                    if (preSize == currentSize)
                        status.setMusicStatus(1);
                    else
                        status.setMusicStatus(-1);
                    status.setSize(status.getSize() + currentSize);
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Music : size : " + currentSize + " prev size : " + preSize + " : status : " + status.getMusicStatus());
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Moving Music failed", e);
                    }
                    status.setMusicStatus(-1);
                }
                doneFlags[2] = true;
                publishProgress(2);
            }

            // Downloads are measured by walking the source Downloads folders on disk, not by a
            // MediaStore sum, and are then moved folder by folder.
            if (selectedTypes[3]) {
                try {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Downloads");
                    }
                    long preSize, currentSize;
                    if (direction == 0) {
                        preSize = getInternalDownloadsSize();
                        currentSize = moveDownloadsOut();
                    } else if (direction == 1) {
                        preSize = getExternalDownloadsSize();
                        currentSize = moveDownloadsIn();
                    } else {
                        preSize = 0;
                        currentSize = 0;
                    }
                    if (preSize == currentSize)
                        status.setDownloadStatus(1);
                    else
                        status.setDownloadStatus(-1);
                    status.setSize(status.getSize() + currentSize);
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Downloads : size : " + currentSize + " prev size : " + preSize + " : status : " + status.getDownloadStatus());
                    }
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Moving Downloads failed", e);
                    }
                    status.setDownloadStatus(-1);
                }
                doneFlags[3] = true;
                publishProgress(3);
            }

            // Downloads run before misc. Any misc file moved with the downloads has already been
            // dropped from miscFilePaths and subtracted from miscSize. If no list exists yet, or
            // the list came from the other side, the source side is scanned here. Direction 0
            // scans internal storage and direction 1 scans external storage.
            if (selectedTypes[4]) {
                // A list that exists, is non-empty and matches the direction is reused. An empty
                // list also causes a rescan, for example after moveMiscFiles cleared it on an
                // earlier run.
                if ((miscFilePaths == null) || miscFilePaths.size() == 0
                        || miscPathsInternal != (direction == 0)) {
                    if (direction == 0) {
                        getInternalMiscSize();
                    } else if (direction == 1) {
                        getExternalMiscSize();
                    }
                }
                try {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moving Miscellaneous");
                    }
                    long currentSize;
                    if (direction == 0) {
                        currentSize = moveAllMiscToSd();
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "Moving Miscellaneous :" + miscSize + " ::::::::::::: " + currentSize);
                        }
                    } else if (direction == 1) {
                        currentSize = moveMiscToSd();
                    } else {
                        currentSize = 0;
                    }
                    // miscSize is the scan total minus any listed files already moved with the
                    // downloads, so the status is 1 when the remaining listed files move in full.
                    if (miscSize == currentSize)
                        status.setMiscStatus(1);
                    else
                        status.setMiscStatus(-1);
                    status.setSize(currentSize + status.getSize());
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Moving Miscellaneous failed", e);
                    }
                    status.setMiscStatus(-1);
                }
                doneFlags[4] = true;
                publishProgress(4);
            }
            return null;
        }

        /**
         * Runs on the main thread for each publishProgress call and hands the values to
         * reportProgress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            onMoveFinished(result);
        }

        /**
         * Sends the finished kind's index as the code and the shared MoveStatus as the payload
         * through onStateReset. The same MoveStatus object is passed each time, so the listener
         * holds a reference that later kinds keep updating.
         */
        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (listener != null) {
                ValueHolder v = new ValueHolder();
                v.setCode(values[0]);
                v.setPayload(status);
                listener.onStateReset(v);
            }
        }

        /**
         * Returns the manager to idle and clears moveTask before notifying, so a listener that
         * calls moveDataFiles from onStateChange finds status at 1. It then removes the event
         * registration and re-broadcasts the mount.
         */
        protected void onMoveFinished(Void result) {
            MoveDataManager.this.status = 1;
            moveTask = null;
            if (listener != null) {
                ValueHolder v = new ValueHolder();
                v.setPayload(status);
                listener.onStateChange(v);
            }
            ApplicationManager.getInstance().removeListener(30, this, 650);
            remountSdCard();
        }

        /**
         * Direction 1 images: the external list is the source and the first internal root is the
         * destination.
         */
        public long moveImagesToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());

            return moveByType(extPathList, inPathList, 0);
        }

        /**
         * Direction 0 images: the internal list is the source and the first external root is the
         * destination.
         */
        public long moveAllImagesToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            return moveByType(inPathList, extPathList, 0);
        }

        /**
         * Direction 1 videos, with source and destination ordered as in moveImagesToSd.
         */
        public long moveVideosToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());

            return moveByType(extPathList, inPathList, 1);
        }

        /**
         * Direction 0 videos, with source and destination ordered as in moveAllImagesToSd.
         */
        public long moveAllVideosToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());

            return moveByType(inPathList, extPathList, 1);
        }

        /**
         * Creates the destination parent folder if needed, moves the file, and removes the source
         * folder if the move left it empty. On Lollipop and later it asks the media scanner to
         * scan both the new and the old path. It returns true when moveTo returns without
         * throwing, whatever boolean moveTo gives. On an exception it tries to delete the
         * destination and returns false.
         */
        private boolean moveFileToSd(SecureFileDeleter dstFile, SecureFileDeleter srcFile) {

            boolean isMoved = false;
            // dstFile must have a parent; its path is wrapped so the folder can be tested and
            // created.
            SecureFileDeleter dstParentDir = new SecureFileDeleter(dstFile.getParentFile().getPath());

            if (!dstParentDir.exists()) {
                try {
                    dstParentDir.makeDirs(ApplicationManager.getAppContext());
                } catch (IOException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 5, "Error : ", e);
                    }
                } catch (CodedException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 5, "Error : ", e);
                    }
                }
            }

            // Checked after the attempt to create the folder, so a failed creation reaches the log
            // branch and returns false.
            if (dstParentDir.isDirectory()) {
                try {
                    String srcFilePath = srcFile.getPath();
                    SecureFileDeleter srcParentDir = srcFile.getParentFile();
                    boolean isDeleted = srcFile.moveTo(ApplicationManager.getAppContext(),
                            dstFile.getPath());
                    boolean isParentDeleted = deleteIfEmpty(srcParentDir);
                    if (DeviceInfo.isLollipopOrLater()) {
                        MediaScannerConnection.scanFile(ApplicationManager.getAppContext(),
                                new String[]{dstFile.getPath()}, null, null);
                        MediaScannerConnection.scanFile(ApplicationManager.getAppContext(),
                                new String[]{srcFilePath}, null, null);
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Moved : " + srcFilePath + " deleted : " + isDeleted + " : " + isParentDeleted);
                    }
                    isMoved = true;
                } catch (IOException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Error moving file", e);
                    }
                    // Removes anything left at the destination after a failed move. Errors from
                    // the delete are ignored.
                    if (dstFile != null) {
                        boolean isDeleted = false;
                        try {
                            isDeleted = dstFile.deleteFile(ApplicationManager.getAppContext());
                        } catch (CodedException e1) {
                        } catch (IOException e1) {
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                        }
                    }
                } catch (CodedException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "Error moving file", e);
                    }
                    if (dstFile != null) {
                        boolean isDeleted = false;
                        try {
                            isDeleted = dstFile.deleteFile(ApplicationManager.getAppContext());
                        } catch (CodedException e1) {
                        } catch (IOException e1) {
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                        }
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "Error moving file : directory does not exist ");
                }
            }

            return isMoved;
        }

        /**
         * Moves MediaStore rows of one type from the first list's roots to the first root of the
         * second list. Despite the parameter names, the first list is the source and the second is
         * the destination. Each row keeps its path below the source root it lies under. With
         * source root /x and destination root /y, the row /x/DCIM/a.jpg goes to /y/DCIM/a.jpg.
         * Returns the MediaStore SIZE total of the rows it counts as moved.
         */
        private long moveByType(List<String> inPathList, List<String> extPathList, int type) {

            long size = 0;
            // An empty destination list moves nothing and returns 0 without querying.
            if (extPathList.size() == 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "moveData : no paths so return 0 : type :" + type);
                }
                return size;
            }

            Uri contenUri;
            String target;
            // Type 0 selects images, 1 video and 2 audio, each with its DATA column and content
            // URI. Any other type returns 0.
            if (type == 0) {
                target = android.provider.MediaStore.Images.ImageColumns.DATA;
                contenUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (type == 2) {
                target = android.provider.MediaStore.Audio.AudioColumns.DATA;
                contenUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (type == 1) {
                target = android.provider.MediaStore.Video.VideoColumns.DATA;
                contenUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "movedata : invalid type :" + type);
                }
                return size;
            }


            String extPath = extPathList.get(0);

            // Column 0 is the file path and column 1 is the SIZE added to the total.
            String[] projection = {
                    target,
                    android.provider.MediaStore.MediaColumns.SIZE
            };

            String selection;
            if (inPathList.size() == 1) {
                selection = target + " like ?";
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(target + " like ?");
                for (int i = 1; i < inPathList.size(); i++) {
                    builder.append(" or " + target + " like ?");
                }
                selection = builder.toString();
            }

            // inPath, the first source root, is what rootOf falls back to for a row that lies
            // under none of the roots.
            String inPath = inPathList.get(0);
            String[] selectionArgs = new String[inPathList.size()];
            for (int i = 0; i < inPathList.size(); i++) {
                selectionArgs[i] = inPathList.get(i) + "%";
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "moveData : " + selectionArgs[0]);
            }

            Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                    contenUri, projection, selection, selectionArgs, null);

            if (cursor != null) {
                // A cancel raised before the query skips every row, but the cursor is still closed
                // below.
                if (!cancelled) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "Cursor Size : " + cursor.getCount());
                    }
                    while (cursor.moveToNext()) {
                        if (cancelled) {
                            break;
                        }
                        String picPath = cursor.getString(0);
                        SecureFileDeleter picFile = new SecureFileDeleter(picPath);
                        if (picFile.exists()) {
                            // The row's own source root is stripped. String.replace removes every
                            // occurrence of it, not only the leading one.
                            String sdPath = picPath.replace(rootOf(picPath, inPathList, inPath), "");
                            SecureFileDeleter sdcardFile = new SecureFileDeleter(extPath + sdPath);
                            // If the name is already taken, the code tries name(1).ext and then
                            // name(2).ext. If both exist, the file stays where it is and adds
                            // nothing. For example, when /y/DCIM/a.jpg is taken the file goes to
                            // /y/DCIM/a(1).jpg.
                            if (!sdcardFile.exists()) {
                                if (moveFileToSd(sdcardFile, picFile)) {
                                    size += cursor.getLong(1);
                                }
                            } else {
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage(TAG, 1, sdcardFile.getPath() + " File is already exist");
                                }

                                String newName = sdcardFile.getPath();
                                int extIndex = newName.lastIndexOf(".");
                                String extentionStr = newName.substring(extIndex);
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage(TAG, 1, "extentionStr :" + extentionStr);
                                }
                                String fileName = newName.substring(0, extIndex);

                                String newFileName = fileName + "(1)" + extentionStr;
                                if (LogHelper.enabled) {
                                    LogHelper.logMessage(TAG, 1, "new file name :" + newFileName);
                                }
                                sdcardFile = new SecureFileDeleter(newFileName);
                                if (!sdcardFile.exists()) {
                                    if (moveFileToSd(sdcardFile, picFile)) {
                                        size += cursor.getLong(1);
                                    }
                                } else {
                                    newFileName = fileName + "(2)" + extentionStr;
                                    if (LogHelper.enabled) {
                                        LogHelper.logMessage(TAG, 1, "new file name 2 :" + newFileName);
                                    }
                                    sdcardFile = new SecureFileDeleter(newFileName);
                                    if (!sdcardFile.exists()) {
                                        if (moveFileToSd(sdcardFile, picFile)) {
                                            size += cursor.getLong(1);
                                        }
                                    } else {
                                        if (LogHelper.enabled) {
                                            LogHelper.logMessage(TAG, 1, "File skipped to move");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1, "File does not exist : " + picFile.getPath() + " size : " + cursor.getLong(1));
                            }
                            // A row whose file is already gone still adds its SIZE. The measure
                            // taken before the move sums the same rows, so without this line the
                            // two totals would not match.
                            size += cursor.getLong(1);
                        }
                    }
                }
                cursor.close();
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1,
                        "Total size moved : " + ByteSizes.formatBytesShort(size));
            }

            return size;
        }

        /**
         * Direction 0 music: internal roots to the first external root.
         */
        public long moveAllMusicToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            return moveByType(inPathList, extPathList, 2);
        }

        /**
         * Direction 1 music: external roots to the first internal root.
         */
        public long moveMusicToSd() {
            ArrayList<String> inPathList = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            ArrayList<String> extPathList = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());

            return moveByType(extPathList, inPathList, 2);
        }

        /**
         * Running byte total for the current downloads move. moveDownloadFiles resets it,
         * moveDirectory adds each moved file at any depth, and moveDirectory returns it.
         */
        long downloadTotal = 0;

        /**
         * Moves each source root's Downloads tree into destRoot's Downloads folder. Roots without
         * a Downloads directory are skipped. The last value returned by moveDirectory is the
         * shared running total, so it covers all roots processed.
         */
        private long moveDownloadFiles(List<String> paths, String destRoot) {

            downloadTotal = 0;
            long size = 0;
            // All source roots merge into one destination folder; for example, /x/Download and
            // /z/Download both go into /y/Download.
            String destDownloadRoot = destRoot + SecureFileDeleter.separator + Environment.DIRECTORY_DOWNLOADS;

            for (String path : paths) {

                SecureFileDeleter srcDownloadRoot = new SecureFileDeleter(path, Environment.DIRECTORY_DOWNLOADS);
                if (srcDownloadRoot == null || !srcDownloadRoot.exists()
                        || !srcDownloadRoot.isDirectory()) {
                    continue;
                }
                // moveDirectory returns the running total of this call
                size = moveDirectory(srcDownloadRoot.getPath(), destDownloadRoot);
            }
            return size;
        }

        /**
         * Direction 1 downloads: external roots are the sources and the first internal root is the
         * destination. If either list is empty it returns 0.
         */
        public long moveDownloadsIn() {
            List<String> paths;
            // External list
            paths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            // Internal list
            List<String> selectedPaths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            if (selectedPaths.size() == 0 || paths.size() == 0) {
                return 0;
            }
            return moveDownloadFiles(paths, selectedPaths.get(0));
        }

        /**
         * Direction 0 downloads: internal roots are the sources and the first external root is the
         * destination. If either list is empty it returns 0.
         */
        public long moveDownloadsOut() {
            List<String> paths;
            // Internal list
            paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            // External list
            List<String> selectedPaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            if (selectedPaths.size() == 0 || paths.size() == 0) {
                return 0;
            }
            return moveDownloadFiles(paths, selectedPaths.get(0));
        }

        /**
         * Moves each file still in miscFilePaths to the same relative place under destRoot and
         * sums the bytes moveFile reports. The list is cleared after the loop, even when a cancel
         * ended it early, so the next run rescans.
         */
        private long moveMiscFiles(List<String> paths, String destRoot) {
            long size = 0;
            if (miscFilePaths != null && miscFilePaths.size() > 0) {
                for (String filePathItem : miscFilePaths) {
                    if (cancelled)
                        break;
                    SecureFileDeleter srcPath = new SecureFileDeleter(filePathItem);
                    // Entries already moved with the downloads, or removed since the scan, are
                    // skipped.
                    if (srcPath == null || !srcPath.exists()) {
                        continue;
                    }

                    String destFileName = null;
                    for (String pathItem : paths) {
                        if (srcPath.getPath().startsWith(pathItem)) {
                            // replaceFirst treats pathItem as a regular expression. For example,
                            // /x/Docs/a.pdf with root /x and destRoot /y gives /y/Docs/a.pdf. When
                            // no root prefixes the path, destFileName stays null and moveFile
                            // returns 0.
                            destFileName = filePathItem.replaceFirst(pathItem, destRoot);
                            break;
                        }
                    }
                    size += moveFile(srcPath.getPath(), destFileName);
                }
                miscFilePaths.clear();
            } else if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "Moving misc files failed:" + miscFilePaths);
            }
            return size;
        }

        /**
         * Direction 1: files listed from the external roots go under the first internal root.
         */
        public long moveMiscToSd() {
            List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            List<String> extpaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            if (paths.size() == 0 || extpaths.size() == 0) {
                return 0;
            }
            return moveMiscFiles(extpaths, paths.get(0));
        }

        /**
         * Direction 0: files listed from the internal roots go under the first external root.
         */
        public long moveAllMiscToSd() {
            List<String> paths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
            List<String> extpaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            if (paths.size() == 0 || extpaths.size() == 0) {
                return 0;
            }
            return moveMiscFiles(paths, extpaths.get(0));
        }

        /**
         * Recursively moves every file under srcDirpath to the matching path under destDirPath,
         * and removes each source subfolder the move leaves empty. A listed misc file it moves is
         * dropped from miscFilePaths and its bytes are taken off miscSize, so the misc step
         * neither moves it again nor counts on it. It returns downloadTotal, the total since the
         * last reset, not only this call's share.
         */
        public long moveDirectory(String srcDirpath, String destDirPath) {

            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "MoveDirectory : " + srcDirpath + " : " + destDirPath);
            }

            // Checked on entry and before each entry, so a cancel stops the walk at the next file
            // or folder.
            if (cancelled) {
                return 0;
            }

            if (srcDirpath != null && !srcDirpath.isEmpty()) {
                SecureFileDeleter srcDirFile = new SecureFileDeleter(srcDirpath);
                if (srcDirFile != null && srcDirFile.exists() && srcDirFile.isDirectory()) {
                    final SecureFileDeleter[] files = srcDirFile.listFiles();
                    if (files != null) {
                        for (SecureFileDeleter file : files) {
                            if (cancelled) {
                                break;
                            }
                            if (file == null || !file.exists()) {
                                continue;
                            }

                            if (file.isDirectory()) {
                                //Process all the children recursively
                                String srcPath = file.getPath();
                                String dstPath = destDirPath + SecureFileDeleter.separator + file.getName();
                                // The return value of the recursive call is ignored because the
                                // child adds directly into downloadTotal.
                                moveDirectory(srcPath, dstPath);
                                // delete the moved directory if empty
                                deleteIfEmpty(file);
                            } else {
                                //Move the file
                                String srcPath = file.getPath();
                                String dstPath = destDirPath + SecureFileDeleter.separator + file.getName();
                                long size = moveFile(srcPath, dstPath);
                                downloadTotal = downloadTotal + size;
                                //check whether file we moved is misc file
                                //if so then remove path from list and subtract size
                                if (miscFilePaths != null && miscFilePaths.size() > 0 && miscFilePaths.contains(file.getPath())) {
                                    miscSize = miscSize - size;
                                    miscFilePaths.remove(file.getPath());
                                }
                            }

                        }
                    }
                }
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "Download total size FiNal : " + downloadTotal);
            }
            return downloadTotal;
        }

        /**
         * Moves one regular file to destfilePath, or to name(1).ext or name(2).ext when that name
         * exists, creating the parent folder first and removing the source folder if it is left
         * empty. It returns the destination file's length read after the attempt. It returns 0 for
         * null or empty paths, a missing or non-file source, or when all three names are taken.
         * For example, moving a.txt when a.txt and a(1).txt exist puts it at a(2).txt.
         */
        public long moveFile(String srcfilePath, String destfilePath) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "moveFile : " + srcfilePath + " : " + destfilePath);
            }

            if (srcfilePath == null || srcfilePath.isEmpty() || destfilePath == null
                    || destfilePath.isEmpty()) {
                // invalid filepaths
                return 0;
            }


            /* Check if source file exist and is a valid file*/
            SecureFileDeleter srcFile = new SecureFileDeleter(srcfilePath);
            if (srcFile == null || !srcFile.exists() || !srcFile.isFile()) {
                /*invalid source filepath*/
                return 0;
            }

            /* Check if destination file already exist*/
            SecureFileDeleter destFile = new SecureFileDeleter(destfilePath);
            if (!destFile.exists()) {
                SecureFileDeleter parentDir = destFile.getParentFile();
                try {
                    /* Check if the destination directory exists if not then create a directory*/
                    if ((parentDir != null) && !parentDir.exists()) {
                        // A makeDirs failure jumps to the catch before moveTo, so no move is
                        // attempted.
                        parentDir.makeDirs(ApplicationManager.getAppContext());
                    }
                    // Moving the file to the destination directory
                    SecureFileDeleter srcFileParent = srcFile.getParentFile();
                    srcFile.moveTo(ApplicationManager.getAppContext(), destFile.getPath());
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "movedFile : " + srcfilePath + " to " + destfilePath
                                + " : " + destFile.length());
                    }
                    //delete if empty folder
                    deleteIfEmpty(srcFileParent);

                } catch (IOException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", e);
                    }
                    // Deletes whatever is at the destination after a failed move. Errors from the
                    // delete are ignored.
                    if (destFile != null) {
                        boolean isDeleted = false;

                        try {
                            isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                        } catch (IOException e2) {
                        } catch (CodedException e2) {
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                        }
                    }
                } catch (CodedException ex) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", ex);
                    }

                    if (destFile != null) {
                        boolean isDeleted = false;

                        try {
                            isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                        } catch (IOException e) {
                        } catch (CodedException e) {
                        }
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                        }
                    }
                }
                return destFile.length();
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, destFile.getPath() + " File is already exist");
                }

                String newName = destFile.getPath();
                // A destination name with no dot gets an empty extension, so the suffix goes at
                // the end of the name.
                int extIndex = newName.lastIndexOf(".");
                if (extIndex < 0)
                    extIndex = newName.length();
                String extentionStr = newName.substring(extIndex);
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "extentionStr :" + extentionStr);
                }
                String fileName = newName.substring(0, extIndex);

                String newFileName = fileName + "(1)" + extentionStr;
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "new file name :" + newFileName);
                }
                // Second attempt with the (1) name, using the same steps as the first.
                destFile = new SecureFileDeleter(newFileName);
                if (!destFile.exists()) {
                    SecureFileDeleter parentDir = destFile.getParentFile();
                    try {
                        /*Check if the destination directory exists if not then create a directory*/

                        if ((parentDir != null) && !parentDir.exists()) {
                            parentDir.makeDirs(ApplicationManager.getAppContext());
                        }

                        SecureFileDeleter srcFileParent = srcFile.getParentFile();
                        srcFile.moveTo(ApplicationManager.getAppContext(), destFile.getPath());
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "movedFile : " + srcfilePath + " to " + destfilePath
                                    + " : " + destFile.length());
                        }
                        deleteIfEmpty(srcFileParent);

                    } catch (IOException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", e);
                        }
                        if (destFile != null) {
                            boolean isDeleted = false;

                            try {
                                isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                            } catch (IOException e2) {
                            } catch (CodedException e2) {
                            }
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                            }
                        }
                    } catch (CodedException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", e);
                        }

                        if (destFile != null) {
                            boolean isDeleted = false;

                            try {
                                isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                            } catch (IOException e2) {
                            } catch (CodedException e2) {
                            }
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                            }
                        }
                    }
                    return destFile.length();
                }

                // Last attempt with the (2) name. If that name also exists, the file stays in
                // place and 0 is returned.
                newFileName = fileName + "(2)" + extentionStr;
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "new file name 2 :" + newFileName);
                }
                destFile = new SecureFileDeleter(newFileName);
                if (!destFile.exists()) {
                    SecureFileDeleter parentDir = destFile.getParentFile();
                    try {
                        /*Check if the destination directory exists if not then create a directory*/
                        if ((parentDir != null) && !parentDir.exists()) {
                            parentDir.makeDirs(ApplicationManager.getAppContext());
                        }


                        SecureFileDeleter srcFileParent = srcFile.getParentFile();
                        srcFile.moveTo(ApplicationManager.getAppContext(), destFile.getPath());
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "movedFile : " + srcfilePath + " to " + destfilePath

                                    + " : " + destFile.length());
                        }

                        deleteIfEmpty(srcFileParent);

                    } catch (IOException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", e);
                        }
                        if (destFile != null) {
                            boolean isDeleted = false;

                            try {
                                isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                            } catch (IOException e2) {
                            } catch (CodedException e2) {
                            }
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                            }
                        }
                    } catch (CodedException e) {
                        if (LogHelper.enabled) {
                            LogHelper.logWithThrowable(TAG, 1, "moveFile : failed to move file", e);
                        }

                        if (destFile != null) {
                            boolean isDeleted = false;

                            try {
                                isDeleted = destFile.deleteFile(ApplicationManager.getAppContext());
                            } catch (IOException e2) {
                            } catch (CodedException e2) {
                            }
                            if (LogHelper.enabled) {
                                LogHelper.logMessage(TAG, 1, "Error moving file : " + isDeleted);
                            }
                        }
                    }
                    return destFile.length();
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage(TAG, 1, "File skipped to move");
                    }
                }
            }
            return 0;
        }

        /**
         * Same handling as the date task: codes 16 and 34 cancel and return 2, and every other
         * code returns 3.
         */
        @Override
        public int onEvent(int code, Object event) {
            switch (code) {
                case 16:
                case 34:
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("DATA_WIPE", 1, "SD CARD WARNING...");
                    }
                    cancelMove();
                    return 2;
                default:
                    break;
            }
            return 3;
        }
    }

    /** The root of the list that the path lies under, or the given one when it lies under none. */
    private static String rootOf(String path, List<String> roots, String otherwise) {
        String result = otherwise;
        // Every root is checked and the last match wins. The trailing slash keeps /a from matching
        // /ab/x. With roots [/a, /a/b] and path /a/b/c.jpg, the result is /a/b.
        for (String root : roots) {
            if (path.startsWith(root + "/")) {
                result = root;
            }
        }
        return result;
    }

    /**
     * Moves image rows under internal roots with DATE_MODIFIED at or before beforeDate to the same
     * relative path under the first external root. It returns the SIZE total of rows whose moveTo
     * returned true. Unlike moveByType, an existing destination is skipped without renaming,
     * source folders are not removed, and missing files add nothing. A null date, or an empty list
     * on either side, gives 0.
     */
    private long movePhotosBeforeDate(Date beforeDate) {
        long size = 0;
        if (beforeDate != null) {

            List<String> externalPaths = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
            List<String> internalPaths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());

            if (externalPaths.size() == 0 || internalPaths.size() == 0) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "movePhotosToSdCard : no paths so return 0");
                }
                return size;
            }

            String extPath = externalPaths.get(0);

            String[] projection = {
                    android.provider.MediaStore.Files.FileColumns.DATA,
                    android.provider.MediaStore.Files.FileColumns.SIZE
            };

            String selection = "";

            if (internalPaths.size() == 1) {
                selection = android.provider.MediaStore.Files.FileColumns.DATA + " like ?";
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(android.provider.MediaStore.Files.FileColumns.DATA + " like ?");
                for (int i = 1; i < internalPaths.size(); i++) {
                    builder.append(" or " + android.provider.MediaStore.Files.FileColumns.DATA + " like ?");
                }
                selection = builder.toString();
            }

            // pathToReplace starts as the first internal root and then holds the previous row's
            // root, which rootOf uses as its fallback.
            String pathToReplace = internalPaths.get(0);
            // Copied before the % suffixes are appended below, so rootOf compares against the bare
            // roots.
            List<String> roots = new ArrayList<String>(internalPaths);
            // DATE_MODIFIED is stored in seconds, so the millisecond time is divided by 1000. For
            // example, 1,700,000,000,500 ms becomes 1,700,000,000.
            long msDate = beforeDate.getTime() / 1000;
            // The parentheses make the date test apply to every root: "(_data like ? or _data like
            // ?) AND date_modified <= ?".
            selection = "(" + selection + ") AND " + android.provider.MediaStore.MediaColumns.DATE_MODIFIED + " <= ?";

            for (int i = 0; i < internalPaths.size(); i++) {
                internalPaths.set(i, internalPaths.get(i) + "%");
            }
            // The cutoff goes last so it fills the final placeholder after the per-root arguments.
            internalPaths.add("" + msDate);

            String[] selectionArgs = Arrays.copyOf(internalPaths.toArray(), internalPaths.size(), String[].class);

            // The projection names Files columns; on the images URI they select the same path and
            // size values as the image columns.
            Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null);

            if (cursor != null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage(TAG, 1, "Cursor Size : " + cursor.getCount());
                }
                // The cancel test follows moveToNext, so a cancel skips all remaining rows.
                while (cursor.moveToNext() && !cancelled) {
                    String picPath = cursor.getString(0);
                    SecureFileDeleter picFile = new SecureFileDeleter(picPath);
                    if (picFile.exists()) {

                        // The row's own internal root is stripped.
                        pathToReplace = rootOf(picPath, roots, pathToReplace);
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "pathToReplace : " + pathToReplace);
                        }
                        // String.replace removes every occurrence of the root in the path, not
                        // only the leading one.
                        String sdPath = picPath.replace(pathToReplace, "");
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "----->>" + sdPath);
                        }
                        SecureFileDeleter sdcardFile = new SecureFileDeleter(extPath + sdPath);
                        if (!sdcardFile.exists()) {

                            SecureFileDeleter parentDir = new SecureFileDeleter(sdcardFile.getParentFile().getPath());

                            // Errors creating the folder are ignored; the isDirectory test below
                            // then skips the row.
                            try {
                                if (!parentDir.exists()) {
                                    parentDir.makeDirs(ApplicationManager.getAppContext());
                                }
                            } catch (IOException e) {
                            } catch (CodedException e) {
                            }

                            if (parentDir.isDirectory()) {
                                try {
                                    String srcFilePath = picFile.getPath();
                                    boolean isDeleted = picFile.moveTo(ApplicationManager.getAppContext(),
                                            sdcardFile.getPath());
                                    // Only a true result from moveTo adds the row's size and
                                    // triggers the media scans.
                                    if (isDeleted) {
                                        size += cursor.getLong(1);

                                        if (LogHelper.enabled) {
                                            LogHelper.logMessage(TAG, 1, "Moved : " + srcFilePath);
                                        }

                                        if (DeviceInfo.isLollipopOrLater()) {
                                            MediaScannerConnection.scanFile(ApplicationManager.getAppContext(),
                                                    new String[]{sdcardFile.getPath()}, null, null);
                                            MediaScannerConnection.scanFile(ApplicationManager.getAppContext(),
                                                    new String[]{srcFilePath}, null, null);
                                        }

                                    }
                                } catch (IOException e) {
                                    if (LogHelper.enabled) {
                                        LogHelper.logWithThrowable(TAG, 1, "Error moving file", e);
                                    }
                                } catch (CodedException e) {
                                    if (LogHelper.enabled) {
                                        LogHelper.logWithThrowable(TAG, 1, "Error moving file", e);
                                    }
                                }
                            }
                        }
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage(TAG, 1, "File does not exist : " + picFile.getPath());
                        }
                    }
                }
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Sums SIZE over image rows under internal roots with DATE_MODIFIED at or before beforeDate,
     * using the same selection as movePhotosBeforeDate. beforeDate must not be null when internal
     * roots exist.
     */
    private long getImagesSizeBeforeDate(Date beforeDate) {
        long size = 0;
        List<String> internalPaths = StorageUtils.getStoragePathList(ApplicationManager.getAppContext());
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getImagesSizeTilLDate");
        }
        String[] projection = {
                android.provider.MediaStore.Images.ImageColumns.SIZE
        };
        String selection = "";
        String[] selectionArgs = null;

        if (internalPaths.size() == 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getImagesSizeTilLDate : no paths so return 0");
            }
            return size;
        } else {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "getImagesSizeTilLDate paths : " + internalPaths);
            }
        }

        if (internalPaths.size() == 1) {
            selection = android.provider.MediaStore.Images.ImageColumns.DATA + " like ?";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(android.provider.MediaStore.Images.ImageColumns.DATA + " like ?");
            for (int i = 1; i < internalPaths.size(); i++) {
                builder.append(" or " + android.provider.MediaStore.Images.ImageColumns.DATA + " like ?");
            }
            selection = builder.toString();
        }
        long msDate = beforeDate.getTime() / 1000;
        selection = "(" + selection + ") AND " + android.provider.MediaStore.MediaColumns.DATE_MODIFIED + " <= ?";

        for (int i = 0; i < internalPaths.size(); i++) {
            internalPaths.set(i, internalPaths.get(i) + "%");
        }
        internalPaths.add("" + msDate);
        selectionArgs = Arrays.copyOf(internalPaths.toArray(), internalPaths.size(), String[].class);

        Cursor cursor = ApplicationManager.getAppContext().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                size += cursor.getLong(0);
            }
            cursor.close();
        }
        return size;
    }

    /**
     * Now minus one calendar year in the default time zone, at the same time of day.
     */
    public Date getLastYearDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getLastYearDate : " + cal.getTime());
        }
        return cal.getTime();
    }

    /**
     * Now minus one calendar month. Calendar clamps the day when needed, so day 31 becomes day 30
     * when the earlier month has 30 days.
     */
    public Date getLastMonthDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getLastMonthDate : " + cal.getTime());
        }

        return cal.getTime();
    }

    /**
     * Now minus seven days. Adding to DAY_OF_MONTH rolls back across month and year boundaries.
     */
    public Date getLastWeekDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -7);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "getLastWeekDate : " + cal.getTime());
        }

        return cal.getTime();
    }

    /**
     * Stores the total in lastYearSize, where checkForPhotos reads it, and returns it.
     */
    public long updateLastYearSize() {
        lastYearSize = getImagesSizeBeforeDate(getLastYearDate());
        return lastYearSize;
    }

    public long updateLastMonthSize() {
        lastMonthSize = getImagesSizeBeforeDate(getLastMonthDate());
        return lastMonthSize;
    }

    public long updateLastWeekSize() {
        lastWeekSize = getImagesSizeBeforeDate(getLastWeekDate());
        return lastWeekSize;
    }

    /**
     * Shows the move-photos card when older images exist on internal roots and at least one of the
     * year, month or week totals fits in external free space. It then stores the time the card was
     * shown. It returns early when DeviceInfo.isKitKat() is true, when storage permissions are
     * missing, or when the card was shown within the last 86400000 ms.
     */
    private void checkForPhotos() {

        boolean canMove = false;
        boolean hasPhotosToMove = false;

        if (DeviceInfo.isKitKat()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "checkForPhotos not supported on kitkat and above");
            }
            return;
        }
        if (!MoveDataCards.hasStoragePermissions()) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "checking for photos : permission denied");
            }
            return;
        }

        long lastShowDate = EncryptedPrefs.getLong(ApplicationManager.getAppContext(),
                "Mobsec", "PREF_MOVE_PHOTOS_SHOWN_DATE", -1L);
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "checkForPhotos lat shown date : " + new Date(lastShowDate));
        }
        Date currentDate = new Date();
        // With no stored time, the default -1 makes diff very large, and the -1 test below treats
        // the card as never shown.
        long diff = currentDate.getTime() - lastShowDate;
        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "date diff" + diff);
        }

        // the card is shown at most once a day
        if (lastShowDate != -1 && diff < 86400000L) {
            if (LogHelper.enabled) {
                LogHelper.logMessage(TAG, 1, "checkForPhotos Card already shown");
            }
            return;
        }

        updateLastYearSize();
        updateLastMonthSize();
        updateLastWeekSize();
        long freeSpace = StorageUtils.getExternalFreeSpace(ApplicationManager.getAppContext());

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, lastYearSize + " : " + lastMonthSize + " : " + lastWeekSize);
        }

        // An older cutoff selects a subset of rows, so the year total is at most the month total,
        // which is at most the week total.
        if (lastYearSize > 0 || lastMonthSize > 0 || lastWeekSize > 0) {
            hasPhotosToMove = true;
        }

        // Moving is possible when any non-zero window fits in free space. For example, with a week
        // total of 3 GB, a month total of 1 GB and 2 GB free, the month total passes.
        if ((lastYearSize > 0 && lastYearSize < freeSpace) ||
                (lastMonthSize > 0 && lastMonthSize < freeSpace) ||
                (lastWeekSize > 0 && lastWeekSize < freeSpace)) {
            canMove = true;
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage(TAG, 1, "hasphotosTomove :" + hasPhotosToMove + " : canMovable : " + canMove);
        }

        // The time is stored only when the card is shown, so a check that fails runs again in full
        // on the next call.
        if (hasPhotosToMove && canMove) {
            MoveDataCards.showMoveDataCards(1);
            EncryptedPrefs.putLong(ApplicationManager.getAppContext(),
                    "Mobsec", "PREF_MOVE_PHOTOS_SHOWN_DATE", new Date().getTime());
        }
    }
}
