package com.bratavio.platform.dialog;

import com.bratavio.lib.logging.LogHelper;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ui.R;

/**
 * This class is a basic UI dialog of the App. It provides a very slim API: it implements a title,
 * an icon, a positive and a negative button and hosts the customized content view. <br/>
 * <br/>
 * Every dialog derived from this class is shown at a fixed position: the vertical and horizontal
 * center of the screen. Controls for title, icon and buttons are only visible when a text or an
 * icon is set for them. <br/>
 * <br/>
 * Each derived dialog provides its own content view and its own accessors to retrieve the
 * selected data.
 *
 */
@SuppressWarnings("deprecation")
public class BaseDialogFragment extends DialogFragment
{
	/**
	 * @brief When a e.g. a button gets pressed, this interface can be used to notify the owner.
	 *        Returning true dismisses the dialog.
	 */
	public interface ButtonCallback
	{
		public boolean onPositive(DialogFragment dialog);

		public boolean onNegative(DialogFragment dialog);
	}

	public interface CancelListener
	{
		public void onCancelled(BaseDialogFragment dialog);
	}

	/** @brief When a dialog gets dismissed, this interface can be used to notify the owner. */
	public interface DismissListener
	{
		public void onDismissed(DialogFragment dialog);
	}

	/**
	 * This is the implementation of the dialog, which wraps the content view with the title, icon
	 * and button areas.
	 *
	 */
	private class ContentDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener
	{
		/**
		 * Creates the instance of the dialog with the given theme. The content gets attached in
		 * the setContentView() implementation.
		 */
		public ContentDialog(Context context, int theme)
		{
			super(context, theme);
		}

		/**
		 * This method sets the window parameters: the height is WRAP_CONTENT, the width is either
		 * WRAP_CONTENT or a fixed width for the wide layout. Furthermore, the gravity gets set to
		 * CENTER, everything is centered on the display.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// The wide layout fixes the width at 195dp, converted to pixels for the current
			// density, e.g. 390px at density 2.0. Below Lollipop the window wraps its content even
			// when wideLayout is set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wideLayout)
			{
				/* Convert dp to px */
				layoutParams.width = (int)TypedValue.applyDimension(
				        TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics()
				);
			}
			else
			{
				layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			}

