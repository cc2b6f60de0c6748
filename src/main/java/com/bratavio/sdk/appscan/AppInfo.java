/*
 * Holds the details a handler reports about one app. Two instances are equal when both name and
 * publisher match; package, version and source are ignored.
 */
package com.bratavio.sdk.appscan;

public class AppInfo
{
    public String packageName;
    public String appPublisher;
    public String appName;
    public String versionName;
    public int    source;

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("AppInfo{");
        sb.append("packageName='").append(packageName).append('\'');
        sb.append(", appPublisher='").append(appPublisher).append('\'');
        sb.append(", appName='").append(appName).append('\'');
        sb.append(", versionName='").append(versionName).append('\'');
        sb.append(", source=").append(source);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof AppInfo)
        {
            // An instance whose name or publisher is null never compares equal, whatever the
            // argument is.
            if (this.appName == null || this.appPublisher == null)
            {
                return false;
            }
            AppInfo that = (AppInfo) o;
            return this.appName.equals(that.appName) && this.appPublisher.equals(that.appPublisher);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, treating a null as 0, so equal
        // instances share a hash.
        int result = appName != null ? appName.hashCode() : 0;
        result = 31 * result + (appPublisher != null ? appPublisher.hashCode() : 0);
        return result;
    }
}
