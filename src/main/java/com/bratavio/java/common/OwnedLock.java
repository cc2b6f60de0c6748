package com.bratavio.java.common;

public class OwnedLock 
{
	 // to indicate that lock is currently free
    private static final Thread NO_OWNER = new Thread();

    private int holdCount = 0;
    private Thread owner;

    /**
     * Constructor initializes the lock as free.
     */
    public OwnedLock()
    {
    	owner = NO_OWNER;
    }
    
    /**
     * Check if the lock is currently not held by any thread
     *
     * @return true, if the lock is free.
     */
    public synchronized boolean isFree()
    {
        return owner.equals(NO_OWNER);
    }
    
    /**
     * Check if current thread is holding current lock
     *
     * @return true, if current thread is holding current lock.
     */
    public synchronized boolean isOwnedByCurrentThread()
    {
        return isOwnedBy(Thread.currentThread());
    }

    /**
     * @return true, if the current lock is owned by a thread t
     */
    public synchronized boolean isOwnedBy(Thread t)
    {
        return owner.equals(t);
    }

    /**
     * Acquire the lock, waiting up to 500 ms if it is already held.
     * Returns false if the wait is interrupted.
     *
     * @return true, if the lock was taken by the current thread.
     */
    public synchronized boolean acquire()
    {
        if (!isOwnedByCurrentThread())
        {
            long deadline = System.currentTimeMillis() + 500;
            while (!isFree())
            {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0)
                    return false;
                try
                {
                    this.wait(remaining);
                }
                catch (InterruptedException e)
                {
                    return false;
                }
            }

            owner = Thread.currentThread();
        }

        holdCount++;
        return true;
    }

    /**
     * Release the lock to facilitate other threads in
     * acquiring it.
     */
    public final synchronized void release()
    {
        if (owner.equals(Thread.currentThread()))
        {
            if (holdCount > 0)
            {
                holdCount--;

                if (holdCount == 0)
                {
                    owner = NO_OWNER;
                    notify();
                }
            }
        }
    }
}
