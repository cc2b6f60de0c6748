/*
 * Transparent dialog host activity that SafeBoxNavigation starts to show AppActionDialog.
 */
package com.bratavio.platform.safebox.ui.activities;

import com.bratavio.platform.activities.ScrDialogTransperantActivity;

public class ScrSafeBoxHelperActivity extends ScrDialogTransperantActivity {
}
