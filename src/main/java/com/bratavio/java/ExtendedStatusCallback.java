package com.bratavio.java;

public interface ExtendedStatusCallback extends StatusCallback {
    /**
     * Sets the mode the callback operates in.
     * 
     * @param mode
     *            A value specific to the running routine.
     */
    public void setMode(int mode);

    /**
     * Removes all previously set values.
     */
    public void reset();

    /**
     * Adds a level to the set levels.
     * 
     * @param level
     *            The level to be included.
     */
    public void setLevel(int level);

    /**
     * Checks whether the given flag is enabled.
     * 
     * @param flag
     *            The value for which the status is to be checked.
     */
    public boolean isEnabledAt(int flag);

    /**
     * Checks whether the given type can be applied.
     * 
     * @param what
     *            The type for which the check is to be performed.
     * */
    public boolean canApply(int what);

    /**
     * Sets the volume level.
     * 
     * @param volume
     *            to set.
     * */
    public void setVolume(int volume);

    /**
     * Sets the mute level.
     * 
     * @param mute
     *            to set.
     * */
    public void setMute(int mute);

    /**
     * Sets the speed level.
     * 
     * @param speed
     *            to set.
     * */
    public void setSpeed(int speed);
}
