/*
 * Builds a cancelable no-network dialog with a title, a description and a single OK button; its
 * listener only dismisses the dialog.
 */
package com.bratavio.platform.utils;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.ui.R;

public class DialogFactory {
    public static BaseDialogFragment createNoNetworkDialog() {
        BaseDialogFragment fragment = new BaseDialogFragment();
        fragment.setTitle((CharSequence) ResourceHelper.getStringResource(AppResources.StringRes.phone_title_reg_error_no_network));
        fragment.setDescription(ResourceHelper.getStringResource(AppResources.StringRes.phone_msg_updt_network_none_desc));
        DialogButtonListener listener = new DialogButtonListener();
        // Both callbacks of this listener dismiss the dialog and return false.
        fragment.setPositiveButton(AppResources.StringRes.btn_ok, listener);
        // The negative button is turned off, so OK is the only button; setCancelable(true) still
        // lets the user dismiss the dialog without pressing it.
        fragment.setNegativeEnabled(false);
        fragment.setCancelable(true);
        return fragment;
    }

    public static class DialogButtonListener implements BaseDialogFragment.ButtonCallback {
        @Override
        public boolean onPositive(DialogFragment dialog) {
            dialog.dismiss();
            return false;
        }

        @Override
        public boolean onNegative(DialogFragment dialog) {
            dialog.dismiss();
            return false;
        }
    }
}
