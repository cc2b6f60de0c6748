/*
 * Shows a storage card with up to three apps from AppsToMoveFinder as checkable rows, and walks
 * the user through moving the checked ones by opening the system app-details settings page for
 * each in turn. refreshAppList builds the rows and tags each with an AppViewHolder holding its
 * index into appList, and collectSelectedIndexes turns the rows into an array of those indexes or
 * -1. The action button records free space, stores that array and calls attemptMove(0), which
 * opens settings for the next checked app if it is on internal storage and then sets moveStarted.
 * When the user returns, onResume checks that app, advances with attemptMove(currentIndex + 1),
 * and shows the moved message once moveFailed is set. With moveStarted clear, onResume rebuilds
 * the list instead.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.MoveDataCards;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.StorageCards;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.movetosdcard.R;
import com.bratavio.platform.movetosdcard.backend.AppsToMoveFinder;
import com.bratavio.platform.movetosdcard.backend.ApplicationInformation;
import com.bratavio.platform.views.CardAnimationView;

import java.util.List;

public class MoveAppsFragment extends BasePromoCard implements View.OnClickListener {

    private Button actionButton;
    private TextView titleView;
    private TextView stateView;
    private TextView subTextView;
    private TextView actionDescView;
    private LinearLayout appListLayout;
    private HorizontalScrollView appScrollView;
    /**
     * Holds the same AppsToMoveFinder singleton that onCreate and refreshAppList reach through
     * getInstance; onResume uses it to look up an app's location.
     */
    private AppsToMoveFinder appMoveManager;
    private List<ApplicationInformation> appList;
    /**
     * Position in selectedIndexes of the app that attemptMove last handled; onResume reads it to
     * find that app again.
     */
    private int currentIndex;
    /**
     * One entry per shown row, in row order: the row's index into appList when checked, otherwise
     * -1. It is stored by the action button and walked by attemptMove.
     */
    private int[] selectedIndexes;
    //this flag is set once the user starts moving the selected apps
    private boolean moveStarted = false;
    /**
     * Set when onResume finds the current app not installed per AppsToMoveFinder or located under
     * "/mnt/", or when attemptMove finds a checked app off internal storage; once set, onResume
     * replaces the list with the moved message.
     */
    private boolean moveFailed = false;
    /**
     * Stamped when the action button starts a move; it is read only in an onResume log line.
     */
    private long freeSpaceBefore = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance and replaced by refreshAppList, whose holder positions
        // attemptMove and onResume use to index into this list.
        appList = AppsToMoveFinder.getInstance().getAppsToMove();
        appMoveManager = AppsToMoveFinder.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_move_apps_to_sd_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        stateView = (TextView) view.findViewById(R.id.tvState);
        subTextView = (TextView) view.findViewById(R.id.tvSubText);

        actionDescView = (TextView) view.findViewById(R.id.tvActionDesc);
        actionButton = (Button) view.findViewById(R.id.btnAction);
        appListLayout = (LinearLayout) view.findViewById(R.id.llAppList);
        appScrollView = (HorizontalScrollView) view.findViewById(R.id.hsvApps);

        actionButton.setOnClickListener(this);
        // Resetting both flags means a recreated view starts with no move in progress, so the next
        // onResume rebuilds the list rather than resuming a walk.
        moveStarted = false;
        moveFailed = false;

        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "Move data : onViewCreated :");
        }

        refreshAppList();
        updateStorageStatus(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped here so the fragment holds no destroyed views; refreshAppList,
        // updateStorageStatus and collectSelectedIndexes dereference them and so may run only
        // while a view exists.
        actionButton = null;
        titleView = null;
        stateView = null;
        subTextView = null;
        actionDescView = null;
        appListLayout = null;
        appScrollView = null;
    }

    /**
     * Replaces appList with the current result of getAppsToMove and rebuilds the rows from it, so
     * holder positions always refer to the list now held in appList.
     */
    private void refreshAppList() {

        List<ApplicationInformation> list = AppsToMoveFinder.getInstance().getAppsToMove();
        appList = list;

        // show up to three apps, only when at least three candidates are available
        if (list != null && list.size() >= 3) {
            appListLayout.removeAllViews();

            final PackageManager pm = getActivity().getPackageManager();

            int appCounter = 0;
            // i walks the whole candidate list while appCounter caps shown rows at three, so a
            // skipped app is replaced by a later one; with five candidates where the second is
            // gone, the rows show indexes 0, 2 and 3.
            for (int i = 0; i < list.size() && appCounter < 3; i++) {
                final View layout = View.inflate(getActivity(), R.layout.layout_app_select, null);
                ApplicationInfo app = list.get(i);

                //Check if the application is uninstalled and is not on sdcard anymore
                if (!ApplicationUtils.isAppInstalled(ApplicationManager.getAppContext(), app.packageName) || !AppsToMoveFinder.isAppInstalled(app.packageName)) {
                    continue;
                }

                // The holder keeps i, the app's index in list, not the row number; the two differ
                // once an earlier app has been skipped.
                final AppViewHolder holder = new AppViewHolder(layout, i);

                Drawable icon = getActivity().getPackageManager().getApplicationIcon(app);
                holder.iconView.setImageDrawable(icon);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "app : " + app.loadLabel(pm));
                }

                holder.nameView.setText(app.loadLabel(pm));
                holder.checkBox.setChecked(false); //by default false
                holder.checkBox.setChecked(false);
                layout.setTag(holder);

                // onClick treats a click as a row toggle only when the view id is R.id.flApp.
                layout.setOnClickListener(this);
                appListLayout.addView(layout);
                ++appCounter;
            }

            appListLayout.invalidate();
            // Recomputed after the rows exist so the button state reflects them; freshly built
            // rows are unchecked, so the button starts disabled.
            updateStorageStatus(true);

            //If none of the apps on the list could be shown then hide the list
            if (appListLayout.getChildCount() < 1) {
                actionDescView.setText(R.string.no_apps_found);
                actionButton.setVisibility(View.INVISIBLE);
                appScrollView.setVisibility(View.GONE);
                notifyDashboardSummary();
            }
        } else {
            // Fewer than three candidates, or a null list, shows no rows at all; existing rows are
            // not removed in this branch.
            notifyDashboardSummary();
            actionDescView.setText(R.string.no_apps_found);
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cav) {

    }


    @Override
    public void onResume() {
        super.onResume();
        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "Move data : onResume");
        }

        // moveStarted is true only while attemptMove has a settings page open, so this branch runs
        // on return from that page; any other resume rebuilds the list.
        if (moveStarted && selectedIndexes != null) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "Moving apps : " + selectedIndexes.length);
            }
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "prev moved : " + currentIndex + " : " + appList.get(selectedIndexes[currentIndex]).packageName + " : " + AppsToMoveFinder.isAppInstalled(appList.get(selectedIndexes[currentIndex]).packageName));

            }

            //Check for currently moved data
            long currentFreeSpace = StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "currentFree : " + currentFreeSpace + " : " + freeSpaceBefore + " : " + AppsToMoveFinder.isAppInstalled(appList.get(selectedIndexes[currentIndex]).packageName));
            }

            // The app is taken from appList at the holder position stored in selectedIndexes at
            // currentIndex, which attemptMove set before it opened the settings page.
            if (!AppsToMoveFinder.isAppInstalled(appList.get(selectedIndexes[currentIndex]).packageName)) {
                moveFailed = true;
            } else {
                String applicaionsCopiedLocation = appMoveManager.getAppName(appList.get(selectedIndexes[currentIndex]).packageName);
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "application's  location path : " + appList.get(selectedIndexes[currentIndex]).sourceDir + " new path : " + applicaionsCopiedLocation);
                }
                // A location path starting with "/mnt/" counts the same as a missing install and
                // sets moveFailed.
                if (applicaionsCopiedLocation != null && (applicaionsCopiedLocation.startsWith("/mnt/"))) {
                    moveFailed = true;
                }
            }
            //Now apply recurrence to move other apps
            if (currentIndex < selectedIndexes.length) {
                attemptMove(currentIndex + 1);
            }

            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "Moved apps : " + selectedIndexes.length + " : " + moveFailed);
            }
            // Checked after the next settings page may already have been opened, so the message
            // can be set while the walk is still going on.
            if (moveFailed) {
                actionDescView.setText(R.string.msg_apps_moved);
                actionButton.setVisibility(View.INVISIBLE);
                appScrollView.setVisibility(View.GONE);
                notifyDashboardSummary();
            }
        } else {
            refreshAppList();
        }
    }

    /**
     * Row state tagged onto each inflated row view; position is the app's index into appList.
     */
    class AppViewHolder {
        final CheckBox checkBox;
        final ImageView iconView;
        final TextView nameView;
        final int position;

        AppViewHolder(View view, int position) {
            checkBox = (CheckBox) view.findViewById(R.id.cbAppCheck);
            iconView = (ImageView) view.findViewById(R.id.ivAppIcon);
            nameView = (TextView) view.findViewById(R.id.tvAppName);
            this.position = position;
        }
    }

    @Override
    public void onClick(View view) {

        final int id = view.getId();
        // Without storage permissions every click, on a row or the button, only clears
        // PermissionUtil state and changes nothing else.
        if (!MoveDataCards.hasStoragePermissions()) {
            PermissionUtil.clearState();
        } else if (id == R.id.flApp) {
            AppViewHolder holder = (AppViewHolder) view.getTag();
            holder.checkBox.toggle();
            // false leaves the titles as they are and only re-evaluates whether the action button
            // is enabled after the toggle.
            updateStorageStatus(false);
        } else if (id == R.id.btnAction) {
            //Before moving stamp the free space
            freeSpaceBefore = StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());
            // A new array is taken here, so later checkbox changes do not affect the walk already
            // running.
            selectedIndexes = collectSelectedIndexes();
            moveStarted = true;
            attemptMove(0);
        }
    }

    @Override
    public String getScreenName() {
        // The screen name is "Storage" followed by the card's string resource.
        return "Storage" + getString(R.string.ga_move_apps_card);
    }

    private void updateStorageStatus(boolean updateTitles) {
        long free = StorageUtils.getInternalFreeSpace(ApplicationManager.getAppContext());
        long total = StorageUtils.getInternalTotalSpace(ApplicationManager.getAppContext());

        // Integer percentage of free internal space, truncated: 2 GB free of 16 GB gives 12; a
        // zero total yields 0 rather than dividing by zero.
        int pct = total > 0 ? (int) ((free * 100L) / total) : 0;
        int level = StorageCards.getStorageLevel(pct);

        if (updateTitles) {
            titleView.setText(R.string.title_internal_storage);
            stateView.setText(StorageCards.getStateLabel(level));
            subTextView.setText(getString(R.string.msg_storage_status_left, pct));
            setColorLevel(level);
        }

        // Use same state -> color mapping for button text
        int color = getResources().getColor(CardStateMapper.toUiState(level));

        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "toggleButton : isApplicationSelected :" + isAnyAppSelected());
        }

        // The button is enabled and tinted with the level's color only when at least one row is
        // checked; otherwise it is disabled and gray.
        if (isAnyAppSelected()) {
            actionButton.setEnabled(true);
            actionButton.setTextColor(color);
        } else {
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Builds a full selection array and returns true on the first entry that is not -1; with no
     * rows the array is empty and the answer is false.
     */
    private boolean isAnyAppSelected() {
        int[] selectedIndexes = collectSelectedIndexes();
        boolean hasSelection = false;
        for (int index : selectedIndexes) {
            if (index != -1) {
                hasSelection = true;
                break;
            }
        }
        return hasSelection;
    }

    /**
     * Example: rows for holders 0, 2 and 3 with the first and last checked give [0, -1, 3]; the
     * array length always equals the row count.
     */
    private int[] collectSelectedIndexes() {
        int count = appListLayout.getChildCount();
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            View theChild = appListLayout.getChildAt(i);
            AppViewHolder holder = (AppViewHolder) theChild.getTag();
            if (holder.checkBox.isChecked()) {
                indexes[i] = holder.position;
            } else {
                indexes[i] = -1;
            }
        }

        return indexes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings page result is not read here; progress is checked in onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Tries to move the selected applications one by one; currentIndex keeps track of the app.
    private void attemptMove(int appIndex) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("CAT_MOVE_DATA", 1, "attemptMove : " + appIndex);
        }

        // Set again only when a settings page is opened below.
        moveStarted = false;
        // Past the end means every entry was handled; moveStarted stays false, so the next
        // onResume rebuilds the list.
        if (appIndex >= selectedIndexes.length) {
            /*
             * There is no more app to install to the SD Card */
            if (LogHelper.enabled) {
                LogHelper.logMessage("CAT_MOVE_DATA", 1, "attemptMove : return doing nothing");
            }
            return;
        }
        currentIndex = appIndex;
        // A -1 entry is an unchecked row and is skipped by recursing to the next index; the
        // recursion depth is bounded by the row count, at most three.
        if (selectedIndexes[appIndex] != -1) {
            if (appList == null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "App list null : Cant move app");
                }
                return;
            }
            // appList is indexed with the holder position stored in selectedIndexes.
            ApplicationInfo app = appList.get(selectedIndexes[appIndex]);

            if (app != null) {
                boolean onInternalStorage = ApplicationUtils.isOnInternalStorage(app);

                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "attemptMove : " + app.packageName + " : " + onInternalStorage);
                }

                // A checked app already off internal storage sets moveFailed and ends the walk
                // without recursing, leaving moveStarted false.
                if (onInternalStorage) {
                    moveStarted = true;
                    openAppSettings(app.packageName);
                } else {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("CAT_MOVE_DATA", 1, "MovedApp : case 3 : ");
                    }
                    moveFailed = true;
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("CAT_MOVE_DATA", 1, "Cant move app");
                }
            }

        } else {
            attemptMove(appIndex + 1);
        }
    }

    private void openAppSettings(String packageName) {
        // Opens the system app-details screen for the package, where the user moves the app;
        // request code 100 is not checked anywhere in this class.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        startActivityForResult(intent, 100);
    }

    @Override
    public int getCardCount() {
        return 24;
    }

    @Override
    public void onActionClick() {
        // Same permission gate as onClick; with permission it sends an implicit broadcast carrying
        // only the action string, with no extras or target package.
        if (!MoveDataCards.hasStoragePermissions()) {
            PermissionUtil.clearState();
        } else {
            //trigger the card engine to re-validate
            Context context = getActivity();
            Intent broadcastIntent = new Intent(
                    "com.bratavio.platform.ACTION_STORAGE");
            context.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public int hasCriticalCard() {
        return 3;
    }
}
