/*
 * Gives settings screens a vertical RecyclerView backed by one SettingsListAdapter that the
 * fragment creates in onCreate, registers itself on for item clicks, and clears in onDestroy.
 * Subclasses choose the adapter by overriding createAdapter, fill it through addSettingItem and
 * update rows through the two setter methods.
 */
package com.bratavio.platform.contacts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.resources.AppResources.IdRes;
import com.bratavio.platform.resources.AppResources.LayoutRes;
import com.bratavio.platform.views.DividerItemDecoration;

/**
 * Builds the adapter in onCreate before onCreateView attaches it to the list.
 */
public abstract class SettingsListFragment extends BaseFragment implements SettingsListAdapter.OnItemClickListener {

    protected SettingsListAdapter adapter;

    public SettingsListFragment() { }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        adapter = createAdapter();
        // Subclasses must implement the adapter's click callback, since this fragment registers
        // itself as the listener.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the adapter is null, so the add and set methods would throw
        // NullPointerException if called later.
        if(adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(LayoutRes.frg_settings, container, false);
        RecyclerView recList = (RecyclerView) root.findViewById(IdRes.lstSettings);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recList.setLayoutManager(mLayoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, letting it skip
        // a relayout of its parent.
        recList.setHasFixedSize(true);
        recList.addItemDecoration(new DividerItemDecoration(getActivity(), true));
        recList.setAdapter(adapter);
        return root;
    }

    public final void addSettingItem(SettingsListAdapter.SettingsItem item) {
        adapter.addItem(item);
    }

    public final void setSettingChecked(int index, boolean checked) {
        adapter.setItemEnabledAt(index, checked);
    }

    public final void setSettingEnabled(int titleId, boolean enabled) {
        adapter.setItemEnabledById(titleId, enabled);
    }

    protected SettingsListAdapter createAdapter() {
        return new SettingsListAdapter();
    }


}
