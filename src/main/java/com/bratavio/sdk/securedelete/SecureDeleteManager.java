/*
 * Runs a one-shot deletion of device data categories on one background HandlerThread and reports
 * progress to registered listeners. start() moves the shared DeleteProgress from idle to in
 * progress and posts one message per enabled category. The worker runs each category's wiper in
 * posting order, stores the result in that progress object and counts down until the last task
 * triggers the completion callback. finish() and reset() end an operation from outside: finish
 * marks it complete and can fail unfinished categories, while reset discards the state, config and
 * worker.
 */
package com.bratavio.sdk.securedelete;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;


import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SecureDeleteManager {

    private static SecureDeleteManager instance;

    /**
     * A copy-on-write set, so each notification loop walks a snapshot and is not disturbed by
     * listeners added or removed meanwhile; adding the same listener twice keeps one entry.
     */
    private Set<ManagerListener> listeners;

    /**
     * Progress of the current operation, written by the worker thread and replaced wholesale by
     * reset().
     */
    private DeleteProgress state;

    private SecureDeleteConfig config;

    /**
     * Thread of the current operation; null before the first start() and after reset().
     */
    private DeleteWorker worker;

    private Context context;

    SecureDeleteManager(Context context) {
        // Keeps only the application context, because the singleton outlives any screen that
        // passes its own context.
        this.context = context.getApplicationContext();
        this.config = new SecureDeleteConfig.Builder().build();
        this.listeners = new CopyOnWriteArraySet<>();
        this.state = new DeleteProgress();
    }

    /** The one manager of the app, so that a running operation outlives its screen. */
    public static synchronized SecureDeleteManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecureDeleteManager(context);
        }
        return instance;
    }

    public SecureDeleteConfig getConfig() {
        return config;
    }

    public void setConfig(SecureDeleteConfig config) {
        // Not synchronized with start(), so a change racing a start may slip past this check.
        if (!isIdle()) {
            throw new IllegalStateException("Cannot change configuration after starting deletion");
        }
        this.config = config;
    }

    /**
     * Starts the worker thread and queues every delete task enabled in the configuration
     */
    public synchronized void start() {
        if (!isIdle()) {
            throw new IllegalStateException("Cannot start Deletion if status is not idle. Call reset to clear previous operation and try again");
        }
        // The thread must be started before setupHandler(), because HandlerThread.getLooper()
        // waits until the thread has prepared its looper, and the handler must exist before the
        // first sendTask().
        worker = new DeleteWorker();
        worker.start();
        worker.setupHandler();
        // Set before any task is queued, so canRun() already reports true when the first wiper
        // runs.
        state.status = DeleteProgress.IN_PROGRESS;
        // Tasks are queued and run in this fixed order; with only CONTACTS and SMS enabled, two
        // messages are posted, pendingCount becomes 2 and contacts finish before SMS starts.
        if (config.isEnabled(SecureDeleteConfig.CONTACTS)) {
            worker.sendTask(SecureDeleteConfig.CONTACTS);
        }

        if (config.isEnabled(SecureDeleteConfig.CALENDAR)) {
            worker.sendTask(SecureDeleteConfig.CALENDAR);
        }

        if (config.isEnabled(SecureDeleteConfig.SMS)) {
            worker.sendTask(SecureDeleteConfig.SMS);
        }

        if (config.isEnabled(SecureDeleteConfig.SECURE_DELETE)) {
            worker.sendTask(SecureDeleteConfig.SECURE_DELETE);
        }

        if (config.isEnabled(SecureDeleteConfig.SIM)) {
            worker.sendTask(SecureDeleteConfig.SIM);
        }

        if (config.isEnabled(SecureDeleteConfig.DATA_WIPE)) {
            worker.sendTask(SecureDeleteConfig.DATA_WIPE);
        }
    }

    private boolean isIdle() {
        return state.status == DeleteProgress.IDLE;
    }

    /**
     * Add listener which will be invoked when operation completes or progress
     * changes
     */
    public void addListener(ManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove listener
     */
    public void removeListener(ManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Return state of the delete operation
     */
    public DeleteProgress getState() {
        return state;
    }

    /**
     * Reset the Secure deletion operation, cancels any on going operation
     */
    public void reset() {
        // A fresh DeleteProgress and default config, as the constructor builds them; a task still
        // running keeps writing into the discarded progress object.
        state = new DeleteProgress();
        config = new SecureDeleteConfig.Builder().build();
        if (worker != null) {
            // quit() drops messages not yet delivered, so queued categories never start;
            // interrupt() reaches a wiper that is blocked in a wait.
            worker.quit();
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * Mark as the state operation complete
     *
     * @param success true to mark every unfinished task as failed and notify listeners
     */
    public void finish(boolean success) {
        // Read before any stage is overwritten below, because the loop sets every unfinished stage
        // to COMPLETE.
        boolean sdCardInProgress = state.sdCard.stage == DeleteProgress.IN_PROGRESS;
        state.status = DeleteProgress.COMPLETE;
        // From here the worker's AND updates can only keep success false.
        state.success = false;
        if (success) {

            // Each category whose stage is not 4 is closed as FAILED and reported on the caller's
            // thread, not the worker's.
            if (state.contacts.stage != 4) {
                state.contacts.status = DeleteConstant.FAILED;
                state.contacts.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.CONTACTS, state.contacts);
            }

            if (state.calendar.stage != 4) {
                state.calendar.status = DeleteConstant.FAILED;
                state.calendar.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.CALENDAR, state.calendar);
            }

            if (state.messages.stage != 4) {
                state.messages.status = DeleteConstant.FAILED;
                state.messages.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.SMS, state.messages);
            }

            if (state.sdCard.stage != 4) {
                state.sdCard.status = DeleteConstant.FAILED;
                state.sdCard.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.SECURE_DELETE, state.sdCard);
            }

            if (state.simData.stage != 4) {
                state.simData.status = DeleteConstant.FAILED;
                state.simData.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.SIM, state.simData);
            }

            if (state.personalData.stage != 4) {
                state.personalData.status = DeleteConstant.FAILED;
                state.personalData.stage = DeleteProgress.COMPLETE;
                notifyFinished(SecureDeleteConfig.DATA_WIPE, state.personalData);
            }
            // notify listeners that the whole operation is complete
            notifyComplete();
        }

        // When the card task was cut off mid-run, the shared DeleteQueue is reset so its leftover
        // entries do not carry into a later operation.
        if (config.isEnabled(SecureDeleteConfig.SECURE_DELETE) && sdCardInProgress) {
            DeleteQueue.getInstance().pendingCount();
            DeleteQueue.getInstance().reset(0);
        }

    }

    private void notifyStarted(int task, DeleteProgress.Status status) {
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                listener.onStarted(task, status);
            }
        }
    }

    private void notifyFinished(int task, DeleteProgress.Status status) {
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                listener.onFinished(task, status);
            }
        }
    }

    private void notifyComplete() {
        // Status changes only when the worker finishes the last task; after finish() the status is
        // already COMPLETE and stays so.
        if (state.status == DeleteProgress.IN_PROGRESS) {
            state.status = 4;
        }
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                listener.onComplete(state);
            }
        }
    }

    /**
     * Runs every task of one operation on its own looper and serves as the ProgressListener handed
     * to each wiper.
     */
    private class DeleteWorker extends HandlerThread implements ProgressListener {

        private android.os.Handler handler;

        // tasks still queued; listeners are notified once all of them have finished
        private int pendingCount = 0;

        DeleteWorker() {
            super("SecureDeleteWorker", 5);
        }

        void sendTask(int flag) {
            // Counted on the thread calling start() before the message is posted; with three
            // enabled tasks the count reaches 3 before any task can run.
            pendingCount++;
            handler.obtainMessage(flag).sendToTarget();
        }

        void setupHandler() {
            Looper mainLooper = this.getLooper();
            // Only logs whether the handler's looper is the main thread's; the handler is always
            // built on this worker's looper.
            boolean status = (mainLooper == Looper.getMainLooper());
            LogHelper.logMessage("Secure Delete", 1, "Main thread prepare" + status);
            handler = new android.os.Handler(mainLooper, new android.os.Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Waits until start() has queued and counted every task, so the count cannot
                    // reach zero while tasks are still being queued.
                    synchronized (SecureDeleteManager.this) {
                    }
                    runTask(msg.what);
                    return true;
                }
            });
            LogHelper.logMessage("Secure Delete", 1, "mWorkerHandler : " + handler);

        }

        @Override
        public boolean canRun() {
            // Lets a wiper see that finish() or reset() ended the operation; a new DeleteProgress
            // from reset() makes this false once its status is idle.
            return !(state.status == DeleteProgress.COMPLETE
                    || state.status == DeleteProgress.IDLE);
        }

        @Override
        public void dispatchStarted(int task, DeleteProgress.Status status) {
            notifyStarted(task, status);
        }

        private void onTaskDone(int task, DeleteProgress.Status status) {
            notifyFinished(task, status);
            // Decremented on the worker thread only, one task at a time; with three tasks the
            // third call brings it from 1 to 0 and fires the completion callback.
            pendingCount--;
            if (pendingCount == 0) {
                notifyComplete();
            }
        }

        @Override
        public boolean isFinished() {
            return state.status == DeleteProgress.COMPLETE;
        }

        /**
         * Runs the delete task identified by the given flag and records its result
         */
        private void runTask(int flags) {
            // Results are recorded in the progress object that was current when the task began.
            DeleteProgress state = SecureDeleteManager.this.state;
            switch (flags) {
                case SecureDeleteConfig.CONTACTS: {
                    Wiper task = new ContactsWiper(this);
                    state.contacts = task.wipe(context, config.getPasses());
                    // One FAILED category makes the overall success false for good; a status other
                    // than FAILED leaves it as it was.
                    state.success &= (state.contacts.status != DeleteConstant.FAILED);
                    onTaskDone(flags, state.contacts);
                    break;
                }

                case SecureDeleteConfig.CALENDAR: {
                    Wiper task = new CalendarWiper(this);
                    state.calendar = task.wipe(context, config.getPasses());
                    state.success &= (state.calendar.status != DeleteConstant.FAILED);
                    onTaskDone(flags, state.calendar);
                    break;
                }

                case SecureDeleteConfig.SMS: {
                    Wiper task = new SmsWiper(this);
                    state.messages = task.wipe(context, config.getPasses());
                    state.success = state.success & (state.messages.status != DeleteConstant.FAILED);
                    onTaskDone(flags, state.messages);
                    break;
                }

                case SecureDeleteConfig.SECURE_DELETE: {
                    Wiper task = new SecureDeleteTask(this);
                    state.sdCard = task.wipe(context, config.getPasses());
                    state.success = state.success & (state.sdCard.status != DeleteConstant.FAILED);
                    onTaskDone(flags, state.sdCard);
                    break;
                }

                case SecureDeleteConfig.SIM: {
                    Wiper task = new SimWiper(this);
                    state.simData = task.wipe(context, config.getPasses());
                    state.success &= (state.simData.status != DeleteConstant.FAILED);
                    // A reboot is flagged only when the SIM wipe reports SUCCESS; any other result
                    // clears the flag.
                    state.rebootRequired = (state.simData.status == DeleteConstant.SUCCESS);
                    onTaskDone(flags, state.simData);
                    break;
                }
                case SecureDeleteConfig.DATA_WIPE: {
                    Wiper task = new DataWipeTask(this);
                    state.personalData = task.wipe(context, config.getPasses());
                    state.success &= (state.personalData.status != DeleteConstant.FAILED);
                    onTaskDone(flags, state.personalData);
                    break;
                }
            }
        }
    }

}
