/*
 * Shows a fullscreen splash image and runs app initialization on a background thread, then opens
 * ScrLauncher and finishes. InitTask.runChecks first initializes the app. It returns false without
 * further setup on an emulator (checked only when READ_PHONE_STATE is held) or a MIPS device.
 * Otherwise it starts the license service, records root status, enables the dummy receiver and
 * broadcasts to it, clears the first-load flag and returns null. onPostExecute launches the
 * launcher whatever that result is.
 */
package com.bratavio.platform.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.mobileantivirus.R;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.Main;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.receivers.DummyBroadcastReceiver;

/**
 * Splash screen that runs the initialization in the background and then opens ScrLauncher.
 *
 */
public class ScrInitialization extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (LogHelper.enabled) {
            LogHelper.logMessage("DASHBOARD_UI", Log.DEBUG,
                    "splash screen start");
        }

        //set layout
        ImageView view = new ImageView(this);
        // Any of the three editions gets the pro image; every other edition gets the standard one.
        if(EditionFlags.isFpEdition() || EditionFlags.isAdvancePaid() || EditionFlags.isGpe()) {
            //Pro splash screen for these editions
            view.setBackgroundResource(R.drawable.img_splashscreen_pro);
        } else {
            view.setBackgroundResource(R.drawable.img_splashscreen);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(view);

        // The splash stays up until onPostExecute starts the next screen.
        new InitTask().execute(false);
    }

    /**
     * A failed root check counts as rooted. The stored flag is rewritten only while it reads
     * false, so once true it stays true: not rooted on first run stores false, rooted later stores
     * true, unrooted again keeps true.
     */
    public void checkRootStatus() {
        boolean isDeviceRooted = true;
        try {
            isDeviceRooted = DeviceInfo.isDeviceRooted();
        } catch (Exception e) {
            // keep assuming the device is rooted
        }

        boolean isalreadyRootChecked = EncryptedPrefs.getBoolean(
                this,
                "Mobsec",
                "ROOT_STATUS", false);

        if (!isalreadyRootChecked) {
            EncryptedPrefs.putBoolean(
                    this,
                    "Mobsec",
                    "ROOT_STATUS", isDeviceRooted);
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("ACTIVATION", Log.DEBUG,
                            "Root status of phone is  " + isDeviceRooted);
        }
    }

    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        // Heavy initialization runs off the UI thread.
        @Override
        protected Boolean doInBackground(Boolean... params) {
            return runChecks(params);
        }

        @Override
        protected void onPostExecute(Boolean granted) {
            launchLauncher(granted);
        }

        // function to do the minimum initialization required for the activity to function
        protected Boolean runChecks(Boolean... args) {
            AppInitializer.initialize();

            // No branch sets true. The normal path returns null and only the two refusal branches
            // return false.
            Boolean granted = null;

            // Without READ_PHONE_STATE the emulator test is not run, so an emulator falls through
            // to the architecture check.
            if(PermissionUtil.hasPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                    && DeviceInfo.isRunningOnEmulator(ScrInitialization.this)) {
                granted = false;
            } else if(ScanUtil.isMipsArchitecture()){
                granted = false;
            } else {
                // Instruct service to start
                AppInitializer.startLicenseService();
                checkRootStatus();

                // Enable dummy receiver and send ACTION_DUMMY
                DummyBroadcastReceiver.enableReceiver();
                Intent intent = new Intent("com.bratavio.platform.ACTION_DUMMY");
                Main.appContext.sendBroadcast(intent);

                //Mark first load as done
                EncryptedPrefs.putBoolean(ScrInitialization.this, "Mobsec",
                        "PREF_IS_FIRST_LOAD", false);
            }
            return granted;
        }

        protected void launchLauncher(Boolean permissionsGranted) {
            super.onPostExecute(permissionsGranted);

            // An application context is not an Activity, so starting from it requires
            // FLAG_ACTIVITY_NEW_TASK. The launcher is opened for null and false results alike.
            Intent intent = new Intent(Main.appContext, ScrLauncher.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Main.appContext.startActivity(intent);

            // Now finish activity to avoid unnecessary accumulation
            // of activities on stack
            finish();
        }
    }
}
