package com.bratavio.platform.antitheft.ui.overlays;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.dialogs.ContentDialog;

/**
 * The "reset PIN with your Google account" choice of the forgot-PIN screen. The account check
 * runs on the maker's server, which is not part of this build, so the overlay tells the user that
 * this way is not available and offers only to close.
 */
class GmailAuthOverlay extends ContentDialog implements View.OnClickListener {

    GmailAuthOverlay() {
        super(ApplicationManager.getAppContext());
    }

    public void attachWindow() {
        setTheme(AntiTheftStrings.Styles.QhTheme_Dialog);
        setContentLayout(AntiTheftStrings.Layouts.dlg_frg_forgot_password_overlay);
        setDialogTitle(getString(AntiTheftStrings.Messages.title_forgot_pin_gmail_auth));
        ((TextView) findView(AntiTheftStrings.Ids.tvMsg1)).setText(
                getString(AntiTheftStrings.Messages.at_msg_gmail_auth_unavailable));
        findView(AntiTheftStrings.Ids.tvMsg2).setVisibility(View.GONE);
        findView(AntiTheftStrings.Ids.tvMsg3).setVisibility(View.GONE);
        findView(AntiTheftStrings.Ids.tvMsg4).setVisibility(View.GONE);
        findView(AntiTheftStrings.Ids.btnSubmit).setVisibility(View.GONE);
        ((Button) findView(AntiTheftStrings.Ids.btnCancelPw)).setOnClickListener(this);
    }

    public void detachWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        detachWindow();
    }
}
