/*
 * Builds the secure delete confirmation dialog. The static factory returns a dialog fragment whose
 * view is inflated from the confirm-delete layout. Its two text views are filled from string
 * resources: the first with the confirm subtext and the second with the restart warning.
 */
package com.bratavio.platform.securedelete.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.securedelete.PrivacyTypes;
import com.bratavio.platform.utils.ResourceHelper;

public class ConfirmDeleteDialog {



    /**
     * Returns a new fragment on every call and does not show it.
     */
    public static BaseDialogFragment createFragment() {
        return new ConfirmDeleteDialogFragment();
    }

    public static class ConfirmDeleteDialogFragment extends BaseDialogFragment {

        TextView descriptionPrimary;
        TextView descriptionSub;

        @Override
        public View onCreateView(final LayoutInflater inflater,
                final ViewGroup container,
                final Bundle savedInstanceState) {

            // Passing false leaves attaching the view to the fragment framework, which expects
            // onCreateView to return an unattached view.
            View view = inflater.inflate(PrivacyTypes.SecureDeleteLayouts.dlg_confirm_delete, container,
                    false);
            descriptionPrimary = ((TextView) view.findViewById(PrivacyTypes.SecureDeleteIds.tvDescriptionPrime));
            descriptionSub = ((TextView) view.findViewById(PrivacyTypes.SecureDeleteIds.tvDescriptionSub));
            descriptionPrimary.setText(ResourceHelper
                    .getStringResource(PrivacyTypes.SecureDeleteStrings.dlg_confirm_delete_subtext));

            descriptionSub.setText(ResourceHelper
                    .getStringResource(PrivacyTypes.SecureDeleteStrings.phone_msg_sd_restart_warning));

            return view;
        }
    }

}
