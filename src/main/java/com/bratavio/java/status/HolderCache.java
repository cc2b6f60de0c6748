package com.bratavio.java.status;

import android.util.SparseArray;

import com.bratavio.java.StatusCallback;
import com.bratavio.java.notifier.EventNotifier2;

public class HolderCache
implements StatusCallback, HolderProvider
{
  private SparseArray<EventNotifier2> holders = new SparseArray<>();

  @Override
  public synchronized EventNotifier2 getHolder(int key)
  {
    EventNotifier2 holder = this.holders.get(key);
    if (holder == null) {
      holder = new EventNotifier2();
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
