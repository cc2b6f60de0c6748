/*
 * Declares a single no-argument callback, onFinished, for signalling completion.
 */
package com.bratavio.sdk.broadcastmessage;

interface BroadcastMessageCallback {

    void onFinished();
}
