package com.bratavio.platform.safebox.ui.appadapters;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.holders.BadgeHolder;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.utils.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adapter class of Protected App Fragment
 */

public class ProtectedAppAdapter extends RecyclerView.Adapter<BadgeHolder> {

    /** List of AppInfo for managing data */
    private ArrayList<AppInfo> apps= new ArrayList<AppInfo>();
    private IconCache iconCache;
    private final ExecutorService executor;

    /**
     * Icon cache budget is set once per adapter; icons loaded later share this single limit.
     */
    public ProtectedAppAdapter(){
        // An eighth of the maximum VM memory, in kilobytes, is used for the
        // icon cache.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8 / 1024;

        // For a 256 MB heap limit this gives 268435456 / 8 / 1024 = 32768 KB, the same unit sizeOf
        // returns.
        iconCache = new IconCache(maxMemory);
        // One worker thread, so icon loads run one at a time in the order rows were bound;
        // release() stops it.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override public BadgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())//
                .inflate(R.layout.list_item_protected_app, parent, false);

        BadgeHolder vh = new BadgeHolder(itemView);
        vh.caption = (TextView) itemView.findViewById(R.id.tvAppTitle);
        vh.badge= (ImageView) itemView.findViewById(R.id.ivAppIcon);

        return vh;
    }

    @Override public void onBindViewHolder(BadgeHolder holder, int position){

        final AppInfo info= apps.get(position);
        holder.caption.setText(info.getAppName());
        final String packageName= info.getPackageName();

        // A cache hit is shown at once; a miss shows no icon until the background task delivers
        // one.
        Drawable icon= loadIcon(packageName);
        if(icon != null) {
            holder.badge.setImageDrawable(icon);
            holder.badge.setTag(packageName);
        } else {
            IconLoadTask task= new IconLoadTask(ProtectedAppAdapter.this,
                    holder.badge);
            task.executeOnExecutor(executor, packageName);

            // Clearing the image stops a recycled view from showing the previous row's icon, and
            // the tag marks which package this view now expects.
            holder.badge.setImageDrawable(null);
            holder.badge.setTag(packageName);
        }
        holder.itemView.setTag(holder);
    }

    /** Returns the item count of apps list
     * @return item count of apps list
     */
    @Override public int getItemCount(){

        return apps.size();
    }

    public void trimCache(){

        iconCache.evictAll();
    }

    /**
     * Must be the last call on the adapter: afterwards apps and iconCache are null, so addApp or
     * getItemCount would throw.
     */
    public void release() {

        if( executor != null){

            // Drops queued icon loads and interrupts the running one; results still pending are
            // not applied.
            executor.shutdownNow();
        }

        if(apps !=null){
            apps.clear();
        }

        if(iconCache != null){
            iconCache.evictAll();
        }

        apps=null;
        iconCache=null;
    }

    public void clearApps(){

        if(apps !=null){
            apps.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Loads icon for given package
     * @param packageName for which icon to be loaded
     * @return Drawable object icon drawable
     */
    private Drawable loadIcon(String packageName){

        Drawable icon= null;
        // Any failure, including a null cache after release(), counts as a miss and returns null.
        try{
            icon = iconCache.get(packageName);         //From cache
        }catch(Exception e){

        }
        return icon;
    }

    /**Task to load icons for apps
     */
    private static class IconLoadTask extends AsyncTask<String, Void, Drawable> {

        /**
         * Weak references let a pending task outlive neither the adapter nor a recycled view.
         */
        private final WeakReference<ProtectedAppAdapter> adapterRef;//for recycle view
        private final WeakReference<ImageView> imageRef;        //for image view that are recycled , may be garbage collected
        private  String packageName;

        IconLoadTask(ProtectedAppAdapter appAdapter, ImageView imgView){

            adapterRef = new WeakReference<>(appAdapter);
            imageRef = new WeakReference<>(imgView);
        }

        @Override
        protected Drawable doInBackground(String... params) {

            packageName= params[0];

            // Skips the package lookup when the adapter or view has already been collected.
            if(adapterRef.get() == null || imageRef.get() == null){
                return null;
            }

            Drawable icon= null;

            try{
                icon= ApplicationUtils.getAppIcon(ApplicationManager.getAppContext(), packageName);
            }catch(Exception e){
                //icon not available, the default icon is applied afterwards
            }

            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {

            applyDrawable(drawable);
        }

        /**
         * Runs on the main thread. A null drawable is replaced by the launcher icon, which is then
         * cached under this package too.
         */
        protected void applyDrawable(Drawable drawable) {

            if(adapterRef.get() == null || imageRef.get() == null){

                return;
            }

            if(drawable != null){

                adapterRef.get().applyIcon(packageName, drawable, imageRef.get());
            } else {

                adapterRef.get().applyIcon(packageName,
                        ResourceHelper.getDrawableResource(R.drawable.ic_launcher),
                        imageRef.get());
            }
        }
    }

    // LRU(Least Recently Used) Cache to temporarily store the loaded
    // icons
    private static class IconCache extends LruCache<String, Drawable> {

        /**
         * cacheSize is in kilobytes, matching sizeOf.
         */
        IconCache(int cacheSize) {

            super(cacheSize);
        }

        /** @see LruCache#sizeOf */
        @Override protected int sizeOf(String key, Drawable icon){

            return drawableSizeKb(key, icon);
        }

        /**
         * For example 36864 bytes counts as 36 KB; integer division makes an icon under 1024 bytes
         * count as 0.
         */
        protected int drawableSizeKb(String key, Drawable icon){
            // The cache size will be measured in kilobytes rather than
            // number of items.
            // sizeOf() is overridden to return the size of icon in kilobytes
            //because, number of icons to cache is unknown
            return UiUtils.getBitmapByteCount(icon) / 1024;
        }
    }

    /**
     * Applies given icon to the given ImageView
     * @param packageName packageName for which icon
     * @param icon icon drawable
     * @param imageView ImageView in which the icon will be applied
     */
    private void applyIcon(String packageName, Drawable icon, ImageView imageView){

        if(iconCache == null){
            return;
        }

        // Cached even when the view has moved on, so the next bind of this package hits the cache.
        iconCache.put(packageName, icon);

        // The view may since have been rebound to another package; only apply when its tag still
        // matches.
        if(packageName.equals(imageView.getTag())){
            imageView.setImageDrawable(icon);
        }
    }

    public void addApp(AppInfo app){

        apps.add(app);
        // Only the new last row is inserted, so existing rows are not rebound.
        notifyItemInserted(apps.size()-1);
    }
}// end ProtectedAppAdapter
