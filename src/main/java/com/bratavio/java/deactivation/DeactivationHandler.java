/*
 * Abstract StatusCallback whose subclasses must also supply a ResetPolicy and a DatabaseWrapper
 * for the database state.
 */
package com.bratavio.java.deactivation;

import com.bratavio.java.StatusCallback;

public abstract class DeactivationHandler implements StatusCallback
{
    public abstract ResetPolicy getResetPolicy();

    public abstract com.bratavio.lib.database.DatabaseWrapper getDatabaseState();
}
