package com.bratavio.platform.licensehelper;

import com.bratavio.java.status.Section;

/**
 * No-op implementation of the {@link Section} interface.
 */
public class NoOpListener implements Section {
    /**
     * Both callbacks are empty, so entering or exiting a section has no effect.
     */
    @Override
    public void onExit() {
        // do nothing as this onExit listener is no-op
    }

    @Override
    public void onEnter() {
        // do nothing as this onEnter listener is no-op
    }
}
