/*
 * A reentrant lock built on this object's own monitor: lock() makes the caller the owner and
 * counts nested acquisitions, and unlock() frees ownership only when that count returns to zero,
 * waking one waiting thread.
 */
package com.bratavio.lib.background;

public class ReentrantThreadLock {

	/**
	 * Counts the threads that hold or wait for the lock; a nested lock by the owner leaves it
	 * unchanged.
	 */
	private int m_wLockCount;

	private Thread m_Owner;

	private int m_wHoldCount;

	private static final Thread NO_OWNER = new Thread();

	public ReentrantThreadLock() {
		m_wLockCount = 0;
		m_Owner = NO_OWNER;
	}




	public synchronized boolean isHeldByCurrentThread() {
		return isOwnedBy(Thread.currentThread());
	}

	public synchronized boolean isOwnedBy(final Thread thread) {
		return m_Owner.equals(thread);
	}

	public synchronized boolean lock() {
		if (!isHeldByCurrentThread()) {
			//this can block.
			if (m_wLockCount++ > 0) {
				try {
					wait();
				} catch (final InterruptedException e) {
					// The thread never became owner, so it is withdrawn from the count.
					--m_wLockCount;
					return false;
				}
			}

			m_Owner = Thread.currentThread();
			m_wHoldCount = 1;
		} else {
			++m_wHoldCount;
		}
		return true;
	}


	public final synchronized void unlock() {
		if (m_Owner.equals(Thread.currentThread()) && m_wLockCount > 0) {
			if (--m_wHoldCount > 0) {
				return;
			}
			--m_wLockCount;
			m_Owner = NO_OWNER;
			notify();
		}
	}
}
