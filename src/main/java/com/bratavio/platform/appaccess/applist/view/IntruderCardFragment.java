/*
 * A dashboard card that shows up to five recent intruder photos, locked behind a password and
 * storage permissions. onStart works out how many images to fetch and starts a background task
 * that fills the shared intruderList. Tapping the card or its action button starts a verification
 * activity when a password is set; when it succeeds, proceedPendingAction either asks for the
 * missing permissions or opens the full gallery. showIntruderData drops entries whose files are
 * missing, clears the new-intruder counter and binds the pager, arrows, date and app status.
 * resetState cancels the task and clears the list, pager and flags; onStop skips it while a
 * verification or permission flow is still open.
 */
package com.bratavio.platform.appaccess.applist.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.platform.galleryintruder.ui.intruder.IntruderGalleryFragment;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.ApplicationUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessSettings;
import com.bratavio.platform.appaccess.R;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.antitheft.util.AppAccessCard;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The flags below are shared across lifecycle callbacks, onActivityResult and the loader task, so
 * changing one changes how later callbacks behave.
 */
public class IntruderCardFragment extends BasePromoCard implements View.OnClickListener {
    private View infoLayout;
    private View dataLayout;
    private TextView statusText;
    private View lockIcon;
    private TextView dateText;
    private android.support.v4.view.ViewPager intruderPager;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleText;
    private List<ImageInfo> intruderList;
    private ImagePagerAdapter pagerAdapter;
    private ProgressBar loadingProgress;
    /**
     * Set when a verification result (request 700) arrives, so the onStart that follows does not
     * reload the list; onStart clears it again.
     */
    private boolean skipNextLoad = false;
    /**
     * Number of images to ask the loader for, kept between 0 and 5 by onStart and reset to 0 by
     * resetState.
     */
    private int loadedCount = 0;
    /**
     * Becomes true only in requestPermissionsExceptCamera, after verification; while true, a
     * finished load rebinds the pager straight away.
     */
    private boolean passwordVerified = false;
    private LoadIntruderImagesTask loadTask;
    /**
     * Index of the shown pager page, written by the page listener and read when the date and
     * status are filled in.
     */
    private int currentPage = 0;
    /**
     * These two record which action waits for verification: the permission and display flow from
     * the info area, or opening the gallery from the action button.
     */
    private boolean pendingPermissionRequest = false;
    private boolean pendingPasswordPrompt = false;

    /**
     * Loads the intruder list off the UI thread, with the image limit as its only parameter. It
     * holds the fragment through a WeakReference, so a running task does not keep a destroyed
     * fragment reachable.
     */
    private static class LoadIntruderImagesTask extends AsyncTask<Integer, Integer, List<ImageInfo>> {

        private final WeakReference<IntruderCardFragment> fragmentRef;

