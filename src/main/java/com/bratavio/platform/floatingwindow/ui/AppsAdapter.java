/*
 * Lists apps by package name in a RecyclerView and loads each icon off the UI thread into an LRU
 * cache keyed by package name and bounded by memory. On bind, a cached icon is shown directly.
 * Otherwise a placeholder is shown and an IconLoadTask is started and stored as the icon view's
 * tag; the tag marks which load the view is waiting for and lets a later rebind cancel it. A tap
 * removes the row and, for anything but the "SYSTEM_APP" entry, adds the package to the excluded
 * list. It then refreshes RAM info and hides the list once it is empty, and a long tap opens app
 * info.
 */
package com.bratavio.platform.floatingwindow.ui;

import com.bratavio.lib.logging.LogHelper;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.utils.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    public static class AppItem {

        public final String packageName;

        public AppItem(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public boolean equals(Object obj) {
            // Items with the same package name compare equal.
            return (this == obj) || ((obj instanceof AppItem)
                    && packageName.equals(((AppItem) obj).packageName));
        }
    }

    // Icon cache limited to a tenth of the max heap, sized in KB.
    private static class IconCache extends LruCache<String, Drawable> {

        IconCache() {
            // Capacity is in KB: the division by 10 binds before the shift, so a 268435456-byte
            // heap limit gives 26843545 >> 10 = 26214 KB.
            super((int) (Runtime.getRuntime().maxMemory() / 10 >> 10));
        }

        @Override
        protected int sizeOf(String packageName, Drawable value) {
            // Sizes are reported in KB to match the capacity unit, so an icon under 1024 bytes
            // counts as 0.
            return OptimizationHelper.getDrawableSize(value) >> 10;
        }

        @Override
        protected void entryRemoved(boolean evicted, String packageName, Drawable oldValue,
                                    Drawable newValue) {
            super.entryRemoved(evicted, packageName, oldValue, newValue);
        }
    }

    /**
     * Holds the adapter and image view only weakly, so a pending load does not keep either alive;
     * applyIcon checks for cleared references.
     */
    private static class IconLoadTask extends AsyncTask<String, Void, Drawable> {

        final WeakReference<AppsAdapter> adapterRef;
        final WeakReference<ImageView> imageRef;

        IconLoadTask(AppsAdapter adapter, ImageView image) {
            adapterRef = new WeakReference<>(adapter);
            imageRef = new WeakReference<>(image);
        }

        @Override
        protected Drawable doInBackground(String... packageName) {
            return loadIcon(packageName);
        }

        @Override
        protected void onPostExecute(Drawable icon) {
            applyIcon(icon);
        }

        /**
         * Runs on the background thread. Any exception, including the one thrown when the adapter
         * has already been collected, is logged at level 5 when logging is enabled and yields
         * null.
         */
        protected Drawable loadIcon(String... packageName) {
            Drawable icon = null;
            try {
                icon = OptimizationHelper.getAppIcon(adapterRef.get().callback, packageName[0]);
                if (icon != null) {
                    adapterRef.get().iconCache.put(packageName[0], icon);
                }
            } catch (Exception forNoSuchApp) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("FLOATING_WINDOW", 5,
                            "AppsAdapter: Error getting app icon for package = " + packageName[0]);
                }
                icon = null;
            }
            return icon;
        }

        protected void applyIcon(Drawable icon) {
            // If the view or adapter is gone or no icon was loaded, the placeholder stays.
            if ((adapterRef.get() == null) || (imageRef.get() == null) || (icon == null)) {
                return;
            }

            // Only apply if this task is still the one bound to the image view
            if (equals(imageRef.get().getTag())) {
                imageRef.get().setImageDrawable(icon);
                // Clearing the tag marks the view as having no pending load, so the next bind has
                // nothing to cancel.
                imageRef.get().setTag(null);
            }
        }
    }

    /**
     * Rows follow this list, and item count, binding and both click handlers index into it by
     * adapter position.
     */
    public final ArrayList<AppItem> apps = new ArrayList<>();

    private final FloatingWindowUi callback;
    private final IconCache iconCache;

    public AppsAdapter(FloatingWindowUi callback) {
        this.callback = callback;
        iconCache = new IconCache();
    }


    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fw_list_item_apps, parent, false);
        AppViewHolder holder = new AppViewHolder(itemView);
        // Storing the holder as the row's tag lets the shared click listeners recover the holder
        // and its position from the clicked view.
        itemView.setTag(holder);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        String packageName = apps.get(position).packageName;

        // A recycled view may still have a load running for its previous package. Cancelling it
        // means onPostExecute, and so applyIcon, never runs for that task.
        IconLoadTask pendingLoadTask = (IconLoadTask) holder.iconView.getTag();
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
        }

        Drawable cachedIcon = iconCache.get(packageName);
        if (cachedIcon != null) {
            holder.iconView.setTag(null);
            holder.iconView.setImageDrawable(cachedIcon);
        } else {
            IconLoadTask loadTask = new IconLoadTask(this, holder.iconView);
            // The tag is set before execute so that, when the task finishes, applyIcon finds
            // itself as the view's tag and applies the icon.
            holder.iconView.setTag(loadTask);
            holder.iconView.setImageResource(R.drawable.fw_ic_default_app);
            loadTask.execute(packageName);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        AppViewHolder holder = (AppViewHolder) view.getTag();
        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition can be -1 while the row is being removed or updated, so out-of-range
        // positions do nothing.
        if ((adapterPosition >= 0) && (adapterPosition < apps.size())) {
            AppItem appItem = apps.get(adapterPosition);
            // The "SYSTEM_APP" entry gets no app info screen and no analytics event.
            if (!appItem.packageName.equals("SYSTEM_APP")) {
                FloatingWindowHelper.openAppInfo(callback, appItem.packageName);
                AnalyticsTracker.getInstance().sendEvent(
                        "Floating Window", "Functionality",
                        ResourceHelper.getStringResource(
                                R.string.analytics_fw_long_tap_app), null);
            }
        }
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    @Override
    public void onClick(View view) {
        AppViewHolder holder = (AppViewHolder) view.getTag();
        int adapterPosition = holder.getAdapterPosition();

        if ((adapterPosition >= 0) && (adapterPosition < apps.size())) {
            AppItem appItem = apps.get(adapterPosition);
            if (!appItem.packageName.equals("SYSTEM_APP")) {
                OptimizationHelper.addAppToExcludedList(callback, appItem.packageName);
            }
            // The row is removed for every valid position, the "SYSTEM_APP" one included; only the
            // exclusion is skipped for it.
            apps.remove(adapterPosition);
            // Notifying only the removed position lets the list animate that single row out.
            notifyItemRemoved(adapterPosition);
            callback.refreshRamInfo();
            if (apps.size() == 0) {
                callback.hideAppList();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the adapter is garbage-collected.
        iconCache.evictAll();
        super.finalize();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public final ImageView iconView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivApp);
        }
    }
}
