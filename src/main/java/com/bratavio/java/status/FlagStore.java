/*
 * Indexed access to enabled, locked and section flags, one at a time or as whole arrays.
 */
package com.bratavio.java.status;

public interface FlagStore
{
    boolean isEnabled(int index);

    boolean[] getEnabledFlags();

    Section getSection(int index);

    boolean[] getSectionFlags();

    boolean isLocked(int index);

    boolean[] getLockedFlags();
}
