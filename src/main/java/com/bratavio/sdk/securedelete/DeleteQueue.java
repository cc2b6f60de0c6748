/*
 * Keeps one shared queue of pending deletions, with plain files and directories held in two
 * separate lists. It also records every path ever enqueued, so a path is refused until
 * clearAttempted runs. Producers call enqueue. A consumer calls nextFile, which drains files first
 * and turns to directories only after finish has set finished. initialise and reset clear the
 * lists, and both release any thread blocked in pauseQueue through the shared PauseLock.
 * initialise also stops the current scanner and starts a new one from ScannerFactory.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;

import com.bratavio.lib.exception.SecureFileDeleter;

import java.util.LinkedList;
import java.util.NoSuchElementException;

class DeleteQueue {
    /**
     * Every non-directory passed to enqueue lands here, and nextFile takes from this list first.
     */
    private LinkedList<SecureFileDeleter> pendingFiles = new LinkedList<SecureFileDeleter>();
    /**
     * Holds directories; nextFile reaches them only after finish, or when activeList is null and
     * pendingFiles is empty.
     */
    private LinkedList<SecureFileDeleter> pendingSecureFiles = new LinkedList<SecureFileDeleter>();
    /**
     * Points at the list nextFile removes from: initialise sets it to pendingFiles, and reset sets
     * it to null so the next call picks a non-empty list.
     */
    private LinkedList<SecureFileDeleter> activeList;
    /**
     * Static monitor guarding singleton creation and the list changes in nextFile, enqueue and
     * reset.
     */
    private static final Object lock = new Object();
    private boolean finished;
    private static DeleteQueue instance = null;

    private int cursor = -1;

    private DeleteScanner scanner;
    private int addedCount = 0;

    private static int resetCode = 0;
    private static final String tag = "Secure Delete";
    /**
     * Neither initialise nor reset empties this list, so a path enqueued in an earlier pass of the
     * same wipe is refused later.
     */
    private LinkedList<String> attemptedPaths = new LinkedList<String>();

    interface DeleteScanner {
        public void start(Context context);

        public void stop();

        public void monitor();
    }

    private static class PauseLock {
        private static final PauseLock instance = new PauseLock();
        boolean paused = false;

        static PauseLock getInstance() {
            return instance;
        }

        /**
         * Blocks the caller until resume clears paused. An interrupt ends the wait early and is
         * only logged. A resume that comes before pause finds paused false and does nothing, so
         * the later pause waits for the next resume.
         */
        void pause() {
            try {
                synchronized (instance) {
                    paused = true;
                    while (paused) {
                        instance.wait();
                    }
                }
            } catch (InterruptedException e) {
                LogHelper.logWithThrowable(tag, 5, " ", e);
            }
        }

        void resume() {
            try {
                synchronized (instance) {
                    if (paused) {
                        paused = false;
                        // notify wakes only one waiting thread.
                        instance.notify();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private DeleteQueue() {
    }

    static DeleteQueue getInstance() {
        synchronized (lock) {
            if (instance == null) {
                LogHelper.logMessage(tag, 1, " DeleteQ is null so creating new object");
                instance = new DeleteQueue();
            }

            return instance;
        }
    }

    /**
     * Removes the head of activeList and returns null when nothing is available. Example after
     * initialise, with file a and directory d enqueued: the first call returns a. The next call
     * hits an empty list and, while not finished, returns null. After finish, a call returns d,
     * and then calls return null.
     */
    SecureFileDeleter nextFile() {
        synchronized (lock) {
            SecureFileDeleter file = null;
            try {
                if (activeList != null) {
                    file = activeList.removeFirst();
                    if (file != null) {
                        LogHelper.logMessage(tag, 1, "SecureDeleteQ  :next location : "
                                + file.getPath() + " : " + file.getSize());
                    }
                    return file;
                } else {
                    LogHelper.logMessage(tag, 1, "SecureDeleteQ  : null mcollection "
                            + pendingFiles.size() + " : " + pendingSecureFiles.size());
                    if (pendingFiles.size() > 0) {
                        activeList = pendingFiles;
                    } else if (pendingSecureFiles.size() > 0) {
                        activeList = pendingSecureFiles;
                    }

                    if (activeList != null) {
                        file = activeList.removeFirst();
                        return file;
                    }
                }
            } catch (NoSuchElementException nsee) {
                // Once finished, an empty list switches the queue to directories; if that list is
                // empty too, the inner catch returns null.
                if (finished) {
                    activeList = pendingSecureFiles;
                    file = null;

                    try {
                        if (activeList != null) {
                            file = activeList.removeFirst();
                            return file;
                        }
                    } catch (NoSuchElementException e) {
                        return file;
                    }
                }
            }

            return null;
        }
    }

    int pendingCount() {
        return pendingFiles.size() + pendingSecureFiles.size();
    }

    void pauseQueue() {
        PauseLock.getInstance().pause();
    }

    private void resumeQueue() {
        PauseLock.getInstance().resume();
    }

    /**
     * Returns true only when the path is new. A repeated path is logged and not queued, and
     * addedCount is not changed.
     */
    boolean enqueue(SecureFileDeleter file) {
        boolean added = false;

        synchronized (lock) {
            if (!attemptedPaths.contains(file.getPath())) {
                if (file.isDirectory()) {
                    pendingSecureFiles.add(file);
                } else {
                    pendingFiles.add(file);
                }

                addedCount++;
                // LinkedList.add always returns true, so added becomes true whenever this branch
                // runs.
                added = attemptedPaths.add(file.getPath());
                LogHelper.logMessage(tag, 1, file.getName()
                        + " added successfully to queue so returning:" + added);
            } else {
                LogHelper.logMessage(
                        tag,
                        1,
                        file.getName()
                                + " is already attempted to delete but was found again. "
                                + "so don't try to delete again so returning:false");
            }
        }

        return added;
    }

    /**
     * finished is written outside lock here; nextFile reads it under lock.
     */
    void finish() {
        finished = true;

        if (scanner != null) {
            scanner.stop();
        }

        LogHelper.logMessage(tag, 1, "Total delete files: " + addedCount);
    }

    void initialise(Context context) {
        LogHelper.logMessage(tag, 1, "SecureDeleteQue :initialise called...............");
        // Starting from pendingFiles makes nextFile serve files before directories.
        activeList = pendingFiles;
        finished = false;
        addedCount = 0;
        resetCode = 0;
        if (scanner != null) {
            scanner.stop();
        }
        scanner = null;
        pendingFiles.clear();
        pendingSecureFiles.clear();
        scanner = ScannerFactory.getInstance();
        scanner.start(context);
        // Frees a thread left waiting in pauseQueue from a previous pass.
        PauseLock.getInstance().resume();
    }

    /**
     * Stops the scanner outside lock, then clears the lists and stores code in the static
     * resetCode. Releasing the PauseLock afterwards lets a thread blocked in pauseQueue carry on.
     */
    void reset(int code) {
        LogHelper.logMessage(tag, 1, "Reset delete data.");
        if (scanner != null) {
            scanner.stop();
        }
        synchronized (lock) {
            finished = false;
            pendingFiles.clear();
            pendingSecureFiles.clear();
            activeList = null;
            cursor = -1;
            addedCount = 0;
            scanner = null;
            resetCode = code;
        }
        resumeQueue();
    }

    void clearAttempted() {
        LogHelper.logMessage(tag, 1, "Clearing the attempted list");
        attemptedPaths.clear();
    }

    boolean isFinished() {
        return finished;
    }

    int getCursor() {
        return cursor;
    }

    void setCursor(int i) {
        cursor = i;
    }
}
