/*
 * Plain settings holder read by FileLogger.init. A zero size or a blank name, tag or directory is
 * replaced there with defaults.
 */
package com.bratavio.lib.logging;

public class LogConfig {
    public boolean enabled;
    public boolean debugLog;
    public String appName;
    public String logDirectory;
    public long maxFileSize;
    public String tag;
    public boolean debugEnabled = true;
    public boolean verboseEnabled = true;
    public boolean infoEnabled = true;
    public boolean warnEnabled = true;
    public boolean errorEnabled = true;
}
