/*
 * Shows switch items as icon-only rows, each keyed by an integer id that also serves as its stable
 * RecyclerView id. Taps and long taps pass the item and its holder to the FloatingWindowUi
 * callback. Items live in a public list indexed by adapter position, and id lookups scan it
 * linearly.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.platform.floatingwindow.R;

import java.util.ArrayList;

public class SwitchesAdapter extends RecyclerView.Adapter<SwitchesAdapter.SwitchViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    public static class SwitchItem {

        public final int id;

        /**
         * Not read by this adapter; binding uses only icon, and lookups use only id.
         */
        public int state;

        public Drawable icon;

        public SwitchItem(int id) {
            this.id = id;
        }
    }

    public final ArrayList<SwitchItem> items = new ArrayList<>();

    private final FloatingWindowUi callback;

    public SwitchesAdapter(FloatingWindowUi callback) {
        this.callback = callback;
        // Stable ids let RecyclerView match rows across data changes by id, which requires every
        // item in the list to have a distinct id.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The int id is widened to long.
        return items.get(position).id;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fw_list_item_switches, parent, false);
        SwitchViewHolder holder = new SwitchViewHolder(itemView);
        itemView.setTag(holder);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        SwitchItem item = items.get(position);
        // A null icon leaves the image view empty.
        holder.iconView.setImageDrawable(item.icon);
    }

    @Override
    public boolean onLongClick(View view) {
        SwitchViewHolder holder = (SwitchViewHolder) view.getTag();

        int adapterPos = holder.getAdapterPosition();

        // Positions of -1 during pending layout changes are ignored.
        if (adapterPos >= 0 && adapterPos < items.size()) {
            SwitchItem item = items.get(adapterPos);
            callback.onSwitchLongClick(item, holder);
        }
        // Consumes the long press so onClick does not also fire for it.
        return true;
    }

    @Override
    public void onClick(View view) {
        SwitchViewHolder holder = (SwitchViewHolder) view.getTag();

        int adapterPos = holder.getAdapterPosition();

        if (adapterPos >= 0 && adapterPos < items.size()) {
            SwitchItem item = items.get(adapterPos);
            callback.onSwitchClick(item, holder);
        }
    }

    /**
     * Returns the index of the first item with this id, or -1 when none matches.
     */
    private int indexOfId(int id) {
        for (int index = 0; index < items.size(); index++) {
            if (id == items.get(index).id) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first item with this id, or null when none matches.
     */
    public SwitchItem findItem(int id) {
        for (SwitchItem item : items) {
            if (id == item.id) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(int id) {
        int index = indexOfId(id);
        notifyItemChanged(index);
    }

    public static class SwitchViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        SwitchViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
