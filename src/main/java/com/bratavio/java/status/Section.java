/*
 * A pair of entry and exit hooks, taking no arguments and returning nothing.
 */
package com.bratavio.java.status;

public interface Section
{
    void onEnter();

    void onExit();
}