			super.onCreate(savedInstanceState);
			// Cancels, from the back key or from a touch outside if that is allowed, go to
			// onCancelClick and then to the CancelListener.
			setOnCancelListener(this);
		}

		/**
		 * This method gets overridden, because we want to have the content of a Dialog around an
		 * outer view group wrapping it with a complete dialog. This means that we wrap the content
		 * to show with the dialog layout, which implements a simple dialog with a title text, an
		 * icon area and a bottom area for buttons. To display the contentView in this wrapper
		 * layout, we simply invoke the super class method right after we bind
		 * <i>title, button texts and icons</i>.<br/>
		 * Nevertheless, controls for the title and the buttons gets only visible, when there are
		 * texts or icons set, others areas are just hidden.
		 */
		@Override
		public void setContentView(View contentView)
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Until this runs, all view fields are null and the public setters only store their
			// values. bindContent applies those values below.
			View dialogContent = inflater.inflate(R.layout.dlg_base, null, false);

			// Every optional control starts hidden. bindContent shows only those that have a
			// resource id, text or bitmap.
			titleGroup = dialogContent.findViewById(R.id.vgTitle);
			titleGroup.setVisibility(View.GONE);
			titleView = (TextView)dialogContent.findViewById(R.id.tvTitle);
			titleView.setVisibility(View.GONE);
			iconView = (ImageView)dialogContent.findViewById(R.id.ivIcon);
			iconView.setVisibility(View.GONE);
			positiveButton = (Button)dialogContent.findViewById(R.id.btnPositive);
			positiveButton.setOnClickListener(this);
			positiveButton.setVisibility(View.GONE);
			negativeButton = (Button)dialogContent.findViewById(R.id.btnNegative);
			negativeButton.setOnClickListener(this);
			negativeButton.setVisibility(View.GONE);

			bindContent(dialogContent);

			ViewGroup layout = (ViewGroup)dialogContent.findViewById(R.id.vgContent);
			// contentView is the view returned by onCreateView. It goes into the content slot of
			// the wrapper layout.
			layout.addView(contentView);

			super.setContentView(dialogContent);
		}

		/**
		 * Copies the stored state onto the new views. For title, icon and buttons, a resource id
		 * other than -1 takes precedence over text or bitmap.
		 */
		private void bindContent(View content)
		{
			/*
			 * If a icon was enabled, then show it in the view
			 */
			bindIcon();

			/*
			 * If a title was set, then show it in the view
			 */
			if (-1 != titleResId)
			{
				titleGroup.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleResId);
			}
			else if (null != titleText)
			{
				content.findViewById(R.id.vgTitle).setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleText);
			}

			bindPositive();
			bindNegative();

			if (wideLayout)
			{
				// Hide the width spacer view in the wide layout
				content.findViewById(R.id.widthView).setVisibility(View.GONE);
			}
		}

		/**
		 * The icon also makes the title group visible, so an icon without a title still shows the
		 * header row.
		 */
		void bindIcon()
		{
			if (null != iconView)
			{
				if (-1 != iconResId)
				{
					titleGroup.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageResource(iconResId);
				}
				else if (null != iconBitmap)
				{
					titleGroup.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageBitmap(iconBitmap);
				}
			}
		}

		/**
		 * The enabled state is applied only together with a visible label.
		 */
		void bindPositive()
		{
			if (null != positiveButton)
			{
				if (-1 != positiveResId)
				{
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(positiveResId);
					positiveButton.setEnabled(positiveEnabled);
				}
				else if (null != positiveText)
				{
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setText(positiveText);
					positiveButton.setEnabled(positiveEnabled);
				}

				if (positiveLink)
				{
					positiveButton.setTextAppearance(getContext(),
					        R.style.QhWidget_TextAppearance_DialogButton_Link
					);
				}
			}
		}

		void bindNegative()
		{
			if (null != negativeButton)
			{
				if (-1 != negativeResId)
				{
					negativeButton.setVisibility(View.VISIBLE);
					negativeButton.setText(negativeResId);
					negativeButton.setEnabled(negativeEnabled);
				}
				else if (null != negativeText)
				{
					negativeButton.setVisibility(View.VISIBLE);
					negativeButton.setText(negativeText);
					negativeButton.setEnabled(negativeEnabled);
				}
				if (negativeLink)
				{
					negativeButton.setTextAppearance(getContext(),
					        R.style.QhWidget_TextAppearance_DialogButton_Link
					);
				}
			}
		}

		/**
		 * This event gest fired, when the user presses any of the buttons. All other actions will
		 * generate an onDismiss() or an onCancel() event.
		 */
		@Override
		public void onClick(View view)
		{
			if (R.id.btnPositive == view.getId())
			{
				onPositiveClick();
			}
			else if (R.id.btnNegative == view.getId())
			{
				onNegativeClick();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			onCancelClick();
		}
	}

	/**
	 * Read only in onCreateDialog, so changing it after the dialog exists has no effect.
	 */
	private boolean				canceledOnTouchOutside	= true;
	private CancelListener 		cancelListener			= null;
	private View				titleGroup				= null;
	private TextView 			titleView				= null;
	/**
	 * -1 marks an unset resource id, here and in every other *ResId field.
	 */
	private int 				titleResId				= -1;
	private CharSequence 		titleText				= null;
	private ImageView 			iconView 				= null;
	private int 				iconResId 				= -1;
	private Bitmap 				iconBitmap 				= null;
	/**
	 * Null when a subclass replaces onCreateView. The description setters then only store their
	 * value.
	 */
	protected TextView 			descriptionView 		= null;
	private int 				descriptionResId 		= -1;
	private CharSequence 		descriptionText			= null;
	private Button 				positiveButton			= null;
	private int 				positiveResId 			= -1;
	private CharSequence 		positiveText 			= null;
	private boolean 			positiveEnabled			= true;
	private boolean 			positiveLink			= false;
	private ButtonCallback 		positiveCallback		= null;
	private Button 				negativeButton			= null;
	private int 				negativeResId 			= -1;
	private CharSequence 		negativeText 			= null;
	private boolean 			negativeEnabled			= true;
	private boolean 			negativeLink			= false;
	private ButtonCallback 		negativeCallback		= null;
	private DismissListener 	dismissListener			= null;
	private boolean 			wideLayout				= false;

	/** @brief Defines if the dialog can be canceled if the user taps outside of the dialog */
	public final void setCanceledOnTouchOutside(boolean value)
	{
		canceledOnTouchOutside = value;
	}

	/**
	 * When called, this methods sets the title resource id to the given resource id, and it also
	 * resets the title text, the title group visibility gets changed, that is, if it shall be
	 * visible or hidden [gone].
	 *
	 * @param resId
	 *            The resource id of the title text, which shall be displayed for the dialog.
	 */
	public final void setTitle(int resId)
	{
		titleResId = resId;
		titleText = null;

		if (null != titleView)
		{
			if (-1 != titleResId)
			{
				titleView.setText(titleResId);
				titleView.setVisibility(View.VISIBLE);
				titleGroup.setVisibility(View.VISIBLE);
			}
			else if (-1 == iconResId)
			{
				// Hidden only when no icon resource is set, because the icon shares this group.
				titleGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When called, this methods sets the title text to the given seqeunce, and it also resets the
	 * title resource id, the title group visibility gets changed, that is, if it shall be visible
	 * or hidden [gone].
	 *
	 * @param sequence
	 *            The title text, which shall be displayed for the dialog.
	 */
	public final void setTitle(CharSequence sequence)
	{
		titleText = sequence;
		titleResId = -1;

		if (null != titleView)
		{
			if (null != titleText)
			{
				titleView.setText(titleText);
				titleView.setVisibility(View.VISIBLE);
				titleGroup.setVisibility(View.VISIBLE);
			}
			else if (-1 == iconResId)
			{
				// The same rule applies as in setTitle(int).
				titleGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the icon resource id to the given resource id, it also resets the icon bitmap, if it was
	 * set before. This methods has no effect to the title group, that is if it will be visible or
	 * hidden.
	 *
	 * @param resId
	 *            The icon resource id, which will be displayed on the top left.
	 */
	public final void setIcon(int resId)
	{
		iconResId = resId;
		iconBitmap = null;

		if (null != iconView)
		{
			if (-1 != iconResId)
			{
				// Only the image changes here; the view's visibility is left as it was.
				iconView.setImageResource(iconResId);
			}
			else
			{
				iconView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the icon bitmap to the given bitmap instance, it also resets the icon resource id, if
	 * any was set. This methods has no effect to the title group, that is if it will be visible or
	 * hidden.
	 *
	 * @param bitmap
	 *            The icon bitmap, which will be displayed on the top left.
	 */
	public final void setIcon(Bitmap bitmap)
	{
		iconBitmap = bitmap;
		iconResId = -1;

		if (null != iconView)
		{
			if (null != iconBitmap)
			{
				iconView.setImageBitmap(iconBitmap);
			}
			else
			{
				iconView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets a positive button of the dialog. You can display it by setting the resource id of the
	 * button text to the given value. To set the callback, simply pass an instance of the
	 * ButtonCallback interface. Setting this to null disables to notification to the owner of the
	 * dialog.
	 *
	 * @param resId
	 *            The resource id of the button text.
	 * @param callback
	 *            The handler implementation which gets notified when the button gets pressed.
	 */
	public final void setPositiveButton(int resId, ButtonCallback callback)
	{
		positiveResId = resId;
		positiveText = null;
		// With a null callback, a press always takes the no-callback path in onPositiveClick.
		positiveCallback = callback;

		if (null != positiveButton)
		{
			if (-1 != positiveResId)
			{
				positiveButton.setText(positiveResId);
				positiveButton.setVisibility(View.VISIBLE);
			}
			else
			{
				positiveButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets a positive button of the dialog. You can display it by setting the button text to the
	 * given value. To set the callback, simply pass an instance of the ButtonCallback interface.
	 * Setting this to null disables to notification to the owner of the dialog.
	 *
	 * @param sequence
	 *            The text of the button.
	 * @param callback
	 *            The handler implementation which gets notified when the button gets pressed.
	 */
	public final void setPositiveButton(CharSequence sequence, ButtonCallback callback)
	{
		positiveText = sequence;
		positiveResId = -1;
		positiveCallback = callback;

		if (null != positiveButton)
		{
			if (null != positiveText)
			{
				positiveButton.setText(positiveText);
				positiveButton.setVisibility(View.VISIBLE);
			}
			else
			{
				positiveButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Let the caller enable the positive button if it was set before.
	 *
	 * @param enabled
	 *            Defines if the button shall be enabled or disabled.
	 */
	public final void setPositiveEnabled(boolean enabled)
	{
		positiveEnabled = enabled;

		if (null != positiveButton)
		{
			positiveButton.setEnabled(positiveEnabled);
		}
	}

	/** @return True when the button is enabled, otherwise False. */
	public final boolean isPositiveEnabled()
	{
		return positiveEnabled;
	}

	/**
	 * Sets a negative button of the dialog. This button is not set by default, thus, it needs to
	 * be set explicitly by this method. To set the callback, simply pass an instance of the
	 * ButtonCallback interface. If set to null, no notification is sent to the owner of the
	 * dialog. You can display it by setting the resource id to a valid text resource.
	 *
	 * @param resId
	 *            The resource id of the button text.
	 * @param callback
	 *            The handler implementation which gets notified when the button gets pressed.
	 */
	public final void setNegativeButton(int resId, ButtonCallback callback)
	{
		negativeResId = resId;
		negativeText = null;
		negativeCallback = callback;

		if (null != negativeButton)
		{
			if (-1 != negativeResId)
			{
				negativeButton.setText(negativeResId);
				negativeButton.setVisibility(View.VISIBLE);
			}
			else
			{
				negativeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets a negative button of the dialog. This button is not set by default, thus, it needs to
	 * be set explicitly by this method. To set the callback, simply pass an instance of the
	 * ButtonCallback interface. If set to null, no notification is sent to the owner of the
	 * dialog. You can display it by setting the button text to the given value.
	 *
	 * @param sequence
	 *            The text of the button.
	 * @param callback
	 *            The handler implementation which gets notified when the button gets pressed.
	 */
	public final void setNegativeButton(CharSequence sequence, ButtonCallback callback)
	{
		negativeText = sequence;
		negativeResId = -1;
		negativeCallback = callback;

		if (null != negativeButton)
		{
			if (null != negativeText)
			{
				negativeButton.setText(negativeText);
				negativeButton.setVisibility(View.VISIBLE);
			}
			else
			{
				negativeButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Let the caller enable the negative button if it was set before.
	 *
	 * @param enabled
	 *            Defines if the button shall be enabled or disabled.
	 */
	public final void setNegativeEnabled(boolean enabled)
	{
		negativeEnabled = enabled;

		if (null != negativeButton)
		{
			negativeButton.setEnabled(negativeEnabled);
		}
	}

	public final void setNegativeLink(boolean state)
	{
		negativeLink = state;
		// Before the dialog exists, the flag is only stored and bindNegative applies it at content
		// time. The cast relies on onCreateDialog returning a ContentDialog, so a subclass
		// overriding it would break this.
		if (getDialog() != null)
			((ContentDialog) getDialog()).bindNegative();
	}

	/**
	 * Sets the description text for dialog from resource id, resets any text set with
	 * setDescription(CharSequence).
	 *
	 * @param resId
	 *            The resource id of the description text
	 */
	public final void setDescription(int resId)
	{
		descriptionText = null;
		descriptionResId = resId;

		if (null != descriptionView)
		{
			descriptionView.setText(descriptionResId);
		}
	}

	/**
	 * Sets the description text for dialog, resets any text set with setDescription(int).
	 *
	 * @param sequence
	 *            The description text
	 */
	public final void setDescription(CharSequence sequence)
	{
		descriptionText = sequence;
		descriptionResId = -1;

		if (null != descriptionView)
		{
			descriptionView.setText(descriptionText);
		}
	}

	/** Sets the callback listener for dismiss event */
	public final void setOnDismissListener(DismissListener listener)
	{
		dismissListener = listener;
	}

	/** Sets the callback listener for cancel event */
	public final void setOnCancelListener(CancelListener listener)
	{
		cancelListener = listener;
	}

	/** Enable use of wide layout */
	/** Whether the dialog stands for work in progress (a wait dialog) rather than a result. */
	protected boolean showProgress = false;

	public final void setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
	}

	public final void setWideLayout() {
		wideLayout = true;
	}

	/**
	 * Applies the dialog style and theme. A dialog which gets recreated from a saved instance state
	 * is dismissed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setRetainInstance(true);
		// setStyle has to run before the dialog is created. STYLE_NO_TITLE removes the platform
		// title because dlg_base has its own title area.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QhTheme_Dialog);

		super.onCreate(savedInstanceState);

		// None of this class's fields, including callbacks and listeners, are written to the saved
		// state. A recreated instance takes this branch.
		if (null != savedInstanceState)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("UI", Log.WARN, "BaseDialogFrg: dismissing dialog as save isntance != null");
			}

			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Any exception from this block is caught and logged only when logging is enabled.
		try
		{
			if (getDialog() == null)
			{
				setShowsDialog(false);
			}
			super.onActivityCreated(savedInstanceState);
		}
		catch (Exception ex)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("UI", Log.WARN, "BaseDialogFrg: Error in onActivityCreated()");
			}
		}
	}

	/**
	 * Creates an instance of the ContentDialog class. Because we drive our own implementation of a
	 * dialog here, the create view implementation for the dialog is implemented in the
	 * ContentDialog.setContentView() method.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dlg = new ContentDialog(getActivity(), R.style.QhTheme_Dialog);
		dlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The default content is a single description text. Stored description values are applied
		// here because the setters could not reach the view earlier.
		View view = inflater.inflate(R.layout.dlg_desc_text, container, false);

		descriptionView = (TextView)view.findViewById(R.id.tvDescription);

		if (-1 != descriptionResId)
		{
			descriptionView.setText(descriptionResId);
		}
		else if (null != descriptionText)
		{
			descriptionView.setText(descriptionText);
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		if (null != getDialog())
		{
			if (getRetainInstance())
			{
				getDialog().setDismissMessage(null);
			}
		}

		super.onDestroyView();
	}

	/**
	 * This method gets called, when the user pressed the positive button of the dialog. If a
	 * callback was set, it gets notified and its result decides whether the dialog gets
	 * dismissed; without a callback the dialog is dismissed.
	 */
	protected void onPositiveClick()
	{
		// If the callback was set, then notify the caller about the button press.
		if ((null != positiveCallback ? positiveCallback.onPositive(this) : true))
		{
			// Runs only when no callback is set or the callback returned true.
			dismiss();
		}
	}

	/**
	 * This method gets called, when the user pressed the negative button of the dialog. If a
	 * callback was set, it gets notified and its result decides whether the dialog gets
	 * dismissed; without a callback the dialog is dismissed.
	 */
	protected void onNegativeClick()
	{
		// If the callback was set, then notify the caller about the button press.
		if ((null != negativeCallback ? negativeCallback.onNegative(this) : true))
		{
			// The same rule applies as in onPositiveClick.
			dismiss();
		}
	}

	protected void onCancelClick()
	{
		if (null != cancelListener)
		{
			cancelListener.onCancelled(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The listener is notified before super.onDismiss runs.
		if (null != dismissListener)
		{
			dismissListener.onDismissed(this);
		}

		super.onDismiss(dialog);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		refreshTexts(newConfig);
	}

	/**
	 * Only resource-based texts are re-resolved, e.g. after a locale change. Literal texts and
	 * icons stay as they were.
	 */
	protected void refreshTexts(Configuration newConfig)
	{
		if (-1 != titleResId && null != titleView)
		{
			titleView.setText(titleResId);
		}

		if (-1 != positiveResId && null != positiveButton)
		{
			positiveButton.setText(positiveResId);
		}

		if (-1 != negativeResId && null != negativeButton)
		{
			negativeButton.setText(negativeResId);
		}

		if (-1 != descriptionResId && null != descriptionView)
		{
			descriptionView.setText(descriptionResId);
		}
	}
}
