package com.bratavio.sdk.blocker;

/**
 * Interface implemented by the application to be notified about blocked SMS.
 */
public interface SmsBlockListener
{
    /**
     * Called from a worker thread after the blocked SMS is stored, with the blocking reason code.
     */
    void notifyBlocked(String address, int reason);

    void onAddress(String address);

    void onAddressEvent(String address, int eventType);

    void onAddressRemoved(String address);

    void onEvent(int eventType, String document);
}
