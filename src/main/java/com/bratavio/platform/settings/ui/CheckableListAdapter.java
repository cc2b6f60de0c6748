package com.bratavio.platform.settings.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.settings.R;
import com.bratavio.platform.holders.CheckBoxHolder;

import java.util.ArrayList;

/**
 * Lists settings as checkbox rows; tapping a row toggles it unless the adapter is locked.
 */
public class CheckableListAdapter extends
	RecyclerView.Adapter implements
	View.OnClickListener {

	/** The items. */
	private ArrayList<SettingItem> items;

	/** The listener. */
	private OnItemClickListener listener;

	/** The locked. */
	private boolean locked;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Cast holds because createHolder only ever creates CheckBoxHolder, whatever the view
		// type.
		bindHolder((CheckBoxHolder) holder, position);
	}

	/**
	 * Instantiates a new checkable list adapter.
	 */
	public CheckableListAdapter() {
		super();
		items = new ArrayList<SettingItem>();
	}

	/**
	 * Instantiates a new checkable list adapter.
	 * 
	 * @param settingsItems
	 *          the settings items
	 */
	public CheckableListAdapter(ArrayList<SettingItem> settingsItems) {
		// The caller's list is kept, not copied, so later changes to it appear here after a
		// notify. It must not be null.
		items = settingsItems;
	}

	/**
	 * Inflates a single checkbox row and creates its holder.
	 * 
	 * @param parent
	 *          The ViewGroup into which the new View will be added.
	 * @param viewType
	 *          The view type of the new View.
	 * 
	 * @return A new holder for the inflated row.
	 */
	public CheckBoxHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_single_checkbox_text, parent, false);
		// The whole row is the click target. The holder is set as its tag so onClick can recover
		// it.
		v.setOnClickListener(this);
		CheckBoxHolder holder = new CheckBoxHolder(v);
		holder.caption = (TextView) v.findViewById(R.id.tvTitle);
		holder.checkBox = (CheckBox) v.findViewById(R.id.cbSelected);
		v.setTag(holder);

		return holder;
	}

	/**
	 * Bind holder.
	 * 
	 * @param holder
	 *          the holder
	 * @param position
	 *          the position
	 */
	public void bindHolder(CheckBoxHolder holder, int position) {

		ViewGroup viewPar = (ViewGroup) holder.caption.getParent();

		// The lock state is applied on every bind; this is why lock and unlock rebind all rows.
		if (locked) {

			viewPar.setEnabled(false);

		} else {
			viewPar.setEnabled(true);
		}
		holder.caption.setText(items.get(position).getName());
		holder.checkBox.setChecked(items.get(position).isEnabled());
		holder.caption.setEnabled(!locked);
		holder.checkBox.setEnabled(!locked);

	}

	/**
	 * Locks the set of checkboxes from having their checked states changed.
	 */
	public void lock() {
		locked = true;
		// Rebinds the visible rows so they show as disabled.
		notifyDataSetChanged();
	}

	/**
	 * Unlocks the set of checkboxes allow their checked states to be changed.
	 */
	public void unlock() {
		locked = false;
		notifyDataSetChanged();
	}

	/**
	 * Returns the total number of items in the data set hold by the adapter.
	 * 
	 * @return The total number of items in this adapter.
	 */
	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Sets the on item click listener.
	 * 
	 * @param itemClickListener
	 *          the new on item click listener
	 */
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.listener = itemClickListener;
	}

	/**
	 * Toggles the clicked row's checkbox unless locked, stores the new state
	 * in its item and notifies the listener.
	 * 
	 * @param v
	 *          The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Clicks while locked are ignored: no toggle, no item update, no callback.
		if (!locked) {
			CheckBoxHolder holder = (CheckBoxHolder) v.getTag();
			int position = holder.getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			holder.checkBox.setChecked(holder.checkBox.isChecked() ? false : true);
			if (holder.checkBox.isChecked())
			{
			    // The item keeps the checked state, so a later rebind shows the same value.
			    items.get(position).setEnabled(true);
			}
			else
			{
	            items.get(position).setEnabled(false);
			}
			// The listener is optional.
			if (listener != null) {
				listener.onItemClick(v, items.get(position), position);
			}
		}
	}

	/**
	 * The listener interface for receiving onItemClick events.
	 * The class that is interested in processing a onItemClick
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's setOnItemClickListener method. When
	 * the onItemClick event occurs, that object's appropriate
	 * method is invoked.
	 */
	public static interface OnItemClickListener {

		/**
		 * On item click.
		 * 
		 * @param view
		 *          the view
		 * @param item
		 *          the item
		 * @param position
		 *          the position
		 */
		public void onItemClick(View view, SettingItem item, int position);
	}

}
