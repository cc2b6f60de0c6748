/*
 * Shared helpers for the safe box UI. Two comparators order AppInfo lists, one by name and one by
 * install time. openHelperDialog starts the transparent helper activity and names the dialog
 * fragment and package it should use. goHome sends the user to the launcher.
 */
package com.bratavio.platform.safebox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.safebox.ui.activities.ScrSafeBoxHelperActivity;
import com.bratavio.platform.safebox.ui.dialogs.AppActionDialog;

import java.util.Comparator;

public class SafeBoxNavigation {


    /**
     * A raw Comparator that casts both arguments to AppInfo, so any other element type throws
     * ClassCastException; names are compared ignoring case.
     */
    public static final Comparator nameComparator = new Comparator() {

        @Override
        public int compare(Object object1, Object object2) {
            AppInfo appinfo1 = (AppInfo) object1;
            AppInfo appinfo2 = (AppInfo) object2;
            return compareByName(appinfo1, appinfo2);
        }

        public int compareByName(final AppInfo app1, final AppInfo app2) {
            return app1.getAppName().compareToIgnoreCase(app2.getAppName());
        }
    };

    /**
     * Sorts newest first: with install times 200 and 100, compare returns -1 and the 200 app sorts
     * ahead; equal times give 0.
     */
    public static final Comparator installTimeComparator = new Comparator() {
        @Override
        public int compare(Object app1, Object app2) {
            AppInfo appInfo1 = (AppInfo) app1;
            AppInfo appInfo2 = (AppInfo) app2;
            return compareByInstallTime(appInfo1, appInfo2);
        }

        public int compareByInstallTime(final AppInfo app1,final AppInfo app2) {
            int result = 0;
            long app1Time = app1.getInstallTime();
            long app2Time = app2.getInstallTime();

            if (app1Time != app2Time) {
                /*
                 * sort apps in descending order of install time, latest first.
                 */
                if (app1Time > app2Time) {
                    result = -1;
                } else if (app1Time < app2Time) {
                    result = 1;
                }
            }

            return result;
        }
    };

    public static void openHelperDialog(Context context, String packageName) {
        Intent intent = new Intent(context, ScrSafeBoxHelperActivity.class);
        // The dialog fragment's class name and a bundle holding PACKAGE_NAME travel as extras, so
        // one host activity can show this dialog for any package.
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME",
                AppActionDialog.class.getName());
        Bundle extras = new Bundle();
        extras.putString("PACKAGE_NAME", packageName);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
        // NEW_TASK lets this start from a context that is not an Activity; the other flags show
        // the dialog without a transition and keep it out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces all flags and leaves only NEW_TASK, which a context that is not an
        // Activity needs in order to start one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
