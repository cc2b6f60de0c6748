/*
 * Runs a wipe over every readable, writable storage root by feeding the shared DeleteQueue in
 * passes. Each pass initialises the queue and measures free space to report a percentage.
 * deletePath then walks each root, enqueueing at most 10 new files plus any directories it
 * finishes. Finally the pass finishes the queue and blocks in pauseQueue until the queue is
 * resumed. Passes repeat while a pass enqueued a file and no root walk failed. A daemon timer
 * calls the scanner's monitor every 30 seconds until the wipe ends. Progress and the outcome go to
 * the listener and the returned Status.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.sdk.securedelete.DeleteProgress.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class SecureDeleteTask implements Wiper {
    private Status result;
    private ProgressListener listener;
    private DeleteQueue queue;

    /**
     * Counts new files enqueued in the current pass; reaching 10 ends the walk, which is why wipe
     * loops.
     */
    private int fileCount;

    private Timer monitorTimer = null;

    SecureDeleteTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Status wipe(Context context, int type) {
        long totalTimeStart = System.currentTimeMillis();
        result = new Status(2, 0);

        listener.dispatchStarted(8, result);

        try {
            boolean isAllDeleted = true;
            queue = DeleteQueue.getInstance();
            boolean isFirst = true;
            double totalSpace = 0.0;
            double totalBytesOccupied = 0.0;
            startMonitor();

            boolean shouldContinue = true;

            // A pass whose files are all repeats of earlier paths leaves fileCount at 0 and ends
            // the loop.
            while (shouldContinue) {
                queue.initialise(context);
                queue.setCursor(type);
                fileCount = 0;

                List<String> pathlist = findMediaPaths(context);
                LogHelper.logMessage(tag, 1, "paths :  " + pathlist);

                Iterator<String> iterator = pathlist.iterator();

                double currentBytesFree = 0.0;

                while (iterator.hasNext()) {
                    String path = iterator.next();
                    SecureFileDeleter externalMedia = new SecureFileDeleter(path);

                    currentBytesFree += (double) externalMedia.getStorageDir().getFreeSpace();

                    // total capacity is only measured on the first pass
                    if (isFirst) {
                        totalSpace += externalMedia.getStorageDir().getTotalSpace();
                    }
                }

                double currentBytesOccupied = totalSpace - currentBytesFree;

                if (isFirst) {
                    totalBytesOccupied = currentBytesOccupied;
                }

                isFirst = false;

                LogHelper.logMessage(tag, 1, "Total space : " + totalSpace + "    Current free : "
                        + currentBytesFree);
                LogHelper.logMessage(tag, 1, "totalBytesOccupied : " + totalBytesOccupied + "    currentBytesOccupied : "
                        + currentBytesOccupied);

                // Example: 100 GB total with 40 GB free at the start gives 60 GB occupied and 100
                // percent. If a later pass sees 70 GB free, 30 GB is occupied and the percent is
                // 50.
                result.percent = (float) (currentBytesOccupied / totalBytesOccupied) * 100.0F;
                listener.dispatchStarted(8, result);

                // No usable roots throws, and the catch turns this into status 2 and stage 4.
                if (pathlist.size() == 0) {
                    throw new RuntimeException();
                }

                for (String location : pathlist) {
                    LogHelper.logMessage(tag, 1, "MEDIA : " + location);
                    boolean isCompleted = deletePath(location, type);

                    if (!isCompleted) {
                        result.status = 2;
                        result.stage = 4;
                        isAllDeleted = false;
                    }
                }

                queue.finish();
                // Blocks this thread until initialise or reset on the queue resumes the PauseLock.
                queue.pauseQueue();
                LogHelper.logMessage(tag, 1, "----->>>> : " + fileCount + " : " + (result.status == 1));
                shouldContinue = (fileCount > 0) && isAllDeleted;
            }

            // If stage is 3 at this point, status is always 2; otherwise stage becomes 4 and
            // status depends on isAllDeleted.
            if (result.stage != 3) {
                result.stage = 4;

                if (isAllDeleted) {
                    result.status = 1;
                } else {
                    result.status = 2;
                }
            } else {
                result.status = 2;
            }

        } catch (Exception e) {
            result.status = 2;
            result.stage = 4;
            LogHelper.logWithThrowable(tag, 5, "EXCEPTION  : ", e);
        } finally {
            LogHelper.logMessage(tag, 1, "calling for Clearing the attempted list");
            stopMonitor();
            // Clearing the attempted paths here lets a later wipe enqueue the same paths again.
            DeleteQueue.getInstance().clearAttempted();
            LogHelper.logMessage(tag, 1, "Total Time to Delete : " + (System.currentTimeMillis() - totalTimeStart));
        }

        return result;
    }

    /**
     * Walks a path depth-first. Files are queued when isDeletable holds, and a directory is queued
     * after all its children, so it follows its contents in the queue. Returns false only when
     * listener.canRun fails. A missing path or the 10-file cap counts as success, and the
     * children's results are ignored.
     */
    private boolean deletePath(String location, int type) {
        boolean isFileDeleted = false;
        SecureFileDeleter media = new SecureFileDeleter(location);

        if (!listener.canRun()) {
            LogHelper.logMessage(tag, 1, "sd deletion : cancelled by user case 1");
            return isFileDeleted;
        }

        if (fileCount == 10) {
            return true;
        } else if (!media.exists()) {
            LogHelper.logMessage(tag, 1, "sd deletion : file already exist ...............");
            return true;
        } else {
            LogHelper.logMessage(tag, 1, "** File path : " + media.getPath());
        }

        if (media.isDirectory()) {
            // children is checked for null before the loop uses it.
            SecureFileDeleter[] children = media.listChildren();
            if (media.getName().equalsIgnoreCase(".android_secure")) {
                LogHelper.logMessage(tag, 1, "FOUND ANDROID_SECURE");
                // Status 4 marks that an .android_secure directory was seen; it is not set when
                // status is already 1.
                if (!(result.status == 1)) {
                    result.status = 4;
                }
            }

            for (int i = 0; ((children != null) && (i < children.length)); i++) {
                if (!listener.canRun()) {
                    return isFileDeleted;
                } else {
                    String path = children[i].getPath();
                    LogHelper.logMessage(tag, 1, "Complete Path:" + path);
                    deletePath(path, type);
                }

                // Hitting the cap mid-directory returns before that directory is enqueued, so it
                // can be picked up on a later pass.
                if (fileCount == 10) {
                    isFileDeleted = true;
                    return isFileDeleted;
                }
            }

            queue.enqueue(media);
            isFileDeleted = true;
        } else {
            if (!(media.getPath().contains(".android_secure"))) {
                // A file outside .android_secure turns a status of 4 back into 1.
                if (result.status == 4) {
                    result.status = 1;
                }
            }
            if (media.isDeletable()) {
                isFileDeleted = queue.enqueue(media);
                LogHelper.logMessage(tag, 1, "In case of file :" + "addedToQueue:" + isFileDeleted);
                if (isFileDeleted) {
                    // Only new paths count, so files already tried in earlier passes do not move
                    // the pass toward the cap.
                    fileCount++;
                }
            }
            LogHelper.logMessage(tag, 1, "For File:" + "File count:" + fileCount);
            isFileDeleted = true;
        }

        return isFileDeleted;
    }

    private void startMonitor() {
        // The daemon flag keeps the timer thread from holding the process open.
        monitorTimer = new Timer("Monitor", true);

        final TimerTask scanChecker = new TimerTask() { // is monitoring timer

            @Override
            public void run() {
                ScannerFactory.getInstance().monitor();
            }
        };

        // The first check runs 30 seconds after the start, then every 30 seconds.
        monitorTimer.scheduleAtFixedRate(scanChecker, 30000L, 30000L);
    }

    private void stopMonitor() {
        if (monitorTimer != null) {
            monitorTimer.cancel();
            // purge removes the cancelled task from the timer's queue.
            monitorTimer.purge();
        }
    }

    /**
     * Keeps only roots that exist and can be read and written. When DeviceInfo.isKitKat()
     * is false, the external storage list is checked the same way and added.
     */
    private List<String> findMediaPaths(Context context) {
        List<String> medialist = new ArrayList<String>();
        List<String> dirs = StorageUtils.getStoragePathList(context);

        for (String path : dirs) {
            File file = new File(path);
            if (file.exists()) {
                if (file.canRead()) {
                    if (file.canWrite()) {
                        medialist.add(path);
                    }
                }
            }
        }

        // A root found in both lists is added twice; enqueue then refuses its repeated paths.
        if (!DeviceInfo.isKitKat()) {
            List<String> dirs2 = StorageUtils.getExternalStoragePathList(context);
            for (String path : dirs2) {
                File file = new File(path);

                if (file.exists()) {
                    if (file.canRead()) {
                        if (file.canWrite()) {
                            medialist.add(path);
                        }
                    }

                }
            }
        }

        return medialist;
    }

    private static final String tag = "Secure Delete";
}
