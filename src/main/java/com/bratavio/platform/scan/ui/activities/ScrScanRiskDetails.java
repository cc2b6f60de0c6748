package com.bratavio.platform.scan.ui.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.resources.AppResources.LayoutRes;

/**
 * Shows, over the current screen, the dialog fragment whose class is passed in the extra
 * "fragmentdialogclass", with the arguments of "fragmentarguments" (the before-download scan's risk
 * details). The screen closes with the dialog.
 */
public class ScrScanRiskDetails extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutRes.scr_fragment_activity);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        if (savedInstanceState != null) {
            return;
        }
        Object dialogClass = getIntent().getSerializableExtra("fragmentdialogclass");
        if (!(dialogClass instanceof Class)) {
            finish();
            return;
        }
        try {
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(this, ((Class<?>) dialogClass).getName(),
                    getIntent().getBundleExtra("fragmentarguments"));
            showFragment(dialog, null);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("SCANNER", 5, "ScrScanRiskDetails: onCreate()", e);
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
