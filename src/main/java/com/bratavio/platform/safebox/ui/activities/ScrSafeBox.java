/*
 * Activity that shows the safe box help dialog fragment the first time it is created.
 */
package com.bratavio.platform.safebox.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.safebox.ui.dialogs.SafeBoxHelpDialog;

public class ScrSafeBox extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restored from saved state, so that recreation, such as on rotation, does
        // not add the help fragment a second time.
        if (null == savedInstanceState) {
            showFragment(new SafeBoxHelpDialog(), null, false, null);
        }
    }

}
