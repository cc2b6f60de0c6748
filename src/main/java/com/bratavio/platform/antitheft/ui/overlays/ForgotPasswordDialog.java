/*
 * Shows a forgot-password overlay in one of two variants chosen by an integer mode. setup stores
 * the mode, shows the dialog with a generic title, then posts detachWindow to the UI thread, which
 * retitles the dialog and rewires its views for mode 0 or mode 2. Any other mode keeps the generic
 * layout with no click listeners attached. Clicks go through onClick, and both buttons end by
 * closing the dialog.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.dialogs.ContentDialog;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.utils.LicenseUrls;

class ForgotPasswordDialog extends ContentDialog implements View.OnClickListener {
  public ForgotPasswordDialog() {
    super(ApplicationManager.getAppContext());
  }

  /**
   * Read by detachWindow, so setup must assign it before posting that work.
   */
  private int mode;

  /** Shows dialog depending on mode.
  * @param mode - which variant of the dialog to show (0 or 2)
  * */
  public void setup(int mode) {
    this.mode = mode;
    setTheme(AntiTheftStrings.Styles.QhTheme_Dialog);
    setContentLayout(AntiTheftStrings.Layouts.dlg_frg_forgot_password_overlay);
    show();
    setDialogTitle(getString(AntiTheftStrings.Messages.phone_title_settings_get_pwd));
    // detachWindow runs only after this call returns, so the title it sets replaces the generic
    // title set just above.
    postOnUi(new Runnable() {
      @Override public void run() {
        detachWindow();
      }
    });
  }

  private void detachWindow() {
    // Mode 0 hides the fourth message and keeps both buttons, with submit relabelled as a send
    // button.
    if (mode == 0) {
      setDialogTitle(getString(AntiTheftStrings.Messages.title_forgot_pin_get_temp_pin));
      ((TextView) findView(AntiTheftStrings.Ids.tvMsg4)).setVisibility(View.GONE);
      ((Button) findView(AntiTheftStrings.Ids.btnCancelPw)).setOnClickListener(this);
      Button submitBtn = (Button) findView(AntiTheftStrings.Ids.btnSubmit);
      submitBtn.setOnClickListener(this);
      submitBtn.setText(getString(AntiTheftStrings.Messages.phone_btn_send));
    } else if (mode == 2) {
      setDialogTitle(getString(AntiTheftStrings.Messages.title_forgot_pin_rdm));
      TextView msg1 = (TextView) findView(AntiTheftStrings.Ids.tvMsg1);
      TextView msg2 = (TextView) findView(AntiTheftStrings.Ids.tvMsg2);
      TextView msg3 = (TextView) findView(AntiTheftStrings.Ids.tvMsg3);
      msg1.setVisibility(View.GONE);
      msg2.setVisibility(View.GONE);
      msg3.setVisibility(View.GONE);
      ((TextView) findView(AntiTheftStrings.Ids.tvMsg4)).setText(getString(AntiTheftStrings.Messages.phone_msg_settings_forgot_pwd_msg4,
          LicenseUrls.getMobCloudUrl()));
      Button submitBtn = (Button) findView(AntiTheftStrings.Ids.btnCancelPw);
      submitBtn.setOnClickListener(this);
      submitBtn.setText(getString(AntiTheftStrings.Messages.btn_ok));
      ((Button) findView(AntiTheftStrings.Ids.btnSubmit)).setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == AntiTheftStrings.Ids.btnSubmit) {
      AnalyticsTracker.getInstance().sendEvent(
          "Anti-theft",
          "Functionality",
          ApplicationManager.getAppContext().getString(AntiTheftStrings.Messages.ga_settings_event_otp_generated),
          null);
      if (LogHelper.enabled) {
        LogHelper.logMessage("AT", Log.DEBUG, "DlgFrgForgotPW : send message");
      }
      // Stored settings state is reset before the dialog closes, and only on the submit path.
      SettingsUtil.resetStoredState();
      attachWindow();
    } else if (id == AntiTheftStrings.Ids.btnCancelPw) {
      attachWindow();
    }
  }

  /**
   * Only dismisses the dialog.
   */
  public void attachWindow() {
    dismiss();
  }
}
