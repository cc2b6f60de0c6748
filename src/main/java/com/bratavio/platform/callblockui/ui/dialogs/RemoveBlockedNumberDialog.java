/*
 * Shows a confirmation dialog for removing a blocked number. The caller sets a message resource id
 * and whether to show an add-contact checkbox, and these must be set before the view is created,
 * because onCreateView reads them once. Afterwards the caller reads isAddContactChecked, which
 * changes only when the user clicks the checkbox.
 */
package com.bratavio.platform.callblockui.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.CallBlockR;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class RemoveBlockedNumberDialog extends BaseDialogFragment {

	private CharSequence message = null;
	private boolean showAddContact = false;
	private boolean addContactChecked = false;

	private TextView messageView;
	private CheckBox addContactCheckBox;
	/**
	 * -1 means unset. When an id is set, it takes precedence over the text in message.
	 */
	private int messageResId = -1;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				CallBlockR.LayoutRes.dlg_remove_blocked_number, container, false);

		addContactCheckBox = (CheckBox) rootView
				.findViewById(CallBlockR.IdRes.cbAddContact);
		messageView = (TextView) rootView
				.findViewById(CallBlockR.IdRes.tvDescription);

		if (messageResId != -1) {
			messageView.setText(messageResId);
		} else if (message != null) {
			messageView.setText(message);
		}

		setupAddContactCheckBox(showAddContact);

		return rootView;
	}

	/**
	 * When the checkbox is hidden, showAddContact is also reset to false. addContactChecked keeps
	 * its prior value, false unless it was clicked earlier.
	 */
	private void setupAddContactCheckBox(final boolean show) {
		if (show) {
			addContactCheckBox.setVisibility(View.VISIBLE);
			addContactCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					addContactChecked = addContactCheckBox.isChecked();
					if (LogHelper.enabled)
						LogHelper.logMessage("CALL_BLOCKER", 1,
							"add contact to phone book :"
								+ addContactChecked);

				}
			});
		} else {
			addContactCheckBox.setVisibility(View.GONE);
			showAddContact = false;
		}

	}
	

	/**
	 * Reflects only the clicks recorded by the listener, and it stays false if the checkbox was
	 * never shown or clicked.
	 */
	public boolean isAddContactChecked() {
		return addContactChecked;
	}


	public void setShowAddContact(final boolean showAddContact) {
		this.showAddContact = showAddContact;
	}

    /**
     * Passing -1 is ignored, so a set id cannot be cleared back to unset through this method.
     */
    public void setMessageResId(final int messageId) {
        if (messageId != -1) {
            messageResId = messageId;
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		addContactCheckBox = null;
		messageView = null;

	}
}
