/*
 * Shows a dialog on a transparent activity, built from the launching intent's title, description
 * and up to two action titles, each matched to a pending intent. Either button sends its pending
 * intent, cancels the notification through QhNotificationManager and finishes the activity.
 * Dismissing the dialog or pressing back also finishes it.
 */
package com.bratavio.platform.notification.ui.activities;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.notification.manager.QhNotificationManager;

import java.util.List;

public class SrcTransparentActionDialogActivity extends BaseFragmentActivity implements BaseDialogFragment.ButtonCallback, BaseDialogFragment.DismissListener
{
	/**
	 * Read from the "notification_id" extra, or -1 when it is absent.
	 */
	private int notificationId;
	private PendingIntent firstPendingIntent;
	private PendingIntent secondPendingIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The dialog is built only on first creation, not on recreation.
		if (savedInstanceState == null)
		{
			notificationId = getIntent().getIntExtra("notification_id", -1);

			BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
			baseDialogFragment.setTitle(getIntent().getStringExtra("title"));
			baseDialogFragment.setDescription(getIntent().getStringExtra("description"));

			// Index-aligned with actionTitleList: title i sends pending intent i.
			List<PendingIntent> pendingIntentList = getIntent().getParcelableArrayListExtra("pendingIntentList");
			List<String> actionTitleList = getIntent().getStringArrayListExtra("actionTitleList");

			if (actionTitleList != null && actionTitleList.size() > 0)
			{
				// The first title goes on the negative button and the second on the positive one;
				// any further titles are ignored.
				baseDialogFragment.setNegativeButton(actionTitleList.get(0), this);
				firstPendingIntent = pendingIntentList.get(0);
				if (actionTitleList.size() > 1)
				{
					baseDialogFragment.setPositiveButton(actionTitleList.get(1), this);
					secondPendingIntent = pendingIntentList.get(1);
				}

			}

			baseDialogFragment.setOnDismissListener(this);
			showFragment(baseDialogFragment, null);
		}
	}

	@Override
	public boolean onPositive(DialogFragment dialog)
	{
		boolean closeDialog = true;
		try
		{
			secondPendingIntent.send();
			// If send throws, for example PendingIntent.CanceledException, the exception is
			// printed and the finally block still cancels and finishes.
			QhNotificationManager.getInstance().cancelNotification(SrcTransparentActionDialogActivity.this, notificationId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			QhNotificationManager.getInstance().cancelNotification(SrcTransparentActionDialogActivity.this, notificationId);
			finish();
		}

		return closeDialog;
	}

	@Override
	public boolean onNegative(DialogFragment dialog)
	{
		boolean closeDialog = true;
		try
		{
			firstPendingIntent.send();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			QhNotificationManager.getInstance().cancelNotification(SrcTransparentActionDialogActivity.this, notificationId);
			finish();
		}

		return closeDialog;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	public void onDismissed(DialogFragment dialog)
	{
		// Finishing here keeps the transparent activity from staying open after the dialog closes.
		finish();
	}
}
