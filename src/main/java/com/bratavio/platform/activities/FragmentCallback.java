/*
 * Contract for a host activity that shows a dialog fragment under a tag.
 */
package com.bratavio.platform.activities;

import android.support.v4.app.DialogFragment;

public interface FragmentCallback {
    void showFragment(DialogFragment fragment, String tag);
}
