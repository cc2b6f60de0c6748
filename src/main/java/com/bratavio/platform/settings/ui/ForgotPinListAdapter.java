/*
 * Extends the settings list adapter with rows for a forgotten-PIN screen: arrow headers, a contact
 * row with an SMS button, and an account login row with a spinner and a password field. Each item
 * class returns a view type number from getViewType. createHolder switches on the same numbers (7
 * to 10) to inflate the matching layout and holder, and leaves any other type to the parent.
 * Holders bind listeners supplied either by the adapter or by the item itself, so callbacks stay
 * with the code that builds the items. addItem and removeItemsFrom let the screen grow or cut the
 * list at runtime, with per-row notifications.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.SettingsListAdapter;

public class ForgotPinListAdapter extends SettingsListAdapter {
	
	
	
	/**
	 * Routes creation through the overriding createHolder, so the types below are inflated here
	 * rather than only in the parent.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public SettingsViewHolder createHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		SettingsViewHolder holder = null;

		// The case numbers must match getViewType in the item classes: 7 for ArrowTextItem, 8 for
		// ArrowItem, 9 for ContactItem and 10 for EditSpinnerItem. Changing one side alone sends
		// the item to a holder whose cast in bind fails.
		switch (viewType) {
		
		case 7:
			holder = new ArrowTextViewHolder(inflater.inflate(
					R.layout.gs_list_item_single_text_arrow, parent, false));
			break;

		case 8:
			holder = new ArrowViewHolder(inflater.inflate(
					R.layout.gs_list_item_double_text_arrow, parent, false));
			break;

		case 9:
			holder = new SmsViewHolder(inflater.inflate(
					R.layout.gs_list_item_double_text_button, parent, false));
			break;

		case 10:
			holder = new GoogleAuthViewHolder(inflater.inflate(
					R.layout.gs_list_item_google_auth, parent, false));
			break;

		default:
			holder = super.createHolder(parent, viewType);
			break;
		}

		return holder;
	}

	/**
	 * Inserts the item at the given position.
	 */
	public void addItem(SettingsItem item, int position) {
		// Inserting shifts later items up by one, and notifyItemInserted then lets RecyclerView
		// add just this row instead of rebinding the whole list.
		items.add(position, item);
		notifyItemInserted(position);
	}

	/**
	 * True when an item stands at this position.
	 */
	public boolean hasItemAt(int position) {
		// Negative or past-the-end positions give false, which is also what ends the loop in
		// removeItemsFrom.
		return position >= 0 && position < items.size();
	}

	/**
	 * Removes every item from the given position onwards.
	 */
	public void removeItemsFrom(int position) {
		// Removes at the same index each pass, since later items shift down into it. With five
		// items and position 2, if each call drops one item, the loop runs three times and leaves
		// indices 0 and 1. A position at or past the end removes nothing.
		while (hasItemAt(position)) {
			removeItemAt(position);
		}
	}

	public static class ArrowItem extends HeaderDoubleTextItem {
		/**
		 * Both constructors overwrite this default with the color passed in.
		 */
		public int color = Color.BLACK;
		// 1 shows the down arrow, any other value the up arrow
		public int direction = 1;

		public ArrowItem(int id, String title, String description, int color) {
			super(id, title, description);
			this.color = color;
		}

		public ArrowItem(int id, String title, String description, int color,
				int direction) {
			super(id, title, description);
			this.color = color;
			this.direction = direction;
		}

		public int getColor() {
			return color;
		}

		public int getDirection() {
			return direction;
		}

		@Override
		public int getViewType() {
			return 8;
		}
	}

	public static class ArrowTextItem extends HeaderSingleTextItem {
		public int color = Color.BLACK;
		// 1 shows the down arrow, any other value the up arrow
		public int direction = 1;

		public ArrowTextItem(int id, String title, int color) {
			super(id, title);
			this.color = color;
		}

		public ArrowTextItem(int id, String title, int color, int direction) {
			super(id, title);
			this.color = color;
			this.direction = direction;
		}

		public int getColor() {
			return color;
		}

		public int getDirection() {
			return direction;
		}

		@Override
		public int getViewType() {
			return 7;
		}
	}

	public static class ContactItem extends DoubleTextItem {

		/**
		 * Rendered by SmsViewHolder (type 9); the holder code shown here never reads it.
		 */
		public final IContact contact;

		public ContactItem(int id, String title, String description,
				IContact contact) {
			super(id, title, description);
			this.contact = contact;
		}

		@Override
		public int getViewType() {
			return 9;
		}
	}

	public static class GoogleAuthViewHolder extends SettingsViewHolder {
		public final Spinner accountSpinner;
		public final EditText passwordField;
		/**
		 * Remembers which item's watcher is attached so the next bind can detach it. Without this,
		 * a recycled holder would keep firing the previous item's watcher and pile up watchers on
		 * the field.
		 */
		private TextWatcher boundTextWatcher;

		public final Button loginButton;

		public GoogleAuthViewHolder(View v) {
			super(v);

			loginButton = (Button) v.findViewById(R.id.btnLogin);

			accountSpinner = (Spinner) v.findViewById(R.id.spGoogleAuth);

			passwordField = (EditText) v.findViewById(R.id.etGoogleAuthPassword);
		}

		@Override
		public void bind(SettingsItem item, View.OnClickListener listener) {
			EditSpinnerItem gItem = (EditSpinnerItem) item;

			accountSpinner.setAdapter(gItem.spinnerAdapter);
			accountSpinner.setOnItemSelectedListener(gItem.itemSelectedListener);
			// Restores the item's stored selection; selectedPosition starts at 0, the first entry
			// of the spinner adapter.
			accountSpinner.setSelection(gItem.selectedPosition);

			// The old watcher is detached before clearing, so the cleared text is not reported to
			// it. setText("") also runs before the new watcher is added, so the new item does not
			// see it either, and the password is blank after every bind.
			if (boundTextWatcher != null) {
				passwordField.removeTextChangedListener(boundTextWatcher);
			}
			passwordField.setText("");
			passwordField.addTextChangedListener(gItem.textWatcher);
			boundTextWatcher = gItem.textWatcher;
			passwordField.setOnEditorActionListener(gItem.editorActionListener);

			// The holder is stored as the button's tag so a handler given only the clicked view
			// can reach the spinner and password field.
			loginButton.setTag(this);

			loginButton.setEnabled(true);

			loginButton.setOnClickListener(gItem.clickListener);
			loginButton.setTag(this);
			loginButton.setClickable(true);

		}

		@Override
		public void setEnabledState(boolean enableState) {
			// Only the login button changes; the spinner and password field stay editable in
			// either state.
			loginButton.setEnabled(enableState);
		}

		@Override
		public void setHighlighted(boolean isHighlighted) {

		}

	}

	public static class SmsViewHolder extends DoubleTextHolder {
		public final Button smsButton;

		public SmsViewHolder(View v) {
			super(v);
			smsButton = (Button) v.findViewById(R.id.btnSms);
		}

		@Override
		public void bind(SettingsItem item, View.OnClickListener listener) {
			super.bind(item, listener);

			smsButton.setOnClickListener(listener);
			// Tagging the button with its holder lets the shared listener, which receives only the
			// view, get back to this row.
			smsButton.setTag(this);
		}

		@Override
		public void setEnabledState(boolean enableState) {
			super.setEnabledState(enableState);
			smsButton.setEnabled(enableState);
		}

	}

	public static class ArrowViewHolder extends DoubleTextHolder {
		final ImageView arrowImage;

		public ArrowViewHolder(View v) {
			super(v);
			arrowImage = (ImageView) v.findViewById(R.id.ivArrow);

		}

		@Override
		public void bind(SettingsItem item, View.OnClickListener listener) {
			super.bind(item, listener);
			ArrowItem gItem = (ArrowItem) item;

			titleView.setTextColor(gItem.getColor());

			// Direction 1 picks the down arrow, and any other value picks the up arrow.
			if (gItem.getDirection() == 1) {
				// Up to API 22 the one-argument getDrawable is used; newer releases call the
				// overload that takes a Theme, passing null so no theme is applied.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					arrowImage
							.setImageDrawable(ApplicationManager
									.getAppContext()
									.getResources()
									.getDrawable(
											R.drawable.ic_arrow_medium_down));
				} else {
					arrowImage.setImageDrawable(ApplicationManager
							.getAppContext()
							.getResources()
							.getDrawable(R.drawable.ic_arrow_medium_down,
									null));
				}
			} else {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					arrowImage
							.setImageDrawable(ApplicationManager
									.getAppContext()
									.getResources()
									.getDrawable(R.drawable.ic_arrow_medium_up));
				} else {
					arrowImage.setImageDrawable(ApplicationManager
							.getAppContext()
							.getResources()
							.getDrawable(R.drawable.ic_arrow_medium_up, null));
				}
			}
		}

		@Override
		public void setEnabledState(boolean enableState) {
			super.setEnabledState(enableState);
		}
	}

	public static class ArrowTextViewHolder extends SingleTextHolder {
		final ImageView arrowImage;

		public ArrowTextViewHolder(View v) {
			super(v);
			arrowImage = (ImageView) v.findViewById(R.id.ivArrow);

		}

		@Override
		public void bind(SettingsItem item, View.OnClickListener listener) {
			super.bind(item, listener);
			ArrowTextItem gItem = (ArrowTextItem) item;

			titleView.setTextColor(gItem.getColor());

			// Makes the same choice as ArrowViewHolder: the title color comes from the item, and
			// direction 1 gives the down arrow.
			if (gItem.getDirection() == 1) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					arrowImage
							.setImageDrawable(ApplicationManager
									.getAppContext()
									.getResources()
									.getDrawable(
											R.drawable.ic_arrow_medium_down));
				} else {
					arrowImage.setImageDrawable(ApplicationManager
							.getAppContext()
							.getResources()
							.getDrawable(R.drawable.ic_arrow_medium_down,
									null));
				}
			} else {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					arrowImage
							.setImageDrawable(ApplicationManager
									.getAppContext()
									.getResources()
									.getDrawable(R.drawable.ic_arrow_medium_up));
				} else {
					arrowImage.setImageDrawable(ApplicationManager
							.getAppContext()
							.getResources()
							.getDrawable(R.drawable.ic_arrow_medium_up, null));
				}
			}
		}

		@Override
		public void setEnabledState(boolean enableState) {
			super.setEnabledState(enableState);
		}

	}

	/**
	 * Carries the login row's spinner adapter and listeners from the code that builds the list
	 * into GoogleAuthViewHolder, which attaches them on each bind.
	 */
	public static class EditSpinnerItem extends SettingsItem {
		public final ArrayAdapter<String> spinnerAdapter;
		public final AdapterView.OnItemSelectedListener itemSelectedListener;
		public final View.OnClickListener clickListener;
		public final TextWatcher textWatcher;
		public final TextView.OnEditorActionListener editorActionListener;
		public String title ;
		public EditSpinnerItem(int id, ArrayAdapter<String> spinnerAdapter,
				AdapterView.OnItemSelectedListener onItemSelectedListener,
				View.OnClickListener onClickListener, TextWatcher textWatcher,
				TextView.OnEditorActionListener editorActionListener) {
			super(id);
			this.spinnerAdapter = spinnerAdapter;
			this.itemSelectedListener = onItemSelectedListener;
			this.clickListener = onClickListener;
			this.textWatcher = textWatcher;
			this.editorActionListener = editorActionListener;
		}

		/**
		 * The index handed to setSelection each time the row binds.
		 */
		public int selectedPosition = 0;

		@Override
		public int getViewType() {
			return 10;
		}

	}

}
