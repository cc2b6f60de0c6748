package com.bratavio.java.status;

import com.bratavio.java.notifier.EventNotifier2;

public interface HolderProvider
{
    /**
     * Returns the notifier kept for the given index.
     */
    EventNotifier2 getHolder(int index);
}
