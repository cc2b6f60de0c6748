package com.bratavio.java;

/**
 * StateUpdater holds the application state flags and broadcasts changes.
 * 
 * Use the static methods to set/clear/check flags:
 * 
 * setFlag() - Set a flag in the bitmask
 * clearFlag() - Clear a flag in the bitmask
 * isFlagSet() - Check a flag in the bitmask
 * triggerUpdate() - Trigger an update to the listeners
 *
 * The state update is done on a separate thread.
 *
 */
public class StateUpdater implements Runnable
{
    /** Static instance of the state updater */
    private static final StateUpdater instance = new StateUpdater();
    
    /** Application state flags bitfield */
    private static long stateFlags = 0;
    
    /** Update thread */
    private Thread updateThread;
    
    /** Update tracker. This variable will contain the previous state */
    private long lastFlags;

    /** Whether an update thread is running */
    private boolean updateRunning;
    
    /**
     * Returns whether the given state flag is set
     */
    public static final boolean isFlagSet(final long flag){
        return (stateFlags & flag) == flag;
    }
    
	/**
	 * Set a state flag
	 */
	public static final void setFlag(final long flag){
		stateFlags |= flag;
	}
	
	/**
	 * Clear a state flag
	 */
	public static final void clearFlag(final long flag){
		stateFlags &= ~(flag);
	
	}
 
	/**
	 * Triggers a state update
	 */
	public static final void triggerUpdate(){
	    instance.startUpdateThread();
	}
	
	private StateUpdater(){
	    
	}
    
    private synchronized void startUpdateThread(){
        if(!updateRunning){
            updateRunning = true;
            updateThread = new Thread(this, "ApplicationStateUpdateThread");
            updateThread.start();
        }
    }
	
    @Override
    public void run() {
        
        // short delay before the first check
        try{Thread.sleep(1000);}catch(Exception e){}

        while(true){
            long diff;
            
            synchronized(this){
                diff = stateFlags ^ lastFlags;
                if(diff == 0){
                    updateThread = null;
                    updateRunning = false;
                    return;
                }
                lastFlags = stateFlags;
            }
            
            
            com.bratavio.platform.ApplicationManager.getInstance().postEvent(
                    9, 
                    new Long(diff), 
                    27);
            
        }
    }
}
