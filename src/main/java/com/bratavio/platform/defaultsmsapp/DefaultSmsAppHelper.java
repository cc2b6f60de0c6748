package com.bratavio.platform.defaultsmsapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.Fragment;

import com.bratavio.platform.ApplicationManager;

/**
 * Takes the default SMS app role for this app (messages can only be deleted by the default SMS
 * app from KitKat on) and hands it back to the app that had it before.
 */
public class DefaultSmsAppHelper {

    /** The default SMS app before this app asked for the role. */
    public static String previousSmsPackage;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getCurrentSmsPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        return Telephony.Sms.getDefaultSmsPackage(ApplicationManager.getAppContext());
    }

    /** From KitKat on only the default SMS app may delete messages. */
    public boolean isDefaultSmsSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Below KitKat every app may write messages, so this app counts as the default one. */
    public boolean isDefaultSmsApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return ApplicationManager.getAppContext().getPackageName().equals(getCurrentSmsPackage());
    }

    /** Asks the user to make this app the default SMS app; the answer comes to the fragment. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void requestDefaultSmsApp(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, fragment.getActivity().getPackageName());
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Asks the user to give the role back to the previous default SMS app, if one is known. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void restoreDefaultSmsApp() {
        Context context = ApplicationManager.getAppContext();
        if (previousSmsPackage == null || previousSmsPackage.equals(context.getPackageName())) {
            return;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previousSmsPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
