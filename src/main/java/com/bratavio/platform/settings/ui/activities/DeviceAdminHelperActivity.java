/*
 * A screen with no layout of its own that asks the system to make the app a device administrator
 * when the launching intent's "action" extra is the add-device-admin action. It enables the admin
 * receiver, opens the system prompt under request code 50, and waits for the answer in
 * onActivityResult. If the user accepts, it turns on uninstall protection, dispatches two events
 * through ApplicationManager and closes. If the user declines, it just closes.
 */
package com.bratavio.platform.settings.ui.activities;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.ui.ActivityResult;

public class DeviceAdminHelperActivity extends Activity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestDeviceAdmin();
    }

    private void requestDeviceAdmin()
    {
        // The launching intent must carry an "action" extra, because equals is called on it
        // directly. Values other than the add-device-admin action start nothing.
        final String ACTION = getIntent().getStringExtra("action");
        if (ACTION.equals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN))
        {
            // The receiver is enabled before the prompt, so the component passed in the next lines
            // is already enabled when the system shows it.
            DeviceAdminManager.enableAdminReceiver();
            Intent addIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            // With NO_HISTORY, the system prompt does not stay on the back stack once the user
            // leaves it.
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            addIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminManager.getAdminComponent());
            // Request code 50 is the one matched in onActivityResult below.
            startActivityForResult(addIntent, 50);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch branches on the result first and the request second. Other result codes, and
        // request codes other than 50, fall through without finishing.
        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode)
                {
                    case 50:
                        // Uninstall protection is set only after the user has granted admin
                        // rights.
                        GeneralSettings.setUninstallProtectionEnabled(true);
                        ApplicationManager.getInstance().dispatchEvent(5, null,
                                64);

                        ActivityResult result = new ActivityResult(8);
                        ApplicationManager.getInstance().dispatchEvent(10, result,
                                56);
                        finish();
                        break;
                }
                break;

            case RESULT_CANCELED:
                switch (requestCode)
                {
                    case 50:
                        finish();
                        break;
                }
                break;
        }
    }
}
