/*
 * Callback for notifier events; notifiers use the returned int to decide whether dispatch
 * continues.
 */
package com.bratavio.java.notifier;

public interface EventListener
{
  public abstract int onEvent(int event, Object eventObject);
}
