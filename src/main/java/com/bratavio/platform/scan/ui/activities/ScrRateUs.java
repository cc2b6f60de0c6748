/*
 * Shows a rate-us dialog as the only content of this activity and closes the activity once the
 * dialog ends. onCreate records through ScanHelper that the dialog was shown, builds it with this
 * activity as both button callback and dismiss listener, shows it and reports a screen view. A
 * positive tap may open the store listing through rateApplication and sends an analytics event, a
 * negative tap sends a different event, and a dismissal without a button just finishes. Transition
 * animations are turned off at each lifecycle step.
 */
package com.bratavio.platform.scan.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;

/**
 * This activity responsible for Rate us dialog
 */
public class ScrRateUs extends BaseFragmentActivity
    implements BaseDialogFragment.ButtonCallback,
    BaseDialogFragment.DismissListener{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The dialog is built again below with its callbacks, so no saved copy is restored.
    super.onCreate(null);
    overridePendingTransition(0, 0);
    if (LogHelper.enabled){
      LogHelper.logMessage("SCANNER", Log.DEBUG,
          "ScrRateUs : onCreate()");
    }
    // The flag is stored before the dialog appears, so it is already true even if the user leaves
    // without choosing.
    ScanHelper.setRateNowDialogShown(true);
    BaseDialogFragment dialogFragment = new BaseDialogFragment();
    dialogFragment.setIcon(PrivacyTypes.Drawables.ic_appicon);
    dialogFragment.setTitle(PrivacyTypes.Strings.lbl_av_dlg_rate_us_title);
    dialogFragment.setDescription(PrivacyTypes.Strings.lbl_av_dlg_rate_us_description);
    dialogFragment.setPositiveButton(PrivacyTypes.Strings.btn_av_rate_now, this);
    dialogFragment.setNegativeButton(PrivacyTypes.Strings.btn_av_no_thanks, this);
    // Touches outside the dialog do not cancel it, so it ends through a button or another
    // dismissal, each of which finishes the activity.
    dialogFragment.setCanceledOnTouchOutside(false);
    dialogFragment.setOnDismissListener(this);
    FragmentHelper.showFragment(this, dialogFragment, null);
    String screenName = "Anti Virus" + ResourceHelper.
        getStringResource(PrivacyTypes.Strings.analytics_av_rate_us_dialog);
    AnalyticsTracker.getInstance().sendScreenView(screenName);
  }

  /**
   * Each lifecycle override repeats overridePendingTransition(0, 0) so no animation plays as the
   * activity pauses, resumes, stops or is destroyed.
   */
  @Override
  protected void onPause(){
    super.onPause();
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onResume(){
    super.onResume();
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onStop(){
    super.onStop();
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    overridePendingTransition(0, 0);
  }

  /**
   * rateApplication runs only when checkNetworkAvailable returns false; the analytics event and
   * finish happen in every case.
   */
  @Override
  public boolean onPositive(DialogFragment dlg) {
    if (LogHelper.enabled){
      LogHelper.logMessage("SCANNER", Log.DEBUG,
          "ScrRateUs : onPositiveButtonClicked()");
    }
    if(!ToastUtils.checkNetworkAvailable()){
      rateApplication();
    }
    AnalyticsTracker.getInstance().sendEvent("Anti Virus",
        "Functionality",
        ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_av_rate_us_rate_now),
        null);
    this.finish();
    return true;
  }

  @Override
  public boolean onNegative(DialogFragment dialog) {
    AnalyticsTracker.getInstance().sendEvent("Anti Virus",
        "Functionality",
        ResourceHelper.getStringResource(PrivacyTypes.Strings.analytics_av_rate_us_no_thanks),
        null);
    this.finish();
    return true;
  }

  @Override
  public void onDismissed(DialogFragment dialog) {
    this.finish();
  }

  /**
   * Tries the market scheme first and falls back to the web store page when no activity handles
   * it; FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
   * context rather than an activity.
   */
  private void rateApplication(){
    String packageName = ApplicationManager.getAppContext().getPackageName();
    if (LogHelper.enabled){
      LogHelper.logMessage("SCANNER", Log.DEBUG,
          "ScrRateUs : rateApplication() : Package name: " + packageName);
    }
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
          + packageName));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ApplicationManager.getAppContext().startActivity(intent);
    } catch (ActivityNotFoundException anfe) {
      // No market app: fall back to the store web page
      try {
        String url = "https://play.google.com/store/apps/details?id=" +
            packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationManager.getAppContext().startActivity(intent);
      } catch (Exception ex) {
        if (LogHelper.enabled){
          LogHelper.logMessage("SCANNER", Log.WARN,
              "ScrRateUs : rateApplication()");
        }
      }
    }
  }
}
