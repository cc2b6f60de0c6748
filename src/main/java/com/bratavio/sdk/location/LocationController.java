package com.bratavio.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.bratavio.lib.logging.LogHelper;

/**
 * Takes locations from the platform LocationManager: a single fix with a timeout, or a continuous
 * trace whose fixes are broadcast as com.bratavio.sdk.location.ACTION_LOCATION. When no provider
 * gives a fix, the serving cell is reported instead.
 */
class LocationController implements LocationListener {

    static final String ACTION_LOCATION = "com.bratavio.sdk.location.ACTION_LOCATION";
    static final int STATUS_NOT_FOUND = 1;
    static final int STATUS_CHANGED = 2;
    static final int STATUS_LAST_LOCATION = 4;
    private static final int LOW_BATTERY_PERCENT = 15;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean broadcastEnabled;
    private boolean continuous;
    private boolean sendLastLocation;
    private boolean tracing;
    private boolean singlePending;
    private String requestToken;
    private LocationEntry lastEntry;

    void setBroadcastEnabled(boolean enabled) {
        broadcastEnabled = enabled;
    }

    void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /** With true, the last known location is sent at once as the last continuous location. */
    void setSendLastLocation(boolean send) {
        sendLastLocation = send;
        if (send) {
            LocationEntry entry = lastEntry != null ? lastEntry : getLastKnownEntry();
            if (entry != null) {
                deliver(STATUS_LAST_LOCATION, entry);
            }
        }
    }

    void startContinuousTrace() {
        Context context = LocationSdk.getContext();
        tracing = requestUpdates(context, LocationSdk.getTimeDelta(context));
        if (!tracing) {
            LocationEntry cell = getCellEntry(context);
            deliver(cell != null ? STATUS_CHANGED : STATUS_NOT_FOUND, cell);
        }
    }

    boolean stopContinuousTrace() {
        boolean wasTracing = tracing;
        removeUpdates();
        tracing = false;
        return wasTracing;
    }

    /**
     * Asks for one fix; the result reaches the callbacks when it comes, or when the initial
     * timeout passes with the serving cell or "not found".
     */
    LocationEntry requestSingleLocation() {
        final Context context = LocationSdk.getContext();
        LocationEntry last = getLastKnownEntry();
        handler.removeCallbacksAndMessages(null); // an earlier request's timeout would end this one early
        singlePending = true;
        if (!requestUpdates(context, 0)) {
            finishSingle(last != null ? last : getCellEntry(context));
            return last;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (singlePending) {
                    removeUpdates();
                    LocationEntry entry = getLastKnownEntry();
                    finishSingle(entry != null ? entry : getCellEntry(context));
                }
            }
        }, LocationSdk.getInitialTimeout(context));
        return last;
    }

    /** Sends the last location to the listener once the battery is low, if that is enabled. */
    void monitorBatteryPercentage() {
        Context context = LocationSdk.getContext();
        if (context == null || !LocationSdk.isLowBatteryLocFlag(context)) {
            return;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int percent = LOW_BATTERY_PERCENT;
        if (battery != null) {
            int level = battery.getIntExtra("level", -1);
            int scale = battery.getIntExtra("scale", 100);
            if (level >= 0 && scale > 0) {
                percent = level * 100 / scale;
            }
        }
        if (percent > LOW_BATTERY_PERCENT) {
            return;
        }
        LocationEntry entry = lastEntry != null ? lastEntry : getLastKnownEntry();
        if (entry == null) {
            entry = getCellEntry(context);
        }
        if (entry != null) {
            LocationSdkHelper.sendLowBatteryLocation(STATUS_LAST_LOCATION, entry, requestToken);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationEntry entry = toEntry(location);
        lastEntry = entry;
        if (singlePending && !continuous) {
            removeUpdates();
            finishSingle(entry);
        } else {
            deliver(STATUS_CHANGED, entry);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void finishSingle(LocationEntry entry) {
        singlePending = false;
        deliver(entry != null ? STATUS_CHANGED : STATUS_NOT_FOUND, entry);
    }

    private void deliver(int status, LocationEntry entry) {
        Context context = LocationSdk.getContext();
        if (broadcastEnabled && context != null) {
            Intent intent = new Intent(ACTION_LOCATION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("LOCATION_STATUS", status);
            intent.putExtra("LOCATION_REQ_TOKEN", requestToken);
            intent.putExtra("LOCATION_IS_CONTINUOUS", continuous);
            intent.putExtra("LOCATION_ENTRY", entry);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (continuous) {
            LocationSdkHelper.sendLocationCallback(status, entry, true, requestToken);
        } else {
            LocationSdkHelper.sendSingleResult(status, entry);
        }
    }

    private boolean requestUpdates(Context context, long minTime) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean requested = false;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, minTime, 0, this, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("CAT_LOCATION", 5, "LocationController: " + provider + ": " + e);
            }
        }
        return requested;
    }

    private void removeUpdates() {
        Context context = LocationSdk.getContext();
        if (context == null) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    private LocationEntry getLastKnownEntry() {
        Context context = LocationSdk.getContext();
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager == null ? null : manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
            }
        }
        return best == null ? null : toEntry(best);
    }

    /** A coordinate entry carries the latitude in mcc and the longitude in mnc. */
    private static LocationEntry toEntry(Location location) {
        LocationEntry entry = new LocationEntry(String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), location.getTime());
        entry.setLatitude(location.getLatitude());
        entry.setLongitude(location.getLongitude());
        return entry;
    }

    private static LocationEntry getCellEntry(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephony == null ? null : telephony.getNetworkOperator();
            if (operator == null || operator.length() < 4) {
                return null;
            }
            String lac = "";
            String cid = "";
            if (telephony.getCellLocation() instanceof GsmCellLocation) {
                GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
                lac = String.valueOf(cell.getLac());
                cid = String.valueOf(cell.getCid());
            }
            return new LocationEntry(operator.substring(0, 3), operator.substring(3), lac, cid,
                    System.currentTimeMillis());
        } catch (SecurityException e) {
            return null;
        }
    }
}
