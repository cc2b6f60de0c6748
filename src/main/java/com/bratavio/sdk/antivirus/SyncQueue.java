package com.bratavio.sdk.antivirus;

/**
 * A queue type extending FileQueue.
 * 
 */
interface SyncQueue  extends FileQueue {

}
