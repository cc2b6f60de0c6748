package com.bratavio.platform.scan.ui.activities;

import com.bratavio.platform.activities.ScrDialogTransperantActivity;

/**
 * The anti-virus screen without its own window: it shows the fragment or dialog fragment named in
 * the intent (EXTRA_FRAGMENT_NAME / EXTRA_DIALOG_FRAGMENT_NAME), e.g. the global threat dialog.
 */
public class ScrAVTransperantActivity extends ScrDialogTransperantActivity {
}
