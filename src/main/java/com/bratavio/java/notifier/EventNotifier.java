/*
 * Holds listeners in a Vector sorted by descending priority and delivers events to them
 * asynchronously. notifyEvent queues a task on the handler from BackgroundHandler.createLooper()
 * and returns 3 at once. That task's dispatchEvent then calls listeners in order until one returns
 * 1 or 5. A listener is stored at most once, matched by equals, whatever priority it is added
 * with.
 */
package com.bratavio.java.notifier;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.BackgroundHandler;

import java.util.Vector;

public class EventNotifier
{
  private Vector<ListenerEntry> listeners = new Vector<>();
  
  public void addListener(EventListener listener, int priority)
  {
    // A listener that is already present is not added again, even with a different priority.
    if (hasListener(listener, priority)) {
      return;
    }
    ListenerEntry newListener = new ListenerEntry(listener, priority);

    // keep the list ordered by descending priority
    int sz = this.listeners.size();
    for (int i = 0; i < sz; i++) {
      ListenerEntry currentListener = this.listeners.elementAt(i);
      // The strict > puts the new entry after existing ones of equal priority, e.g. [9, 3] plus a
      // new 3 gives [9, 3, 3new].
      if (priority > currentListener.getPriority()) {
        this.listeners.insertElementAt(newListener, i);
        return;
      }
    }
    this.listeners.addElement(newListener);
  }
  
  public void removeListener(EventListener listener, int priority)
  {
    int sz = this.listeners.size();
    for (int i = 0; i < sz; i++) {
      ListenerEntry entry = this.listeners.elementAt(i);
      // Removes only the first matching entry and does not compare priority; addListener's
      // duplicate check keeps each listener to one entry.
      if (entry.getListener().equals(listener)) {
        this.listeners.removeElementAt(i);
        return;
      }
    }
  }
  
  public int notifyEvent(final int event, final Object data)
  {
    BackgroundHandler.createLooper().post(
      new Runnable() {
        @Override
        public void run() {
          if (LogHelper.enabled) {
            LogHelper.logMessage("QH_NOTIFIER", 3, "Notifying event from background thread, event=" + event);
          }
          EventNotifier.this.dispatchEvent(event, data);
        }
      });
    // Returned before any listener runs, so it does not reflect their results.
    return 3;
  }
  
  private int dispatchEvent(int event, Object data) {
    int result = 0;
    try {
      // A snapshot, so listeners added or removed during dispatch do not change this round.
      ListenerEntry[] listenerArray = this.listeners.toArray(new ListenerEntry[0]);
      int total = listenerArray.length;
      // With no listeners the result is 0.
      if (total == 0) {
        return result;
      }
      for (int current = 0; current < total; current++)
        try {
          // The result is the value the last listener to run returned, and 1 or 5 ends dispatch
          // early. If a listener throws, the error is logged, the result keeps its previous value
          // and the next listener still runs.
          result = listenerArray[current].getListener().onEvent(event, data);
          if (result == 1)
            return 1;
          if (result == 5) {
            return 5;
          }
        } catch (Exception e) {
          if (LogHelper.enabled) {
            LogHelper.logWithStackTrace("QH_NOTIFIER", 5, "error in eventNotify(qhEvent, eventObject)", e, true);
          }
        }
    }
    catch (Exception e) {
      if (LogHelper.enabled) {
        LogHelper.logWithStackTrace("QH_NOTIFIER", 5, "error 2 in eventNotify(qhEvent, eventObject)", e, true);
      }
    }
    return result;
  }
  
  private boolean hasListener(EventListener listener, int priority) {
    boolean result = false;
    for (int i = 0; i < this.listeners.size(); i++) {
      if (listener.equals(this.listeners.elementAt(i).getListener())) {
        result = true;
        break;
      }
    }
    return result;
  }
  
  public int listenerCount() {
    return this.listeners.size();
  }
  
  private class ListenerEntry {
    private EventListener listener;
    private int priority;
    
    public ListenerEntry(EventListener listener, int priority) {
      this.listener = listener;
      this.priority = priority;
    }
    
    public EventListener getListener() {
      return this.listener;
    }
    
    public int getPriority() {
      return this.priority;
    }
  }
}
