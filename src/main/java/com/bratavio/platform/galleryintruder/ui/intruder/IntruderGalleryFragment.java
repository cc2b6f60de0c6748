/*
 * Shows the images stored in one folder as a two-column grid, loading the list off the main thread
 * once storage permission is confirmed. Tapping a cell opens the image in an external viewer. A
 * long press starts a multi-select mode that adds share and delete buttons to the action bar. The
 * fragment, its loader task and its adapter all read and change the same images list,
 * selectedImages list and selectionMode flag. onCreateView must bind recyclerView and emptyView
 * before onViewCreated starts the load, because the loader's completion and showEmptyState both
 * use those views.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.share.ShareInfo;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.intruder.ImageInfo;
import com.bratavio.sdk.intruder.IntruderGallery;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Owns the state shared by the grid adapter, the background loader and the action-bar handlers.
 * The adapter reads that state directly on every bind and every click.
 */
public class IntruderGalleryFragment extends BaseFragment {
    private String screenTitle;
    private String folderPath;
    /**
     * True only while a selection made by long press is active. While it is set, taps toggle
     * selection instead of opening the image, and bound cells show the selected frame.
     */
    private boolean selectionMode = false;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter. It is replaced in full when a load finishes and shrinks when
     * images are deleted.
     */
    private ArrayList<ImageInfo> images = new ArrayList<>();
    private ImageAdapter imageAdapter;
    /**
     * Subset of images chosen by the user. contains, remove and removeAll compare entries with
     * ImageInfo equality.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    private View emptyView;
    /**
     * Position of READ_EXTERNAL_STORAGE in the denied list handed to the permission wizard, or -1
     * when it was not denied. onActivityResult uses it to decide which status to trust.
     */
    private int storagePermissionIndex = -1;

