// Stand-in for Google Play services' com.google.android.gms.gcm.Task (not served by any reachable
// registry): the common settings of a OneoffTask or PeriodicTask.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final boolean persisted;
    private final boolean requiresCharging;
    private final int requiredNetwork;
    private final Bundle extras;

    Task(Builder builder) {
        if (builder.serviceName == null) {
            throw new IllegalArgumentException("Must provide an endpoint for this task by calling setService(ComponentName).");
        }
        if (builder.tag == null) {
            throw new IllegalArgumentException("Must provide a tag for this task");
        }
        serviceName = builder.serviceName;
        tag = builder.tag;
        persisted = builder.persisted;
        requiresCharging = builder.requiresCharging;
        requiredNetwork = builder.requiredNetwork;
        extras = builder.extras;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public Bundle getExtras() {
        return extras;
    }

    public abstract static class Builder {
        String serviceName;
        String tag;
        boolean persisted;
        boolean requiresCharging;
        int requiredNetwork = NETWORK_STATE_ANY;
        Bundle extras;

        public abstract Builder setService(Class<? extends GcmTaskService> service);

        public abstract Builder setTag(String tag);

        public abstract Builder setPersisted(boolean persisted);

        public abstract Builder setRequiresCharging(boolean requiresCharging);

        public abstract Builder setRequiredNetwork(int requiredNetwork);

        public abstract Builder setExtras(Bundle extras);

        public abstract Task build();
    }
}
