package com.bratavio.platform.licensehelper;

import com.bratavio.java.status.Section;

/**
 * Default implementation of the {@link Section} interface that does nothing.
 */
public class DefaultListener implements Section{
    /**
     * Behaves exactly like NoOpListener, since both methods return without doing anything.
     */
    @Override
    public void onEnter() {
        // do nothing : default implementation
    }
    @Override
    public void onExit() {
        // do nothing : default implementation
    }
}
