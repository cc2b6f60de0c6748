package com.bratavio.platform.scan.ui.activities;

import com.bratavio.platform.activities.ScrDialogTransperantActivity;

/**
 * Hosts the engine update dialog (EXTRA_DIALOG_FRAGMENT_NAME) over the current screen.
 */
public class ScrAVUpdateTransparentActivity extends ScrDialogTransperantActivity {
}