    @Override
    public String getScreenName(){
        // Before the arguments are read, screenTitle is null, and Java string concatenation
        // renders it as the text null.
        return "Intruder:"+ ResourceHelper.getStringResource(AppResources.StringRes.ga_title_gallery)+" - "+screenTitle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only on first creation. On re-creation from saved state nothing here runs,
        // and the fields are not refilled by this method.
        if(savedInstanceState==null) {
            // The package name is set before the loader makes any IntruderGallery call.
            IntruderGallery.setPackageName(AppNames.appNameNoSpaces);
            final Bundle arguments = getArguments();
            if (arguments != null) {
                screenTitle = arguments.getString("keyScreenTitle");
                folderPath = arguments.getString("keyFolder");
                if(LogHelper.enabled){
                    LogHelper.logMessage("INTRUDER_VIEW", 1, "FrgIntruderGallery got the bundle arguments:"+screenTitle);
                }
                // Strips one leading dot only when the trimmed title is longer than one character.
                // ".Camera" becomes "Camera", while a lone "." is kept as is.
                if(screenTitle!=null && screenTitle.trim().length()>1 && screenTitle.startsWith(".")) {
                    screenTitle = screenTitle.substring(1);
                }
                ((BaseActionBarActivity) getActivity()).setTitle(screenTitle);
                // From API 23 storage access may need a runtime grant. A true result means the
                // wizard was launched, so loading waits for onActivityResult. A false result means
                // nothing was denied, so loading starts at once.
                if(DeviceInfo.isMarshmallowOrLater()){
                    boolean permission = requestStoragePermission();
                    if(permission){
                        if(LogHelper.enabled){
                            LogHelper.logMessage("INTRUDER_VIEW", 3, "GalleryIntruder : onAttach : Permission Denied");
                        }
                    } else {
                        new LoadImagesTask().execute(folderPath);
                    }
                } else {
                    new LoadImagesTask().execute(folderPath);
                }
            } else {
                if(LogHelper.enabled){
                    LogHelper.logMessage("INTRUDER_VIEW", 1, "FrgIntruderGallery got the bundle arguments:"+screenTitle);
                }
                // Without arguments there is no folder to show, so the host activity is closed.
                // getActivity can return null when the fragment is detached.
                FragmentActivity activity = getActivity();
                if(activity!=null){
                    activity.finish();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean b;
        // While selecting, Back only leaves selection mode and returns false instead of delegating
        // to the base class.
        if(selectionMode){
            clearSelection();
            b = false;
        } else {
            b = super.onBackPressed();
        }
        return b;
    }

    /**
     * Fetches the image list on a worker thread. onPostExecute then applies the result on the UI
     * thread.
     */
    private class LoadImagesTask extends AsyncTask<String, ImageInfo, Void>{
        ArrayList<ImageInfo> loadedImages = null;
        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the folderPath passed by every execute call in this class.
            loadedImages = IntruderGallery.getImages(ApplicationManager.getAppContext(), params[0], 10);
            return null;
        }

        @Override
        protected void onProgressUpdate(ImageInfo... values) {
            super.onProgressUpdate(values);
            images.add(values[0]);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing before addAll replaces the list rather than appending to it. The adapter is
            // created lazily on the first completed load, and its constructor empties
            // selectedImages.
            images.clear();
            images.addAll(loadedImages);
            if(imageAdapter==null){
                imageAdapter = new ImageAdapter();
            }
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
            // An empty result shows the no-data view in place of the grid.
            if(loadedImages.size() == 0){
                showEmptyState(true);
            } else {
                showEmptyState(false);
            }
        }
    }

    private void enterSelectionMode(){
        // Called on each long press that leaves the selection non-empty. setupActionBarItems then
        // adds the share and delete buttons.
        selectionMode = true;
        setupActionBarItems();
    }

    private void clearSelection(){
        // Does nothing outside selection mode. Otherwise it empties the selection, redraws every
        // cell with the deselected frame, removes the action items and restores the folder title.
        if(selectionMode){
            selectedImages.clear();
            imageAdapter.notifyDataSetChanged();
            ((BaseActionBarActivity) getActivity()).clearActionBar();
            ((BaseActionBarActivity) getActivity()).setTitle(screenTitle);

            selectionMode = false;
        }
    }

    private void setupActionBarItems(){
        BaseActionBarActivity activity = ((BaseActionBarActivity) getActivity());
        // Share button, which acts on the current selectedImages.
        activity.addMenuItem(new BaseActionBarActivity.ActionItem(2, null, AppResources.DrawableRes.ic_share, false, new BaseActionBarActivity.ActionItemListener() {
            @Override
            public void onItemSelected(BaseActionBarActivity.ActionItem item) {
                shareImages();
            }
        }));
        activity.addMenuItem(new BaseActionBarActivity.ActionItem(1, null, AppResources.DrawableRes.ic_delete_white, false, new BaseActionBarActivity.ActionItemListener() {
                    @Override
                    public void onItemSelected(BaseActionBarActivity.ActionItem item) {
                        if(LogHelper.enabled){
                            LogHelper.logMessage("INTRUDER_VIEW", 1, "Deleting images");
                        }
                        // With nothing selected, a toast is shown and nothing is deleted.
                        if(selectedImages.isEmpty()){
                            ToastUtils.makeToast(getString(AppResources.StringRes.select_atleast_one_image), Toast.LENGTH_LONG);
                        } else {
                            // Entries are first removed through the gallery library, then dropped
                            // from the grid list, and then each file is deleted from disk.
                            // selectedImages is cleared only after the loop, because the loop
                            // iterates over it. A failure on one file is printed and the loop
                            // moves on to the next.
                            deleteImages(selectedImages);
                            images.removeAll(selectedImages);

                            for (ImageInfo image : selectedImages) {
                                try {
                                    SecureFileDeleter secureFileDeleter = new SecureFileDeleter(image.filePath);
                                    secureFileDeleter.delete(getContext());
                                } catch (IOException | CodedException e) {
                                    e.printStackTrace();
                                }
                            }
                            selectedImages.clear();
                            imageAdapter.notifyDataSetChanged();
                            // The empty view is shown only when the last image has been removed.
                            if (images.size() == 0) {
                                showEmptyState(true);
                            }
                            // Resets the title and the action bar. selectedImages is already empty
                            // by this point.
                            clearSelection();
                        }
                    }
                }
        ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        view = inflater.inflate(AppResources.LayoutRes.gallery_intruder_list, container, false);
        // recyclerView and emptyView are assigned here, before onViewCreated can start the loader
        // that uses them.
        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.lstIntruders);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        emptyView = view.findViewById(AppResources.IdRes.tv_no_data);

        return view;
    }

    /**
     * Acts as the click and long-click listener for every cell. It finds the tapped cell through
     * the holder stored in the view tag, then reads the fragment's lists at that cell's current
     * adapter position.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        public ImageAdapter(){
            // Any earlier selection is cleared, so a new adapter starts with nothing highlighted.
            selectedImages.clear();
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.gallery_img_item, parent, false);
            ImageViewHolder holder = new ImageViewHolder(view);
            holder.imageView = (ImageView) view.findViewById(AppResources.IdRes.iv_image);
            holder.imageFrame = (FrameLayout) view.findViewById(AppResources.IdRes.fl_img);
            holder.dateView = (TextView) view.findViewById(AppResources.IdRes.tv_date);
            holder.appNameView = (TextView) view.findViewById(AppResources.IdRes.tv_app);
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            final ImageInfo imageInfo = images.get(position);
            // The image file is decoded from its path on the UI thread each time a cell is bound.
            Drawable drawable = BitmapDrawable.createFromPath(imageInfo.filePath);
            holder.imageView.setImageDrawable(drawable);
            holder.dateView.setText(formatDate(imageInfo.timestamp));
            // The app-name label is hidden when the image carries no app name.
            if(null!=imageInfo.appName){
                holder.appNameView.setText(imageInfo.appName);
                holder.appNameView.setVisibility(View.VISIBLE);
            } else {
                holder.appNameView.setVisibility(View.GONE);
            }
            // The selected frame needs both conditions, so stale entries never show highlighted
            // outside selection mode.
            if(selectedImages.contains(imageInfo) && selectionMode){
                holder.imageFrame.setForeground(UiUtils.loadDrawable(ApplicationManager.getAppContext(), AppResources.DrawableRes.grid_select));
            } else {
                holder.imageFrame.setForeground(UiUtils.loadDrawable(ApplicationManager.getAppContext(), AppResources.DrawableRes.grid_deselect));
            }
            // The holder is stored as the tag so that onClick and onLongClick can recover it and
            // read its current adapter position.
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onClick(View view) {
            // In selection mode a tap toggles the cell and the title shows the new count.
            // Deselecting the last item leaves selection mode.
            if(selectionMode){
                final ImageViewHolder holder = (ImageViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while an update is pending, so
                // out-of-range positions are ignored.
                if(position>=0 && position <= images.size()-1) {
                    ImageInfo imageInfo = images.get(position);
                    if (selectedImages.contains(imageInfo)) {
                        selectedImages.remove(imageInfo);
                    } else {
                        selectedImages.add(imageInfo);
                    }

                    ((BaseActionBarActivity) getActivity()).setTitle(getString(AppResources.StringRes.selected_count, selectedImages.size()));

                    notifyItemChanged(position);
                    if (selectedImages.size() <= 0) {
                        clearSelection();
                    }
                }
            } else {
                final ImageViewHolder holder = (ImageViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                if (position >= 0 && position <= images.size() - 1) {
                    ImageInfo imageInfo = images.get(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = null;
                    File file = new File(imageInfo.filePath);
                    // Below API 24 a file URI is used. From API 24 a FileProvider content URI with
                    // authority package name plus ".provider" is used instead, and the grant flags
                    // let the receiving viewer open it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(file);
                    } else {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(getActivity(), ApplicationManager.getAppContext().getPackageName() + ".provider", file);
                    }
                    if (Build.MANUFACTURER.equalsIgnoreCase("micromax") && Build.MODEL.equalsIgnoreCase("A250")) {
                        intent.setDataAndType(uri, "image/jpg");
                    } else {
                        intent.setDataAndType(uri, "image/*");
                    }
                    // If no installed app can handle the intent, starting it throws, and the user
                    // sees a toast instead.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.makeToast("No application found to load image.", Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press toggles the pressed item. For example, pressing an unselected image A
            // with nothing selected gives [A] and enters selection mode with a count of 1.
            // Pressing A again empties the list and calls clearSelection.
            if(images.size()>0) {
                final ImageViewHolder holder = (ImageViewHolder) view.getTag();
                int position = holder.getAdapterPosition();
                if (position >= 0) {
                    ImageInfo appBeanInfo = images.get(position);
                    if (selectedImages.contains(appBeanInfo)) {
                        selectedImages.remove(appBeanInfo);
                    } else {
                        selectedImages.add(appBeanInfo);
                    }

                    if (selectedImages.size() > 0) {
                        enterSelectionMode();
                    } else {
                        clearSelection();
                    }
                    if (selectionMode) {
                        ((BaseActionBarActivity) getActivity()).setTitle(getString(AppResources.StringRes.selected_count, selectedImages.size()));
                    }

                    notifyItemChanged(position);
                    // Returning true consumes the long press, so the same gesture does not also
                    // fire onClick.
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Its view fields are filled in onCreateViewHolder, not in the constructor.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        FrameLayout imageFrame;
        TextView dateView;
        TextView appNameView;
        public ImageViewHolder(View itemView) {
            super(itemView);
        }
    }


    private String formatDate(long timestamp) {
        // timestamp is epoch milliseconds, as Date(long) expects. The output is day, short month
        // name, four-digit year, then 12-hour time with an AM/PM marker, formatted in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, h:mm a");
        return sdf.format(new Date(timestamp));
    }

    private void showEmptyState(boolean show){
        // Exactly one of the empty view and the grid is visible after each call.
        if(show){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one URI per selected image, using the same API-level split as opening an image, and
     * sends them all through a chooser with ACTION_SEND_MULTIPLE.
     */
    private void shareImages() {
        ArrayList<String> exclusionList = new ArrayList<>();
        // Passed as exclusiveFilterList, holding one package-name prefix.
        exclusionList.add("com.bratavio.");
        Context context = ApplicationManager.getAppContext();
        ArrayList<Uri> arrayList = new ArrayList<>();
        for(ImageInfo imageInfo : selectedImages){
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                arrayList.add(Uri.parse("file://" + imageInfo.filePath));
            } else{
                arrayList.add(FileProvider.getUriForFile(context,context.getPackageName() + ".provider", new File(imageInfo.filePath)));
            }
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.subject = ResourceHelper.getStringResource(AppResources.StringRes.title_found_intruder);
        shareInfo.title = ResourceHelper.getStringResource(AppResources.StringRes.lbl_share_via);
        shareInfo.contentType = "image/*";
        shareInfo.message=ResourceHelper.getStringResource(AppResources.StringRes.title_found_intruder_body);
        shareInfo.action=Intent.ACTION_SEND_MULTIPLE;
        shareInfo.exclusiveFilterList=exclusionList;
        shareInfo.uris=arrayList;
        Intent shareIntent = UiUtils.createChooserIntent(context, shareInfo);
        if(shareIntent!=null){
            // The chooser is started from the application context rather than an activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } else if(LogHelper.enabled){
            LogHelper.logMessage("INTRUDER_VIEW", 3, "share intent not found");
        }

    }

    private void deleteImages(ArrayList<ImageInfo> fileList) {
        // Asks the gallery library to remove each entry, passing its fileSize. The result is only
        // logged, and the files on disk are deleted separately by the delete handler.
        for(ImageInfo imageInfo : fileList){
            boolean deleted = IntruderGallery.removeImage(ApplicationManager.getAppContext(),imageInfo.fileSize);
            if(LogHelper.enabled){
                LogHelper.logMessage("INTRUDER_VIEW", 3, "Delete Result: "+deleted);
            }
        }

    }

    // Returns true when the permission wizard was started for denied permissions.
    private boolean requestStoragePermission(){
        // Stays false when the denied list is null or empty, which lets the caller load right
        // away.
        boolean permissionRequestPending = false;

        String[] requestedPermissions = GalleryIntruderUtil.getStoragePermissions();
        ArrayList<String> userDeniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), requestedPermissions);
        if(userDeniedPermissions!=null && !userDeniedPermissions.isEmpty()){
            // For example, a denied list of [READ, WRITE] gives index 0, while [WRITE] alone gives
            // -1.
            if(userDeniedPermissions.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)){
                storagePermissionIndex = userDeniedPermissions.indexOf(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            } else{
                storagePermissionIndex=-1;
            }
            // The wizard receives the denied permissions in a bundle under EXTRA_FRAGMENT_ARGS.
            // Request code 100 matches the check in onActivityResult.
            Intent permissionWizardIntent = PermissionUtil.createWizardIntent(getContext());
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, userDeniedPermissions);
            permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            startActivityForResult(permissionWizardIntent, 100);
            permissionRequestPending = true;
        }

        return permissionRequestPending;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 only ends selection mode.
        if (requestCode == 1) {
            clearSelection();
        } else if (100 == requestCode && data != null) {
            // Only element 0 of the returned status array is read, and it is paired with
            // storagePermissionIndex.
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
            if (null != permissionStatus) {
                if(LogHelper.enabled){
                    LogHelper.logMessage("INTRUDER_VIEW", 3, "Permission : onActivityResult :indexOfStoragePer: "+storagePermissionIndex);
                }
                // An empty status array does nothing, leaving the grid unloaded.
                if (0 < permissionStatus.length) {
                    // Storage was the first denied permission and is still refused, so the
                    // permission state is cleared before the activity is finished below.
                    if (0 == storagePermissionIndex && !permissionStatus[0]) {
                        PermissionUtil.clearState();
                    }
                    // && binds tighter than ||. Loading starts when storage was first and is now
                    // granted, or when storage was never denied (index -1). Any other index, such
                    // as 1, finishes the activity.
                    if (0 == storagePermissionIndex && permissionStatus[0] || storagePermissionIndex == -1) {
                        new LoadImagesTask().execute(folderPath);
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }
    }

}
