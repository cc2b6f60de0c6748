/*
 * Implements Section with empty onEnter and onExit callbacks that do nothing.
 */
package com.bratavio.platform.licensehelper;

import com.bratavio.java.status.Section;

public class NoOpSection implements Section {
    @Override
    public void onExit() {

    }

    @Override
    public void onEnter() {

    }
}