        LoadIntruderImagesTask(IntruderCardFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps the lock icon for the spinner while loading; onCancelled and
            // showLoadedIntruders swap them back.
            if (fragmentRef.get() != null) {
                fragmentRef.get().lockIcon.setVisibility(View.GONE);
                fragmentRef.get().loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ImageInfo> doInBackground(Integer... params) {
            return loadIntruders(params);
        }

        @Override
        protected void onPostExecute(List<ImageInfo> result) {
            // Runs on the UI thread, so the result can touch the fragment's views directly.
            showLoadedIntruders(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The view fields are checked because onDestroyView sets them to null, and a cancel
            // can arrive after that.
            if (fragmentRef.get() != null && fragmentRef.get().loadingProgress != null && fragmentRef.get().lockIcon != null) {
                fragmentRef.get().loadingProgress.setVisibility(View.GONE);
                fragmentRef.get().lockIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reads the limit from params[0]; any exception, including a cleared fragment reference,
         * gives a null result instead of failing the task.
         */
        protected List<ImageInfo> loadIntruders(Integer... params) {
            try {
                int images_count = params[0];
                return AppAccessManager.getIntruderList(fragmentRef.get().getContext(), images_count);
            } catch (Exception e) {
                return null;
            }
        }

        protected void showLoadedIntruders(List<ImageInfo> result) {
            super.onPostExecute(result);
            if (fragmentRef.get() != null) {
                IntruderCardFragment f = fragmentRef.get();

                if (f.loadingProgress != null && f.lockIcon != null) {
                    f.loadingProgress.setVisibility(View.GONE);
                    f.lockIcon.setVisibility(View.VISIBLE);
                }

                // A null result leaves the previous list in place, but the pager can still be
                // rebound below.
                if (result != null) {
                    f.intruderList = result;
                    if (f.pagerAdapter != null) {
                        f.pagerAdapter.notifyDataSetChanged();
                    }

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Intruder data get from DB : " + result.toString() + " ,total=" + result.size());
                    }

                    View view = f.getView();
                    if (view != null) {
                        // An empty list shows the error message, hides the data layout, notifies
                        // the dashboard and returns before any rebind.
                        if (f.intruderList.size() == 0) {
                            View tv_error_msg = view.findViewById(R.id.tv_error_msg);
                            tv_error_msg.setVisibility(View.VISIBLE);
                            f.dataLayout.setVisibility(View.GONE);
                            f.notifyDashboardSummary();
                            return;
                        } else {
                            View tv_error_msg = view.findViewById(R.id.tv_error_msg);
                            tv_error_msg.setVisibility(View.GONE);
                            f.dataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // If the user verified before loading finished, the old adapter is dropped and the
                // page reset to 0, so showIntruderData builds a fresh adapter that starts at the
                // first image.
                if (f.passwordVerified) {
                    f.intruderPager.setAdapter(null);
                    f.pagerAdapter = null;
                    f.currentPage = 0;
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Loading of intruder image is complete & password is also enter so binding data");
                    }
                    f.showIntruderData();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the card layout and caches its views; onDestroyView sets these references to
        // null again.
        View view = inflater.inflate(R.layout.phone_aa_intruder_card, container, false);
        infoLayout = view.findViewById(R.id.ll_intruder_info);
        dataLayout = view.findViewById(R.id.ll_intruder_data);
        statusText = (TextView) view.findViewById(R.id.tvState);
        lockIcon = view.findViewById(R.id.iv_intruder_lock);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        leftButton = (ImageButton) view.findViewById(R.id.btnLeft);
        rightButton = (ImageButton) view.findViewById(R.id.btnRight);
        intruderPager = (ViewPager) view.findViewById(R.id.viewPagerIntruder);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        loadingProgress = (ProgressBar) view.findViewById(R.id.pb_loading_image);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // While a finger is down or moving, the parent is asked not to intercept, so horizontal
        // swipes reach the pager inside the scrolling dashboard. Up or cancel releases this, and
        // returning false lets the pager handle the event itself.
        intruderPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        intruderPager.setPageMargin(1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a password is set and a verification intent can be built, the card starts each
        // resume locked: not verified, no app icon, and the empty state with the combined
        // subtitle. Only in this case does the info area get a click listener.
        Intent verificationIntent = SettingsUtil.buildSettingsIntent(getActivity());
        if (SettingsUtil.hasPassword() && verificationIntent != null) {
            passwordVerified = false;
            infoLayout.setOnClickListener(this);
            statusText.setCompoundDrawables(null, null, null, null);

            // Show the Empty card without loading the images.
            showEmptyState();
            titleText.setText(R.string.aa_title_capital);
            String statusString = getString(R.string.aa_intruder_card_subtext_1st) + " " + getString(R.string.aa_intruder_card_subtext_2nd);
            statusText.setText(statusString);
        }

        setColorLevel(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // resetState sets intruderPager to null while the view can still exist, so the pager is
        // looked up again here.
        if (intruderPager == null && getView() != null) {
            intruderPager = (ViewPager) getView().findViewById(R.id.viewPagerIntruder);
        }

        // Returning from the verification screen uses up this flag once, so that list stays in
        // place instead of being reloaded.
        if (skipNextLoad) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "This session is for pwd so skip loading data");
            }
            skipNextLoad = false;
        } else {
            int total_new_intruders = AppAccessSettings.getIntruderCount(getContext());

            if (LogHelper.enabled) {
                LogHelper.logMessage("APP ACCESS", 1, "Count for loading intruder images : " + total_new_intruders + " and previous loaded image count : " + loadedCount);
            }
            // The count grows when verified and is capped at 5 either way. For example, verified
            // with 3 loaded and 4 new gives 7, capped to 5; verified with 1 loaded and 2 new gives
            // 3; not verified with 8 new gives 5; not verified with 2 new gives 2.
            if (total_new_intruders > 0) {
                if (passwordVerified) {
                    if (loadedCount < 5) {
                        if (loadedCount + total_new_intruders < 5)
                            loadedCount = loadedCount + total_new_intruders;
                        else
                            loadedCount = 5;
                    } else {
                        loadedCount = 5;
                    }
                } else {
                    if (total_new_intruders < 5) {
                        loadedCount = total_new_intruders;
                    } else {
                        loadedCount = 5;
                    }
                }

                if (loadedCount > 0) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Final Count for loading the intruder images : " + loadedCount);
                    }
                    loadIntruderImages();
                }
            }
        }
    }

    /**
     * Cancels any running load without interrupting it, then empties the current list and tells
     * the adapter, so the pager does not show stale pages. It then starts a new task with
     * loadedCount as the limit.
     */
    private void loadIntruderImages() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        if (intruderList != null && !intruderList.isEmpty()) {
            intruderList.clear();

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        if (LogHelper.enabled) {
            LogHelper.logMessage("APP ACCESS", 1, "Loading intruder images : " + loadedCount);
        }
        loadTask = new LoadIntruderImagesTask(this);
        loadTask.execute(loadedCount);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {

    }

    @Override
    public int getCardCount() {
        return 50;
    }

    @Override
    public int hasCriticalCard() {
        return 5;
    }

    @Override
    public String getScreenName() {
        return "App Access" + getString(R.string.aa_analytics_intruder_card);
    }

    /**
     * The action button chooses the gallery path; launchVerificationOrCard decides whether
     * verification comes first.
     */
    @Override
    public void onActionClick() {
        super.onActionClick();

        pendingPasswordPrompt = true;
        launchVerificationOrCard();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Goes on only when AppAccessCard.ensurePermissionsGranted(true) returns true, and then
        // marks the permission and display flow as pending.
        if (R.id.ll_intruder_info == id) {
            if (AppAccessCard.ensurePermissionsGranted(true)) {
                pendingPermissionRequest = true;
                launchVerificationOrCard();
            }
        } else if (R.id.btnLeft == id) {
            if (intruderPager != null) {
                // The arrows move one page at a time; ViewPager clamps an index outside its range
                // to the first or last page.
                int currentPage = intruderPager.getCurrentItem();
                intruderPager.setCurrentItem(currentPage - 1, true);
            }
        } else if (R.id.btnRight == id) {
            if (intruderPager != null) {
                int currentPage = intruderPager.getCurrentItem();
                intruderPager.setCurrentItem(currentPage + 1, true);
            }
        }
    }

    private void launchVerificationOrCard() {
        // With a password set, this starts verification with a title extra and request code 700,
        // which onActivityResult handles. Without one, the pending action runs at once.
        Intent verificationIntent = SettingsUtil.buildSettingsIntent(getActivity());

        if (SettingsUtil.hasPassword() && verificationIntent != null) {
            Bundle extras = new Bundle();
            extras.putString(SettingsUtil.getScreenTitleKey(), getString(R.string.aa_title));
            verificationIntent.putExtras(extras);
            verificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(verificationIntent, 700);
        } else {
            proceedPendingAction();
        }
    }

    private void openIntruderFragment() {
        // Opens the gallery in a generic host activity, chosen by the fragment-name extra. Because
        // it is started through the activity, its result (code 1) goes to the activity's
        // onActivityResult.
        Intent intruderIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        intruderIntent.putExtra("EXTRA_FRAGMENT_NAME", IntruderGalleryFragment.class.getName());
        // Flag for Password protected
        intruderIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        getActivity().startActivityForResult(intruderIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the permission wizard: every entry in the returned boolean array must be
        // true before data is shown. A missing intent or array, or any false entry, leaves the
        // card as it was.
        if (501 == requestCode) {
            if (data != null) {
                boolean[] granted = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
                if (granted != null) {
                    for (boolean o : granted) {
                        if (!o) {
                            return;
                        }
                    }
                    showIntruderData();
                }
            }
        } else if (700 == requestCode) {
            // Blocks the reload in the next onStart. OK runs the pending action; cancel clears
            // both pending flags so onStop can reset again. Any other result code leaves the flags
            // set.
            skipNextLoad = true;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    proceedPendingAction();
                    break;
                case Activity.RESULT_CANCELED:
                    pendingPermissionRequest = false;
                    pendingPasswordPrompt = false;
                    break;
            }
        } else {
            skipNextLoad = false;
        }
    }

    private void proceedPendingAction() {
        // The permission flow comes before the gallery. Each flag is cleared before it is acted
        // on, so a second call with no new request does nothing.
        if (pendingPermissionRequest) {
            pendingPermissionRequest = false;
            requestPermissionsExceptCamera();
        } else if (pendingPasswordPrompt) {
            pendingPasswordPrompt = false;
            openIntruderFragment();
        }
    }

    private void requestPermissionsExceptCamera() {
        // Set before the permission check, so a load that finishes later rebinds at once even
        // while the wizard is open.
        passwordVerified = true;
        Context appContext = getContext().getApplicationContext();
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(appContext, GalleryIntruderUtil.getStoragePermissions());

        // Camera alone being denied does not block display. Otherwise CAMERA is removed and the
        // rest go to the wizard under code 501; for example, denied storage and camera means the
        // wizard asks only for storage.
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            showIntruderData();
        } else {
            if (1 == deniedPermissions.size() && deniedPermissions.contains(Manifest.permission.CAMERA)) {
                showIntruderData();
            } else {
                deniedPermissions.remove(Manifest.permission.CAMERA);
                Intent intent = PermissionUtil.createWizardIntent(getContext());
                Bundle args = new Bundle();
                args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                startActivityForResult(intent, 501);
            }
        }
    }

    private void showIntruderData() {
        // Set when at least one listed file exists on disk; entries with a blank path are kept but
        // never set it.
        boolean exists = false;

        try {
            // The dashboard is notified first, even when the steps below find nothing to show.
            notifyDashboardSummary();

            View view = getView();

            if (intruderList != null && !intruderList.isEmpty()) {
                String filePath;

                Iterator<ImageInfo> iterator = intruderList.iterator();
                while (iterator.hasNext()) {
                    ImageInfo image = iterator.next();
                    filePath = image.filePath;
                    if (!StringUtils.isBlank(filePath)) {
                        File imageFile = new File(filePath);

                        // Entries whose file has gone are removed through the iterator, so the
                        // list changes safely while it is walked. For example, three entries with
                        // one missing file leave two, and exists is true.
                        if (imageFile.exists()) {
                            exists = true;
                        } else {
                            // delete the entry from the list
                            iterator.remove();
                        }
                    }
                }

                // No image file is left: show the error message and hide the data layout.
                // Blank-path entries can still remain in the list.
                if (!exists) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Intruder images not found");
                    }
                    if (view != null) {
                        View tv_error_msg = view.findViewById(R.id.tv_error_msg);
                        tv_error_msg.setVisibility(View.VISIBLE);
                    }
                    dataLayout.setVisibility(View.GONE);
                } else {
                    // At least one image exists, so the new-intruder counter, its notification and
                    // the card's alert state are cleared.
                    AppAccessController.resetIntruderCount(getContext());
                    AppAccessController.cancelIntruderNotification();
                    AppAccessController.updateAppAccessCard(false);
                    int intruder_count = intruderList.size();

                    if (LogHelper.enabled) {
                        LogHelper.logMessage("APP ACCESS", 1, "Intruder data is present so binding it : Intruder count : " + intruder_count);
                    }

                    lockIcon.setVisibility(View.GONE);
                    infoLayout.setOnClickListener(null);
                    dateText.setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    intruderPager.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    // Starting arrows: the left one stays hidden, and the right one shows only
                    // when there is a next image.
                    if (intruderList.size() == 1) {
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.INVISIBLE);
                    } else if (intruderList.size() > 1) {
                        leftButton.setVisibility(View.INVISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    }

                    titleText.setText(getString(R.string.aa_intruder_card_subtext_1st));
                    // On reaching idle, the settled page becomes currentPage and the arrows follow
                    // its position. For example, with three images, page 2 shows left and hides
                    // right. The date and app status are then taken from that entry.
                    intruderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            switch (state) {
                                case ViewPager.SCROLL_STATE_IDLE:
                                    currentPage = intruderPager.getCurrentItem();

                                    if (currentPage == 0) {
                                        leftButton.setVisibility(View.INVISIBLE);
                                        if (intruderList != null && intruderList.size() > 1) {
                                            rightButton.setVisibility(View.VISIBLE);
                                        }
                                    } else if (intruderList != null && currentPage == intruderList.size() - 1) {
                                        leftButton.setVisibility(View.VISIBLE);
                                        rightButton.setVisibility(View.INVISIBLE);
                                    } else {
                                        leftButton.setVisibility(View.VISIBLE);
                                        rightButton.setVisibility(View.VISIBLE);
                                    }

                                    String timestampStr = DateUtils.formatDate(intruderList.get(currentPage).timestamp, "dd MMM yyyy, hh:mm a");
                                    String appName = intruderList.get(currentPage).appName;
                                    String appPackage = intruderList.get(currentPage).appPackageName;
                                    if (dateText != null) {
                                        dateText.setText(timestampStr);
                                    }
                                    showCurrentIntruderStatus(appPackage, appName);

                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    // The first bind reads currentPage, which is 0 after resetState or after the
                    // task's rebind.
                    String timestampStr = DateUtils.formatDate(intruderList.get(currentPage).timestamp, "dd MMM yyyy, hh:mm a");
                    String appName = intruderList.get(currentPage).appName;
                    String appPackage = intruderList.get(currentPage).appPackageName;
                    if (dateText != null) {
                        dateText.setText(timestampStr);

                    }
                    showCurrentIntruderStatus(appPackage, appName);

                    // pager adapter
                    if (pagerAdapter != null) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("APP ACCESS", 1, "Intruder adapter is already set so notifying data change");
                        }
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("APP ACCESS", 1, "Intruder adapter is not set so setting adapter");
                        }
                        pagerAdapter = new ImagePagerAdapter();
                        intruderPager.setAdapter(pagerAdapter);
                    }
                }
            } else {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "Intruder password is match but their is no data to show");
                }
                if (view != null) {
                    infoLayout.setOnClickListener(null);
                    showEmptyState();
                }
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("APP ACCESS", 1, "Error while showing intruder data", e);
            }
        }
    }

