/*
 * Confirmation dialog for removing an alternate contact. It sets only the title and description on
 * the base view and blocks closing by outside taps. No button callbacks are registered here.
 */
package com.bratavio.platform.antitheft.ui.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class RemoveContactFragment extends BaseDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the base class, and only its text is filled in here.
        View dialogView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.phone_lbl_remove_alternate_contact_title);
        setDescription(R.string.phone_lbl_remove_alternate_contact_desc);
        return dialogView;
    }
}
