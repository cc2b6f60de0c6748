/*
 * Hooks broadcast messages into the app lifecycle. onExit registers for cloud messaging with this
 * object as the registration listener, initializes BroadcastMessageManager and subscribes to event
 * 65; onEnter drops that subscription. Incoming tokens reach onTokenReceived, which hands their
 * payload to BroadcastMessageController. onEvent cancels all broadcast messages on event 28.
 * onSize re-initializes the manager, copies old data when upgrading from early versions, and then
 * cancels pending messages.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.backend.controller.BroadcastMessageController;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageManager;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;
import com.bratavio.sdk.cloudmessage.FcmRegistrationListener;

import java.util.Map;

/**
 * The broadcast message service
 *
 * Main class responsible for initializing broadcast message feature at the
 * appropriate phases of the application lifecycle.
 */
public class BroadcastMessageService implements AppStateListener, Section,
        EventListener, SizeListener, FcmRegistrationListener {

    @Override
    public void onExit() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: start");
        }

        // This service is passed as the FcmRegistrationListener, so registration status and token
        // callbacks come back to onRegistrationStatus and onTokenReceived.
        FcmRegistrationFacade.register(ApplicationManager.getAppContext(), this);
        BroadcastMessageManager.initialize(ApplicationManager.getAppContext());
        // Subscribes with id 65 and argument 0; onEnter removes the listener with exactly these
        // values.
        ApplicationManager.getInstance().addListener(
                65, this, 0);

    }

    @Override
    public void onEnter() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: stop");
        }
        ApplicationManager.getInstance()
                .removeListener(
                        65, this, 0);
    }

    @Override
    public void onPause() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: onFirstRun");
        }

    }

    @Override
    public void onResume() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: onInitialize");
        }

    }

    @Override
    public void onDestroy() {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: onDeinitialize");
        }
    }

    @Override
    public int onEvent(int eventId, Object data) {

        switch (eventId) {

            case 28:
                // cancelAll runs on a new thread that is never joined, so onEvent returns at once
                // without waiting for it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BroadcastMessageManager.cancelAll(ApplicationManager
                                .getAppContext());
                    }
                })
                        .start();
                break;

            default:
                break;
        }
        // Every event id returns 2, whether it was handled or not, including 65 and unknown ids.
        return 2;
    }

    @Override
    public void onSize(int oldVersionCode, int newVersionCode) {
        if (LogHelper.enabled) {

            LogHelper
                    .logMessage("BROADCAST_MESSAGE", 3,
                            "BroadcastMessageDbHelper :onAppUpgrade ");
        }
        // Initialization comes first; migrate and cancelAll below both run synchronously on the
        // calling thread.
        BroadcastMessageManager.initialize(ApplicationManager.getAppContext());

        // Only upgrades from version 13 or lower copy data from the database wrapper. An upgrade
        // from 13 to 14 migrates; one from 14 to 15 does not.
        if (oldVersionCode <= 13) {
            // copying data from old DB
            if (LogHelper.enabled) {

                LogHelper
                        .logMessage("BROADCAST_MESSAGE", 1,
                                "BroadcastMessageDbHelper :onAppUpgrade:Copying old data from master database ");
            }
            // A failed migration is logged with its exception, and the upgrade carries on to
            // cancelAll, leaving the old data uncopied.
            try {
                BroadcastMessageManager.migrate(
                        ApplicationManager.getAppContext(), ApplicationManager
                                .getInstance().getDatabaseWrapper());
            } catch (Exception e) {
                if (LogHelper.enabled) {

                    LogHelper
                            .logWithThrowable(
                                    "BROADCAST_MESSAGE",
                                    5,
                                    "BroadcastMessageDbHelper :onAppUpgrade :Error copying old data from master database",
                                    e);
                }
            }
        }

        // Runs after every upgrade, whether migration was skipped, succeeded or failed.
        BroadcastMessageManager.cancelAll(ApplicationManager.getAppContext());
    }

    @Override
    public void onRegistrationStatus(String status, int code, String message) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: on reg completed " + status);
        }

    }

    @Override
    public void onTokenReceived(Map<String, String> tokens) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("BROADCAST_MESSAGE", 1,
                    "BroadcastMessageService: on token received" + tokens);
        }

        // Only the "payload" entry of the token map is forwarded. If the map has no such key, get
        // yields null and that null is passed on.
        BroadcastMessageController.handleMessage(tokens
                .get("payload"));
    }
}
