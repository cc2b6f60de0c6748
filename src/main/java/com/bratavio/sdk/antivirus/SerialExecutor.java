package com.bratavio.sdk.antivirus;

/**
 * This internal class is responsible for executing scan request one by one in serial order one after another.
 */
class SerialExecutor implements Runnable {
    private FileQueue queue;
    private boolean running;
    private Thread thread;

    /**
     * Creates the queue and starts the worker thread.
     */
    public synchronized void start(){
        if(!running) {
            // Each start builds a fresh queue, so requests left over from before a stop are not
            // carried over.
            this.queue =  new ScanResultQueue();
            running = true;
            thread = new Thread(this, "SerialExecutorThread");
            thread.start();
        }
    }

    /**
     * Stops and interrupts the worker thread.
     */
    public synchronized void stop(){
        if(running){
            // The worker checks running only at the top of its loop, so an item already in
            // progress finishes.
            running = false;
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Adding the request to the internal queue
     * @param runnable request to execute; ignored when null
     */
    public void execute(Runnable runnable) {
        synchronized (this) {
            // Before start the queue is null, so requests are dropped instead.
            if(!running) return;
        }
        if(null == runnable) return;
        queue.add(runnable);
    }

    /**
     * Run method to execute scan request
     */
    @Override
    public void run() {
        FileQueue current;
        while ((current = currentQueue()) != null) {
            Runnable runnable = (Runnable) current.remove();
            // A null result is skipped and the loop checks running again.
            if(null != runnable) {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    // A failing request must not end the worker; continue with the next one.
                }
            }
        }
    }

    private synchronized FileQueue currentQueue() {
        return (running && thread == Thread.currentThread()) ? queue : null;
    }
}
