// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (no served
// Firebase version fits the support-library build): started with
// com.google.firebase.MESSAGING_EVENT it hands the intent's extras as a RemoteMessage to
// onMessageReceived on a worker thread. No Firebase server sends anything here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                    stopSelfResult(startId);
                }
            }, "FirebaseMessagingService").start();
        } else {
            stopSelfResult(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
