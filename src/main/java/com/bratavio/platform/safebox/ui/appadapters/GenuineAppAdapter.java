/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per app with its name, and passes row
 * taps to an optional OnAppClickListener. The adapter keeps its own copy of the starting list.
 * clearApps and addApps change that copy and then ask the view to redraw every row, while release
 * empties the copy and drops it.
 */
package com.bratavio.platform.safebox.ui.appadapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class of Genuine app Fragment
 */
public class GenuineAppAdapter extends RecyclerView.Adapter<GenuineAppAdapter.GenuineAppViewHolder> {

    /** List of AppInfo for managing data */
    private List<AppInfo> apps;

    /** AppClick listener **/
    private OnAppClickListener listener;

    /**
     * Callback for row taps; it receives the AppInfo bound to the tapped row.
     */
    public interface OnAppClickListener {

        void onAppClick(AppInfo appInfo);
    }

    public GenuineAppAdapter(List<AppInfo> list) {

        // Copying the list means later changes to the caller's list do not change the rows; a null
        // argument throws NullPointerException here.
        apps = new ArrayList<AppInfo>(list);
    }

    @Override
    public GenuineAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())//
                .inflate(R.layout.list_item_genuine_app, parent, false);

        GenuineAppViewHolder vh = new GenuineAppViewHolder(itemView);
        // Child views are looked up once and kept in the holder, so binding does not search the
        // row layout again.
        vh.titleView = (TextView) itemView.findViewById(R.id.tvAppTitle);
        vh.downloadIcon = (ImageView) itemView.findViewById(R.id.ivDownload);

        return vh;
    }

    @Override
    public void onBindViewHolder(GenuineAppViewHolder holder, int position) {

        final AppInfo info = apps.get(position);
        holder.titleView.setText(info.getAppName());
        // Each bind replaces the row's tag and click listener, so a recycled row reports the app
        // it now shows.
        holder.itemView.setTag(info);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // gets taps; with none set, taps do nothing.
                if (listener != null) {
                    listener.onAppClick(info);
                }
            }
        });

    }

    /** Returns the item count of apps list
     * @return item count of apps list
     */
    @Override
    public int getItemCount() {

        return apps.size();
    }

    public void release() {

        if (apps != null) {
            apps.clear();
        }

        apps = null;
    }

    public void clearApps() {

        apps.clear();
        // Both clearApps and addApps report a full data change rather than per-item changes, so
        // every visible row is rebound.
        notifyDataSetChanged();
    }

    public void addApps(List<AppInfo> appInfoList) {

        apps.addAll(appInfoList);
        notifyDataSetChanged();
    }

    public void setOnAppClickListener(OnAppClickListener listener) {

        this.listener = listener;
    }

    static class GenuineAppViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView downloadIcon;

        GenuineAppViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
