/*
 * RecyclerView adapter that lists apps, each with a checkbox, and reports clicks to one
 * SelectionListener. Binding looks up each icon in an in-memory LRU cache keyed by package name.
 * On a miss it starts an IconLoaderTask on a single background thread. The task hands its result
 * to applyIcon, which caches it and sets it only if the view still shows that package. addItem,
 * updateItem and removeItem change the list and then notify the matching position, sortItems
 * reorders it, and release tears down the list, cache and executor.
 */
package com.bratavio.platform.safebox.ui.appadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.utils.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * The backing list; release sets it to null, after which getItemCount reports 0.
     */
    private List<SelectableApp> items = new ArrayList<SelectableApp>();
    private IconCache iconCache;
    /**
     * Single-thread executor, so icon loads run one at a time in the order binds submitted them.
     */
    private final ExecutorService executor;
    private SelectionListener listener;


    public static class SelectableApp extends AppInfo implements Comparable<SelectableApp> {
        private boolean selected;

        public SelectableApp(String appName, String packageName, 
                long installTime, boolean selected) {
            super(appName, packageName, installTime);
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int compareTo(SelectableApp another) {
            return compareBySelectionAndInstallTime(another);
        }

        //sort descending order
        public int compareBySelectionAndInstallTime(final SelectableApp another) {
            // Starts at -1, meaning this sorts first; that value is kept when this is selected and
            // another is not.
            int result = -1;
            long app1Time;
            long app2Time;
            // Orders selected before unselected, then newer install time first. For example, if
            // both are unselected with times 100 and 300, the 100 app gets 1 and moves below. If
            // this is selected at 100 and another is unselected at 500, the result is -1 whatever
            // the times.
            if (!this.selected 
                    || another.selected) {
                if ((another.selected) 
                        && !this.selected) {
                    result = 1;
                } else {
                    app1Time = getInstallTime();
                    app2Time = another.getInstallTime();

                    if (app1Time == app2Time) {
                        result = 0;
                    } else if (app1Time < app2Time) {
                        result = 1;
                    }
                }
            }
            return result;
        }

    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appNameView;
        ImageView iconView;
        CheckBox checkBox; 

        AppViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Entries are sized in kilobytes, so the max size given to the constructor is a kilobyte
     * budget too.
     */
    private static class IconCache extends LruCache<String, Drawable> {

        protected int drawableSizeKb(String key, Drawable value) {
            return UiUtils.getBitmapByteCount(value) / 1024;
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
            return drawableSizeKb(key, value);
        }

        IconCache(int maxSize) {
            super(maxSize);
        }
    }

    private static class IconLoaderTask extends AsyncTask<String, Void, Drawable> {
        /**
         * Weak references let the view, context and adapter be collected while a load is pending;
         * the background step and the result step both check all three and do nothing if any is
         * gone.
         */
        private final WeakReference<ImageView> imageViewRef;
        private final WeakReference<Context> contextRef;
        private final WeakReference<AppListAdapter> adapterRef;
        private String packageName;

        IconLoaderTask(Context context, AppListAdapter adapter, ImageView imageView) {
            this.contextRef = new WeakReference<Context>(context); 
            this.adapterRef = new WeakReference<AppListAdapter>(adapter);
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return loadDrawable(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            applyDrawable(drawable);
        }

        protected Drawable loadDrawable(String... params) {
            Drawable appIcon = null;
            // Kept on the task so that onPostExecute passes the same key to applyIcon.
            packageName = params[0];
            if (null != contextRef.get() 
                    && null != imageViewRef.get()
                    && null != adapterRef.get()) {
                try {
                    // A failure is logged and leaves null, which applyDrawable replaces with the
                    // launcher icon.
                    appIcon = ApplicationUtils.getAppIcon(contextRef.get(), packageName);
                } catch (Exception exp) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("SAFE_BOX", Log.WARN, exp.getMessage());
                    }
                }
            }

            return appIcon;
        }

        protected void applyDrawable(Drawable drawable) {
            if (null != contextRef.get() 
                    && null != imageViewRef.get()
                    && null != adapterRef.get()) {
                if (drawable != null) {
                   adapterRef.get().applyIcon(packageName, drawable, imageViewRef.get());
                } else {
                    // The fallback icon is cached under the package name too, so later binds of
                    // that package reuse it instead of loading again.
                    drawable = ResourceHelper.getDrawableResource(R.drawable.ic_launcher);
                    adapterRef.get().applyIcon(packageName, drawable, imageViewRef.get());
                }
            }
        }
    }
  
    /**
     * A mechanism to notify an item is clicked
     */
    public interface SelectionListener {
        /**
         * Called when an item is selected
         * 
         * @param item object
         */
        void onAppClicked(SelectableApp item);
    }

    public AppListAdapter() {
        // The cache budget is one eighth of the heap limit, in kilobytes: a 256 MB limit of
        // 268435456 bytes gives 268435456 / 8 / 1024 = 32768 KB.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        final int cacheSize = maxMemory / 8 / 1024;

        iconCache = new IconCache(cacheSize);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View onCreateview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_manage_app, parent, false);
        AppViewHolder viewHolder = new AppViewHolder(onCreateview);
        viewHolder.appNameView = (TextView) onCreateview.findViewById(R.id.tvAppName);
        viewHolder.iconView = (ImageView) onCreateview.findViewById(R.id.ivAppIcon);
        viewHolder.checkBox = (CheckBox) onCreateview.findViewById(R.id.cbCheckBox);

        return viewHolder;
    }
  
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindApp(holder, position);
    }

    public void bindApp(AppViewHolder holder, int position) {
        // Positions outside the list are ignored and the holder is left as it was.
        if (position >= 0  && position < getItemCount()) {
            final SelectableApp app = items.get(position);
            if(null != app) {
                holder.appNameView.setText(app.getAppName());
                holder.checkBox.setChecked(app.isSelected());
    
                final String packageName = app.getPackageName();
                Drawable iconDrawable = loadIcon(packageName);
    
                if (null != iconDrawable) {
                    holder.iconView.setImageDrawable(iconDrawable);
                    // Tags the view with the package it now shows; applyIcon checks against this
                    // tag.
                    holder.iconView.setTag(packageName);
                } else {
                    // On a cache miss the icon loads off the main thread. Meanwhile the old image
                    // is blanked, so a recycled row does not show the previous app. The view is
                    // also tagged with the new package, so a late result for an earlier package is
                    // not shown.
                    IconLoaderTask task = new IconLoaderTask(holder.iconView.getContext(), this, holder.iconView);
                    task.executeOnExecutor(executor, packageName);
                    holder.iconView.setImageDrawable(null);
                    holder.iconView.setTag(packageName);
                }
    
                holder.itemView.setTag(holder);
                // The listener field is read at click time, not at bind time, so a later
                // setListener also applies to rows already bound.
                holder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onAppClicked(app);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    private Drawable loadIcon(String packageName) {
        Drawable iconDrawable = null;

        try {
            // A get on a cache that release has nulled throws here, is caught, and counts as a
            // miss.
            iconDrawable = iconCache.get(packageName);
        } catch (Exception exp) {
        }
        return iconDrawable;
    }

    private void applyIcon(String packageName, Drawable drawable, ImageView imageView) {
        try {
            iconCache.put(packageName, drawable);
            Object tagObject = imageView.getTag();
            // The view may have been rebound to another app while the task ran; only a matching
            // tag gets the drawable, though the cache is filled in both cases.
            if (packageName.equals(tagObject)) {
                imageView.setImageDrawable(drawable);
            }
        } catch (Exception exp) {
        }
    }

    public void clearIconCache() {
        iconCache.evictAll();
    }

    /**
     * Adds the item if it is not already in the list.
     */
    public void addItem(SelectableApp item) {
        // Duplicates are found with the equals that SelectableApp inherits from AppInfo; a new
        // item goes at the end.
        if (!items.contains(item)) {
            items.add(item);
            notifyItemInserted(items.size()-1);
        }
    }
  
    public void updateItem(SelectableApp item) {
        // Replaces the equal item in place; an item that is not found is ignored.
        int pos = this.items.indexOf(item);
        if (pos != -1) {
            items.set(pos, item);
            notifyItemChanged(pos);
        }
    }
    
    public void removeItem(String packageName) {
        // A probe built only for indexOf; whether it matches a listed item depends on how
        // AppInfo's equals treats the package name.
        SelectableApp app = new SelectableApp("", packageName, 0, false);
        int pos = this.items.indexOf(app);
        if (pos != -1) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Function used for setting the listener for selection events
     */
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    /**
     * Sort items in the following order: 1) checked is true on top 2) check app
     * by install time
     */
    public void sortItems() {
        Collections.sort(items);
        // Any position may move in a sort, so the whole list is rebound instead of notifying
        // single moves.
        notifyDataSetChanged();
    }
    
    public void release() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (iconCache != null) {
            iconCache.evictAll();
            iconCache = null;
        }
        if(executor != null) {
            // shutdown stops new icon loads from being accepted but lets loads already submitted
            // finish.
            executor.shutdown();
        }
    }
}
