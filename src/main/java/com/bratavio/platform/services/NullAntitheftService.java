/*
 * Fills the same lifecycle and event roles with almost no behaviour: onEvent returns 0 for every
 * channel. The only action is in onExit, which opens the permission wizard on devices before
 * Lollipop when the app's own accessibility service is off.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.platform.systemevent.controller.SystemEventController;
import com.bratavio.platform.antitheft.util.PermissionUtil;

public class NullAntitheftService implements AppStateListener, 
        Section, 
        EventListener {

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onEvent(int trigger, Object data) {
        return 0;
    }

    
    @Override
    public void onExit() {
        if(!DeviceInfo.isLollipopOrLater()
                && !SystemEventController.isOwnAccessibilityServiceEnabled()){
            PermissionUtil.openPermissionWizard();
        }

    }

    @Override
    public void onEnter() {

    }
}
