/*
 * Lazily creates and caches one SystemEventNotifier per int key; its StatusCallback methods do
 * nothing.
 */
package com.bratavio.java.status;

import android.util.SparseArray;

import com.bratavio.java.StatusCallback;
import com.bratavio.java.notifier.SystemEventNotifier;

public class HolderCache
implements StatusCallback, HolderProvider
{
  private SparseArray<SystemEventNotifier> holders = new SparseArray<>();

  @Override
  public synchronized SystemEventNotifier getHolder(int key)
  {
    // Synchronized so that two callers asking for the same new key get the same notifier.
    // SparseArray.append also accepts keys below the largest key already stored.
    SystemEventNotifier holder = this.holders.get(key);
    if (holder == null) {
      holder = new SystemEventNotifier();
      this.holders.append(key, holder);
    }
    return holder;
  }
  
  @Override
  public void onProgress(int progress, int total) {}
  
  @Override
  public void onStart() {}
  
  @Override
  public void onStop() {}
}
