/*
 * Receives the intruder-image-captured broadcast and chooses what to do from its integer "error"
 * extra. Error 2 shows the low-memory card, error 1 is only logged, and any other value is treated
 * as a capture whose image path is read from the extras. A capture with a non-blank path sends an
 * analytics event and then passes the event to the vault UI. Broadcasts with any other action, or
 * with no action, are ignored.
 */
package com.bratavio.platform.vault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes;
import com.bratavio.platform.vault.ui.VaultUiHelper;

public class VaultReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (action != null) {
      switch (action) {
        case "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED":
          if (LogHelper.enabled) {
            LogHelper.logMessage("VAULT", 1, "VaultCardReceiver: process Intruder event");
          }

          // A missing extra reads as 0, so it takes the capture branch rather than either error
          // branch.
          int error = intent.getIntExtra("error", 0);
          if (2 == error) {
            GalleryIntruderUtil.showLowMemoryCard();
          } else if (1 == error) {
            // Camera not available: only logged
            if (LogHelper.enabled) {
              LogHelper.logMessage("SETTINGS", 3, "VaultCardReceiver: process Intruder event:ERROR_CAMERA_NOT_AVAILABLE.");
            }
          } else {

            // The path comes from the extras bundle; a missing or blank path skips both analytics
            // and processing.
            String imagePath = intent.getExtras()
                                     .getString("path");

            if (!StringUtils.isBlank(imagePath)) {
              // The analytics event is sent before the UI helper runs, so it is recorded even if
              // that processing fails.
              AnalyticsTracker.getInstance()
                              .sendEvent("Vault",
                                         "Functionality",
                                         ResourceHelper.getStringResource(PrivacyTypes.StringIds.analytics_vault_intruder_captured), null);

              if (LogHelper.enabled) {
                LogHelper.logMessage("VAULT", 1, "Intruder Image Path: " + imagePath);
              }

              VaultUiHelper.processIntruderEvent();

            }

          }
          break;

        default:
          break;
      }
    }
  }
}
