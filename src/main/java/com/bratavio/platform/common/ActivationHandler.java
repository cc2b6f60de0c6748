package com.bratavio.platform.common;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license.PremiumNotifier;

/**
 * Work done once an activation or renewal succeeded: the licence state is re-read and the
 * licence notifications and cards follow it.
 */
public final class ActivationHandler {

    private ActivationHandler() {
    }

    public static void onActivationSuccess() {
        StateUpdater.triggerUpdate();
        PremiumNotifier.getInstance().refresh(true);
    }
}
