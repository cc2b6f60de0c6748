package com.bratavio.platform.storage.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.storage.AppResources.IdResources;
import com.bratavio.platform.storage.AppResources.LayoutResources;
import com.bratavio.platform.storage.AppResources.StrResources;

/**
 * Storage summary: the used and free space of the phone storage and, when one is present, of
 * the SD card.
 */
public class StorageSummaryFragment extends BaseFragment {

    @Override
    public String getScreenName() {
        return "Storage : " + getString(StrResources.ga_storage_summary);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(StrResources.storage_summary));
        View view = inflater.inflate(LayoutResources.frg_storage_summary, container, false);
        Context context = getContext();

        ((TextView) view.findViewById(IdResources.tvTotal)).setText(StorageCards.getStorageTitle());
        showStorage(view, IdResources.tvTotalInternal, IdResources.pvInternal,
                StorageUtils.getInternalTotalSpace(context), StorageUtils.getInternalFreeSpace(context));

        if (DeviceInfo.hasRemovableStorage(context)) {
            showStorage(view, IdResources.tvTotalSd, IdResources.pvExternal,
                    StorageUtils.getExternalTotalSpace(context), StorageUtils.getExternalFreeSpace(context));
        } else {
            view.findViewById(IdResources.iDivider).setVisibility(View.GONE);
            view.findViewById(IdResources.tvTotalSd).setVisibility(View.GONE);
            view.findViewById(IdResources.pvExternal).setVisibility(View.GONE);
        }
        return view;
    }

    /** Shows the used share of one storage in its bar, and its used and free space as text. */
    private void showStorage(View root, int textId, int barId, long totalSpace, long freeSpace) {
        long usedSpace = Math.max(0L, totalSpace - freeSpace);
        int percentUsed = totalSpace > 0 ? (int) (usedSpace * 100 / totalSpace) : 0;

        ProgressBar bar = (ProgressBar) root.findViewById(barId);
        bar.setMax(100);
        bar.setProgress(percentUsed);

        TextView text = (TextView) root.findViewById(textId);
        text.setText(getString(StrResources.title_pie_used, ByteSizes.formatBytesShort(usedSpace)) + "\n"
                + getString(StrResources.title_pie_available, ByteSizes.formatBytesShort(freeSpace)));
    }
}
