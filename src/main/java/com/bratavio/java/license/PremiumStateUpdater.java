package com.bratavio.java.license;

public class PremiumStateUpdater implements Runnable {

    private static final PremiumStateUpdater INSTANCE = new PremiumStateUpdater();

    private static long flags;
    private long lastFlags;
    private Thread worker;
    private boolean running;

    /**
     * True only when every bit of flag is set; hasFlag(3) needs bits 1 and 2.
     */
    public static final boolean hasFlag(long flag) {
        return (flags & flag) == flag;
    }

    public static final void setFlag(long flag) {
        flags |= flag;
    }

    public static final void clearFlag(long flag) {
        // XOR with all ones is the complement, so only the given bits are cleared.
        flags &= (0xFFFFFFFFFFFFFFFFL ^ flag);
    }

    public static final void requestUpdate() {
        INSTANCE.startWorker();
    }

    /**
     * Synchronized so overlapping requests start at most one worker thread.
     */
    private synchronized void startWorker() {
        if (!running) {
            running = true;
            worker = new Thread(this, "PremiumStateUpdateThread");
            worker.start();
        }
    }

    @Override
    public void run() {
        try {
            // The one-second delay lets a burst of flag changes settle before the first
            // comparison.
            Thread.sleep(1000L);
        } catch (Exception ignore) {
            // Intentionally left blank
        }
        //
        // Keep checking for any changed flags until we have consumed all of them.
        // 
        do {
            synchronized (this) {
                if ((flags ^ lastFlags) != 0) {
                    //
                    // Flag set has changed, remember it and check again.
                    // 
                    lastFlags = flags;
                } else {
                    //
                    // No further changes have been made, We are done.
                    // 
                    worker = null;
                    // running is cleared under the same lock startWorker takes, so any later
                    // request starts a fresh thread.
                    running = false;
                    break;
                }
            }
        } while (true);
    }

}