    private void showCurrentIntruderStatus(String appPackage, String appName) {
        // The 48dp icon size becomes pixels for the current screen; for example, at density 2.0 it
        // is 96 px.
        int width = 48;
        width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics()));
        if (null != statusText) {
            // Order of choice: the app icon as a right-hand drawable when the package resolves to
            // one, then the subtitle with " - " and the app name, then the plain subtitle.
            if (appPackage != null) {
                Drawable appIcon = ApplicationUtils.getAppIcon(ApplicationManager.getAppContext(), appPackage);
                if (appIcon != null) {
                    statusText.setText(getString(R.string.aa_intruder_card_subtext_2nd));
                    appIcon.setBounds(0, 0, width, width);
                    statusText.setCompoundDrawables(null, null, appIcon, null);
                } else {
                    if (appName != null) {
                        statusText.setCompoundDrawables(null, null, null, null);
                        statusText.setText(getString(R.string.aa_intruder_card_subtext_2nd) + " - " + appName);
                    } else {
                        statusText.setCompoundDrawables(null, null, null, null);
                        statusText.setText(getString(R.string.aa_intruder_card_subtext_2nd));
                    }
                }
            } else if (appName != null) {
                statusText.setCompoundDrawables(null, null, null, null);
                statusText.setText(getString(R.string.aa_intruder_card_subtext_2nd) + " - " + appName);
            } else {
                statusText.setCompoundDrawables(null, null, null, null);
                statusText.setText(getString(R.string.aa_intruder_card_subtext_2nd));
            }
        }
    }

    private void showEmptyState() {
        // The arrows are made INVISIBLE rather than GONE, so they keep their layout space; the
        // pager is removed from the layout.
        lockIcon.setVisibility(View.VISIBLE);

        dateText.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

        if (intruderPager != null) {
            intruderPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // resetState runs before the view references are cleared; the task checks the views it
        // uses for null after this.
        resetState();
        intruderPager = null;
        titleText = null;
        statusText = null;
        infoLayout = null;
        dataLayout = null;
        lockIcon = null;
        dateText = null;
        leftButton = null;
        rightButton = null;
        loadingProgress = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skipped while a verification or permission activity is open, so the flags and verified
        // state survive the trip to that screen and back.
        if (!pendingPermissionRequest && !pendingPasswordPrompt) {
            resetState();
        }
    }

    @Override
    public void reset() {
        resetState();
    }

    @Override
    public void onSummaryClick() {
        super.onSummaryClick();

        resetState();
    }

    /**
     * Returns the card to its locked state: the task is cancelled, the flags and counters are
     * zeroed, and the adapter and list are released. With intruderList null, the adapter reports
     * zero pages.
     */
    private void resetState() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        passwordVerified = false;
        loadedCount = 0;
        currentPage = 0;
        pagerAdapter = null;
        if (intruderPager != null) {
            intruderPager.setAdapter(null);
        }
        // After this, intruderPager stays null until onStart or onCreateView runs again.
        intruderPager = null;
        pendingPermissionRequest = false;
        pendingPasswordPrompt = false;
        if (intruderList != null) {
            intruderList.clear();
            intruderList = null;
        }
    }

    /**
     * An inner class that reads the fragment's intruderList on each call, so a replaced list is
     * picked up on the next notifyDataSetChanged. With the default getItemPosition, existing pages
     * are kept on such a notify. Each page is its own ImageView, which is why identity is compared
     * and that view is removed on destroy.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return intruderList != null ? intruderList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null when there is no activity. Otherwise the file is decoded with
            // BitmapDrawable.createFromPath and stretched with FIT_XY; if the file is missing, an
            // empty ImageView is still added.
            ImageView imageView = null;
            if (getActivity() != null) {
                imageView = new ImageView(getActivity());
            }
            if (intruderList != null && imageView != null) {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                String image_path = intruderList.get(position).filePath;

                if (LogHelper.enabled) {
                    LogHelper.logMessage("APP ACCESS", 1, "Intruder adapter : Binding intruder image  : " + image_path);
                }

                if (image_path != null) {
                    File imageFile = new File(image_path);
                    if (imageFile.exists()) {
                        imageView.setImageDrawable(BitmapDrawable.createFromPath(image_path));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
                container.addView(imageView);
            }
            return imageView;
        }
    }
}
