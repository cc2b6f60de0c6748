/*
 * Callback that receives a computed cache size together with its task id.
 */
package com.bratavio.sdk.cleancache;

public interface CacheSizeListener {

	public void onCacheSizeCalculated(final long cacheSize, final int taskId);
}
