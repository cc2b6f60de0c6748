/*
 * Supplies a SystemEventNotifier for an int index.
 */
package com.bratavio.java.status;

import com.bratavio.java.notifier.SystemEventNotifier;

public interface HolderProvider
{
    SystemEventNotifier getHolder(int index);
}
