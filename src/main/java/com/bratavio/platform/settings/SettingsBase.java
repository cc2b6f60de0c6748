/*
 * Declares a settings type that adds no members of its own to StatusCallback.
 */
package com.bratavio.platform.settings;

import com.bratavio.java.StatusCallback;

public interface SettingsBase extends StatusCallback
{}
