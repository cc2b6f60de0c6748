/*
 * Shows a single-button dialog with the app's name and icon over an activity that draws nothing
 * itself. The activity closes once the user presses OK or the dialog is dismissed. The dialog is
 * built in onCreate and handed to FragmentHelper, and both of its callbacks call finish() on this
 * activity. Every lifecycle callback passes zero animations to overridePendingTransition, so the
 * host appears and goes away without window transitions.
 */
package com.bratavio.platform.vault.ui.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.vault.PrivacyTypes;

public class ScrVaultRestorePrivateDataDialog extends BaseFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The dialog is built again below with its callbacks, so no saved copy is restored.
        super.onCreate(null);
        if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", Log.DEBUG,
                    "ScrVaultRestorePrivateDataDialog : onCreate()");
        }

        // To track the screen
        AnalyticsTracker.getInstance().sendScreenView(
                                                      "Vault"
                                                              + getString(PrivacyTypes.StringIds.analytics_vault_restore_private_data_screen));
        // Zero for both the enter and exit resources turns off the transition animation as this
        // activity appears.
        overridePendingTransition(0, 0);

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitle(PrivacyTypes.StringIds.app_name);
        dialog.setIcon(PrivacyTypes.DrawableResources.ic_appicon);
        dialog.setDescription(PrivacyTypes.StringIds.lbl_vault_info_restore_before_uninstallation);
        // A stray tap outside the dialog cannot close it, so the user must act on the dialog
        // itself.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(PrivacyTypes.StringIds.btn_ok,
                new BaseDialogFragment.ButtonCallback() {

                    @Override
                    public boolean onPositive(final DialogFragment fragment) {
                        finish();
                        return true;
                    }

                    @Override
                    public boolean onNegative(final DialogFragment fragment) {
                        // Returns false for the negative case; no negative button is set on this
                        // dialog.
                        return false;
                    }

                });

        // Any dismissal also finishes the activity, so it does not stay open and invisible after
        // the dialog is gone.
        dialog.setOnDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed(DialogFragment fragment) {
                finish();
            }
        });

        FragmentHelper.showFragment(this, dialog, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeated in onResume, onStop and onDestroy, so no transition plays whichever way the
        // activity leaves or returns.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition( 0, 0);
    }
}
