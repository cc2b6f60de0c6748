/*
 * Lists the genuine apps from GenuineAppsDb that are not installed on the device, and opens the
 * store page of an app when it is tapped. The adapter is built in onCreate from loadApps, and the
 * view switches between the list and an empty message based on its item count. The fragment
 * registers as a listener under id 66, and event 123 reloads the list on the UI thread.
 */
package com.bratavio.platform.safebox.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.safebox.R;
import com.bratavio.platform.safebox.backend.AppInfo;
import com.bratavio.platform.safebox.backend.genuineapps.GenuineAppsDb;
import com.bratavio.platform.safebox.ui.appadapters.GenuineAppAdapter;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenuineAppListFragment extends BaseFragment implements EventListener, GenuineAppAdapter.OnAppClickListener
{
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Created in onCreate, then released and set to null in onDestroy; a queued reload checks for
     * null before using it.
     */
    private GenuineAppAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new GenuineAppAdapter(loadApps());
        adapter.setOnAppClickListener(this);
        
        // Unregistered with the same arguments in onDestroy.
        ApplicationManager.getInstance().addListener(66, this, 0);
        
        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        final View view = inflater.inflate(R.layout.frg_sb_genuine_app_list, container, false);
        ((BaseActionBarActivity) getActivity()).setTitle(R.string.sb_lbl_genuine_apps);
        recyclerView = (RecyclerView)view.findViewById(R.id.rvGenuineList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), false));

        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.viewBlank);
        ((TextView)emptyView.findViewById(R.id.tvEmptyListMsg)).setText(getString(R.string.sb_msg_empty_genuine_list));
        // Picks the list or the empty message for the apps loaded in onCreate.
        updateEmptyState();

        return view;
    }

    /**
     * With zero items the list is hidden and the blank view shown, otherwise the reverse; it does
     * nothing once the adapter has been released.
     */
    private void updateEmptyState()
    {
        if(adapter != null)
        {
            if(adapter.getItemCount() == 0)
            {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        return;
    }

    /**
     * A null result from the database becomes an empty list. Installed apps are removed through
     * the iterator, which changes the list in place without a ConcurrentModificationException.
     * Example: three apps with one installed leave two.
     */
    private List<AppInfo> loadApps()
    {
        List<AppInfo> tempList = GenuineAppsDb.getApps();
        if(tempList == null)
            tempList = new ArrayList<AppInfo>(0);
        else
        {
            Iterator<AppInfo> iterator = tempList.iterator();
            while(iterator.hasNext())
            {
                if(iterator.next().isInstalled(getContext()))
                    iterator.remove();
            }
        }
        return tempList;
    }
    
    @Override
    public String getScreenName() 
    {
        // The screen name is "Safe Box" followed directly by the localized suffix, with no
        // separator.
        return new StringBuilder().append("Safe Box").append
                (getString(R.string.analytics_safe_box_genuine_list)).toString();
    }

    @Override
    public void onAppClick(AppInfo app)
    {
        final Intent intent;
        // Tries the market: scheme first; if no activity can handle it, the same package page is
        // opened as a web URL.
        try
        {
            intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + app.getPackageName()));
            startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            final Intent intent2 =
                new Intent(Intent.ACTION_VIEW,
                 Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
            startActivity(intent2);
        }
        return;
    }

    @Override
    public void onDestroy()
    {
        // Removed with the same arguments used in onCreate before the adapter is released; nulling
        // the adapter makes any reload already queued by onEvent return early.
        ApplicationManager.getInstance().removeListener(66, this, 0);
        
        adapter.release();
        adapter = null;
        super.onDestroy();
        return;
    }

    /** 
     * This function is called when an event is raised by the
     * notifier.
     *
     * @param i Type of event being notified.
     * @param obj Associated Object (if any).
     * @return int
     */
    @Override
    public int onEvent(int i, Object obj)
    {
        // Check which event has occurred
        switch(i)
        {
            // The reload is queued on the UI thread, so the value is returned before the list
            // changes; loadApps runs again there and rechecks the installed state. Other event ids
            // are not handled.
            case 123:
                getActivity().runOnUiThread(new Runnable() 
                {
                    
                    @Override
                    public void run() 
                    {
                        if(adapter == null)
                            return;
                        adapter.clearApps();
                        adapter.addApps(loadApps());
                        updateEmptyState();
                    }
                });
                return 2;
            default:
                return 3;   
        }
    }
}
