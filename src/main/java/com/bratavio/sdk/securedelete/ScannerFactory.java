package com.bratavio.sdk.securedelete;

import android.content.Context;

import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.logging.LogHelper;

/**
 * Gives the one scanner that empties DeleteQueue: a thread that takes each queued file (the
 * directories last) and deletes it securely. When the queue is finished and empty it resets the
 * queue, which lets the waiting delete task go on with its next pass.
 */
final class ScannerFactory {

    private static final String tag = "Secure Delete";

    private static final QueueScanner instance = new QueueScanner();

    private ScannerFactory() {
    }

    static DeleteQueue.DeleteScanner getInstance() {
        return instance;
    }

    private static final class QueueScanner implements DeleteQueue.DeleteScanner {

        private final Object signal = new Object();
        private Context context;
        private Thread worker;

        @Override
        public synchronized void start(Context context) {
            this.context = context.getApplicationContext();
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        drain();
                    }
                }, "SecureDeleteScanner");
                worker.start();
            }
        }

        /** No more files come in this pass: wake the worker so that it finishes the queue. */
        @Override
        public void stop() {
            synchronized (signal) {
                signal.notifyAll();
            }
        }

        /**
         * Called every 30 s while the delete task runs: restarts a worker that died with files
         * left, and releases the task when the pass ended without the worker doing it.
         */
        @Override
        public synchronized void monitor() {
            if (worker != null && worker.isAlive()) {
                return;
            }
            DeleteQueue queue = DeleteQueue.getInstance();
            if (queue.pendingCount() > 0) {
                LogHelper.logMessage(tag, 1, "Scanner stopped with files left, restarting");
                if (context != null) {
                    start(context);
                }
            } else {
                queue.reset(0);
            }
        }

        private void drain() {
            DeleteQueue queue = DeleteQueue.getInstance();
            while (true) {
                SecureFileDeleter file = queue.nextFile();
                if (file != null) {
                    try {
                        file.secureDelete(context);
                    } catch (Exception e) {
                        LogHelper.logWithThrowable(tag, 5, "Could not delete " + file.getPath(), e);
                    }
                } else if (queue.isFinished()) {
                    LogHelper.logMessage(tag, 1, "Delete queue done");
                    queue.reset(0);
                    return;
                } else {
                    synchronized (signal) {
                        try {
                            signal.wait(200L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
