/*
 * Creates the single usage table, whose rows hold an app's name, package and uid, the date and
 * hour, the network type, received and transmitted byte counts, and latest and deleted flags. The
 * create statement does nothing if the table exists, and onUpgrade leaves existing tables
 * unchanged.
 */
package com.bratavio.sdk.networkmonitor;

import com.bratavio.lib.database.DatabaseWrapper;

class NetworkMonitorDbSchema implements DatabaseWrapper.DatabaseListener {
    @Override
    public void onCreate(DatabaseWrapper db) {
        db.execSQL("create table if not exists NetworkMonitorDB (appName text not null,  packageName text  not null,  uid integer,  year integer,  month integer,  dayOfMonth integer, networkType text not null,  dataUsageRx integer,  dataUsageTx integer,  isLatestEntry integer,  isDeletedEntry integer default 0,  hourOfDay integer default 0);");
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
    }
}
