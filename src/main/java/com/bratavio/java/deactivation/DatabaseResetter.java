/*
 * A SystemEventNotifier subclass whose single instance is created eagerly and shared through
 * getInstance; it adds no behaviour of its own.
 */
package com.bratavio.java.deactivation;

import com.bratavio.java.notifier.SystemEventNotifier;

public class DatabaseResetter extends SystemEventNotifier
{
    // statics
    private static final DatabaseResetter instance2 = new DatabaseResetter();

    public static final DatabaseResetter getInstance()
    {
        return instance2;
    }
}
