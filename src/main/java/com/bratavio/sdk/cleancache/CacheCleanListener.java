package com.bratavio.sdk.cleancache;

/**
 * Listener Interface to get Callback after cleaning the Cache
 */
public interface CacheCleanListener {

    /**
     * Invoked after Cache is Cleaned
     * @param taskId id for the task which invoked clean cache.
     */
    void onCacheCleanFinished(final int taskId);

}
