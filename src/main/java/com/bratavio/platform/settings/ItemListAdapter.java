/*
 * Backs a RecyclerView list of selectable entries: group rows with a contact icon, checkbox and
 * title, and plain checkbox rows with a title. Each SelectionEntry reports its view type through
 * onStart, 0 for GroupItem and 1 for CheckBoxItem, and inflateViewHolder turns that type into an
 * IconViewHolder or a CheckBoxViewHolder. Each holder's bind fills its row and routes clicks to
 * the adapter, whose onClick reads the holder back from the clicked view's tag and forwards the
 * position and entry to the SelectionListener. Group icons come from an in-memory LRU cache or, on
 * a miss, from an AsyncTask that loads a contact photo off the UI thread and fills the cache.
 */
package com.bratavio.platform.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One list both feeds the RecyclerView and answers lookups; each mutator below changes the list
 * and then sends the matching notify call, so view and list stay in step only when changes go
 * through these methods.
 */
public class ItemListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; while null, clicks are ignored.
     */
    private SelectionListener listener = null;
    private final ArrayList<SelectionEntry> items = new ArrayList<>();
    /**
     * Shared by all IconViewHolders of this adapter, keyed by a group's settingsKey.
     */
    private final DrawableCache iconCache = new DrawableCache();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemToHolder((ContactViewHolder) holder, position);
    }

    public void setOnItemClickListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies at the new last index, e.g. with 3 entries the new one lands at 3.
     */
    public void addItem(SelectionEntry item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * pos may range from 0 to size inclusive; otherwise ArrayList throws IndexOutOfBoundsException
     * before anything is notified.
     */
    public void insertItem(SelectionEntry item, int pos) {
        items.add(pos, item);
        notifyItemInserted(pos);
    }

    public void replaceItem(SelectionEntry item, int pos) {
        items.set(pos, item);
        notifyItemChanged(pos);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException before any notify.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the live backing list, not a copy; changes made through it reach the adapter, but
     * the RecyclerView is not told until the caller sends a notify call.
     */
    public ArrayList<SelectionEntry> getItems() {
        return items;
    }

    /**
     * Collects, in list order, every entry of either kind whose settingsKey equals key; no match
     * gives an empty list, and an entry with a null settingsKey throws NullPointerException here.
     */
    public ArrayList<SelectionEntry> getItemsByKey(String key) {
        ArrayList<SelectionEntry> list = new ArrayList<>();
        for (SelectionEntry item : items) {
            if (item.settingsKey.equals(key))
                list.add(item);
        }
        return list;
    }

    /**
     * Matches by each entry's own equals, which compares titles within the same subclass, so the
     * first entry of that kind with an equal title wins, not necessarily the same object; -1 when
     * none matches.
     */
    public int indexOf(SelectionEntry item) {
        int pos = 0;
        for (SelectionEntry k : items) {
            if (k.equals(item))
                return pos;
            pos++;
        }
        return -1;
    }

    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ContactViewHolder viewHolder = null;

        // Types come from getItemViewType: 0 for a group row with icon, 1 for a checkbox row; any
        // other value falls through and null is returned.
        switch (viewType) {
            case 0:
                View v = layoutInflater.inflate(R.layout.list_item_checkbox_icon_double_text, parent, false);
                viewHolder = new IconViewHolder(v);
                break;
            case 1:
                v = layoutInflater.inflate(R.layout.contact_list_item_single_text_checkbox, parent, false);
                viewHolder = new CheckBoxViewHolder(v);
                break;
        }

        return viewHolder;
    }

    /**
     * The holder kind was chosen from this entry's view type, so the cast inside each bind matches
     * the entry's class.
     */
    public void bindItemToHolder(ContactViewHolder holder, int position) {
        SelectionEntry item = items.get(position);
        holder.bind(item, this);
    }

    /**
     * The holder comes from the row view's tag, which each bind sets to itself; getAdapterPosition
     * gives -1 while the row has no current position, e.g. just after removal with a layout
     * pending, and such clicks are dropped.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            ContactViewHolder holder = (ContactViewHolder) v.getTag();
            int pos = holder.getAdapterPosition();
            if (-1 != pos) {
                SelectionEntry item = items.get(pos);
                listener.onItemClick(this, pos, v, item, holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the entry, so a new entry kind needs a matching case in inflateViewHolder.
        return items.get(position).onStart();
    }

    /**
     * Returns the first GroupItem whose settingsKey equals key, or null; CheckBoxItems with that
     * key are skipped.
     */
    public GroupItem findGroupItem(String key) {
        for (SelectionEntry item : items) {
            if (item.settingsKey.equals(key) && item instanceof GroupItem)
                return ((GroupItem) item);
        }
        return null;
    }

    private Drawable getCachedIcon(String key) {
        return iconCache.get(key);
    }

    private void cacheIcon(String key, Drawable icon) {
        iconCache.put(key, icon);
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute back on it; the key field set in the
     * first is what the second caches under.
     */
    private class IconLoadTask extends AsyncTask<String, Void, Drawable> {

        /**
         * Holds the ImageView weakly so a view dropped by the list can be collected while the task
         * runs; each later use checks get() for null.
         */
        public IconLoadTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyDrawable(drawable);
        }

        protected Drawable loadIcon(String... params) {
            Drawable drawable = null;
            key = params[0];
            // Skips the lookup when the view is already gone; a cancel after the lookup also
            // yields null.
            if (imageViewRef.get() != null) {
                Bitmap bitmap = ContactLookup.getContactPhoto(ApplicationManager.getAppContext(), key);
                if (bitmap != null && !isCancelled())
                    drawable = new BitmapDrawable(ApplicationManager.getAppContext().getResources(), bitmap);
            }
            return drawable;
        }

        /**
         * Caches every loaded drawable even if its row has moved on, but sets it only while the
         * view's tag is still this task; rebinding replaces or clears the tag, so a late result
         * cannot land on another group's row.
         */
        protected void applyDrawable(Drawable drawable) {
            if (imageViewRef.get() != null && drawable != null) {
                cacheIcon(key, drawable);
                if (this == imageViewRef.get().getTag())
                    imageViewRef.get().setImageDrawable(drawable);
            }
        }

        String key;
        WeakReference<ImageView> imageViewRef;
    }

    // Sized in kilobytes, limited to an eighth of the maximum heap
    private static class DrawableCache extends LruCache<String, Drawable> {

        public DrawableCache() {
            // Example: a 256 MB max heap gives 262144 KB / 8 = 32768 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            // Integer division rounds down: a drawable under 1024 bytes counts as 0, a 100x100
            // ARGB_8888 bitmap of 40000 bytes counts as 39.
            return getDrawableBytes(value) / 1024;
        }

        public static int getDrawableBytes(Drawable drawable) {
            int bytes = 0;
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // From KitKat, getAllocationByteCount also counts memory kept from a larger bitmap
                // reused in place; earlier versions only have getByteCount.
                bytes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                        bitmap.getAllocationByteCount() :
                        bitmap.getByteCount();
            } else {
                // Rough estimate from the intrinsic size
                bytes = drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
            }
            return bytes;
        }
    }

    /**
     * Gets the adapter, the position read at click time, the clicked row view, its entry and its
     * holder.
     */
    public interface SelectionListener {
        void onItemClick(ItemListAdapter adapter, int position, View view, SelectionEntry item, ContactViewHolder holder);
    }

    /**
     * Each bind receives the adapter as click listener and must set the row's tag to the holder,
     * since onClick reads it back.
     */
    public static abstract class ContactViewHolder extends RecyclerView.ViewHolder {

        public ContactViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(SelectionEntry item, View.OnClickListener listener);
    }

    /**
     * Top-level entry with view type 0; depth starts at 0 and children stays null until
     * setChildren.
     */
    public static class GroupItem extends SelectionEntry {
        public int depth;
        public String title;
        public ArrayList<ItemListAdapter.CheckBoxItem> children;

        public GroupItem(String title, String key, com.bratavio.lib.system.telephony.contact.IPhoneNumber[] phones, boolean checked, boolean expanded) {
            this.title = title;
            this.settingsKey = key;
            this.numbers = phones;
            this.checked = checked;
            this.expanded = expanded;
            this.depth = 0;
        }

        /**
         * Accessors here return fields under their own names: onStop gives depth,
         * copyLoggerProperties title, getSettingsKey children, getPassword settingsKey,
         * copyAllAssets checked, resetSettings expanded.
         */
        public int onStop() {
            return depth;
        }

        public void setDepth(int depth) {
            this.depth = depth;
        }

        public String copyLoggerProperties() {
            return title;
        }

        public ArrayList<CheckBoxItem> getSettingsKey() {
            return children;
        }

        public void setChildren(ArrayList<CheckBoxItem> children) {

            this.children = children;
        }

        @Override
        public int onStart() {
            return 0;
        }

        public String getPassword() {

            return settingsKey;
        }

        public boolean copyAllAssets() {

            return checked;
        }

        public void setChecked(boolean checked) {

            this.checked = checked;
        }

        public boolean resetSettings() {

            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Equal by title only, so two groups with different keys but the same title are equal; a
         * null title throws NullPointerException unless both are the same object.
         */
        @Override
        public boolean equals(Object object) {
            boolean result;
            if (this == object) {
                result = true;
            } else {
                result = object instanceof GroupItem;
                if (result && object instanceof GroupItem) {
                    GroupItem other = (GroupItem) object;
                    result = title.equals(other.title);
                } else {
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Child entry with view type 1; group links back to the GroupItem passed to the constructor.
     */
    public static class CheckBoxItem extends SelectionEntry {
        public GroupItem group;
        public String title;

        public CheckBoxItem(String title, String key, com.bratavio.lib.system.telephony.contact.IPhoneNumber[] phones, boolean checked, boolean expanded, GroupItem group) {
            this.title = title;
            this.settingsKey = key;
            this.numbers = phones;
            this.checked = checked;
            this.expanded = expanded;
            this.group = group;
        }

        @Override
        public int onStart() {

            return 1;
        }

        public String getSettingsKey() {

            return settingsKey;
        }

        /**
         * Here getPassword gives checked, copyAllAssets expanded, onStop title and
         * copyLoggerProperties group.
         */
        public boolean getPassword() {

            return checked;
        }

        public void setChecked(boolean checked) {

            this.checked = checked;
        }

        public boolean copyAllAssets() {
            return expanded;
        }

        public void setExpanded(boolean expand) {
            expanded = expand;
        }


        /**
         * Same title-only rule as GroupItem; a CheckBoxItem never equals a GroupItem.
         */
        @Override
        public boolean equals(Object object) {
            boolean result;
            if (this == object) {
                result = true;
            } else {
                result = object instanceof CheckBoxItem;
                if (result && object instanceof CheckBoxItem) {
                    CheckBoxItem other = (CheckBoxItem) object;
                    result = title.equals(other.title);
                } else {
                    result = false;
                }
            }
            return result;
        }

        public String onStop() {
            return title;
        }

        public GroupItem copyLoggerProperties() {
            return group;
        }
    }

    /**
     * onStart must return a view type that inflateViewHolder handles.
     */
    public static abstract class SelectionEntry {
        public String settingsKey;
        public com.bratavio.lib.system.telephony.contact.IPhoneNumber[] numbers;
        public boolean checked;
        public boolean expanded;

        public abstract int onStart();
    }

    public static class CheckBoxViewHolder extends ItemListAdapter.ContactViewHolder {
        public final TextView titleView;
        public final CheckBox checkBox;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
        }

        @Override
        public void bind(SelectionEntry item, View.OnClickListener listener) {
            ItemListAdapter.CheckBoxItem checkBoxItem = (ItemListAdapter.CheckBoxItem) item;

            titleView.setText(checkBoxItem.title);
            checkBox.setChecked(((ItemListAdapter.CheckBoxItem) item).getPassword());

            // Tag set so onClick can find this holder from the row.
            itemView.setTag(this);
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Non-static because bind uses the adapter's icon cache and creates IconLoadTask, an inner
     * class of the adapter.
     */
    public class IconViewHolder extends ItemListAdapter.ContactViewHolder {

        public final TextView titleView;
        public final TextView descriptionView;
        public final CheckBox checkBox;
        public final ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbSelected);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

        @Override
        public void bind(SelectionEntry item, View.OnClickListener listener) {
            ItemListAdapter.GroupItem group = (ItemListAdapter.GroupItem) item;

            titleView.setText(group.title);
            descriptionView.setVisibility(View.GONE);
            // Shows checked, which copyAllAssets returns for a group.
            checkBox.setChecked(group.copyAllAssets());
            itemView.setOnClickListener(listener);

            // Cancel any pending task
            if (iconView.getTag() != null) {
                // Cancelling the load started for the row's previous item keeps it from delivering
                // into this view; AsyncTask then skips its onPostExecute.
                ItemListAdapter.IconLoadTask task = (ItemListAdapter.IconLoadTask) iconView.getTag();
                task.cancel(true);
            }

            // Keyed by settingsKey, which getPassword returns for a group.
            Drawable icon = getCachedIcon(group.getPassword());

            if (icon != null) {
                iconView.setImageDrawable(icon);
                // Clearing the tag means a task still running for an earlier item no longer
                // matches and won't overwrite this icon.
                iconView.setTag(null);
            } else {
                // Set default icon for ContactViewHolder
                iconView.setImageResource(R.drawable.ic_contact_black);

                ItemListAdapter.IconLoadTask task = new ItemListAdapter.IconLoadTask(iconView);
                task.execute(group.getPassword());

                // The tag ties the view to this task: applyDrawable checks it and the next bind
                // cancels it.
                iconView.setTag(task);
            }

            itemView.setTag(this);
        }
    }
}
