package com.bratavio.platform.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * This is the implementation of the wait dialog.
 *
 */
public class WaitDialog extends ProgressDialog
{
	/**
	 * Creates an indeterminate progress dialog, which is not canceled when touched outside.
	 */
	public WaitDialog(Context context)
	{
		super(context);

		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Both overloads only set the message; the int one first looks up the string in the dialog's
	 * context.
	 */
	public void showMessage(CharSequence message)
	{
		super.setMessage(message);
	}

	public void showMessage(int resId)
	{
		super.setMessage(getContext().getString(resId));
	}
}
