/*
 * Shows a help screen on how to grant storage write access through system settings, with the
 * storage path from the "SDPath" extra placed into the hint text. The single button requests
 * nothing and only closes the screen, which returns control to whatever started it. The two view
 * fields are set in onCreate and cleared in onDestroy.
 */
package com.bratavio.platform.permissionmanager.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.permissionmanager.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

/**
 * Displays step by step walk through to grant WRITE_EXTERNAL_STORAGE permission using OS system settings.
 */
public class ScrPermissionSdCardWalkThrough extends BaseFragmentActivity implements View.OnClickListener {

    private TextView hintView;

    private Button gotItButton;

    private String sdPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PrivacyTypes.LayoutResources.scr_permission_sd_card_help);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extras bundle or a missing "SDPath" key leaves sdPath null, and the hint
            // then keeps the text the layout gives it.
            sdPath = extras.getString("SDPath");
            if (LogHelper.enabled)
                LogHelper.logMessage("PERMISSION",
                        1,
                        "ScrPermissionSdCardWalkThrough: onCreate() : SD Path: " + sdPath);
        }

        hintView = (TextView) findViewById(PrivacyTypes.IdResources.tvHint);

        gotItButton = (Button) findViewById(PrivacyTypes.IdResources.btnGotIt);
        // The activity is its own click listener, so onClick receives this button's clicks.
        gotItButton.setOnClickListener(this);

        // The formatted hint is used only when a path arrived. For example, a path "/storage/sd"
        // is passed as the format argument of lbl_permission_sd_card_hint.
        if (sdPath != null)
            hintView.setText(ResourceHelper.getFormattedString(PrivacyTypes.StringResources.lbl_permission_sd_card_hint, sdPath));
    }

    @Override
    public void onClick(View v) {
        // Go back to Sd card cad without requesting any perm
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The views are released after the base class teardown has run.
        hintView = null;
        gotItButton = null;
    }

}
