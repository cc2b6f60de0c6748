/*
 * Shows a dashboard card that, once the user passes a lock check and storage permissions are
 * granted, pages through up to five intruder images with a date label and left/right arrows.
 * onCardShown reads the stored intruder image count, caps it at five and starts LoadIntruderTask,
 * whose result lands in intruderRecords through applyRecords. Taps on the info area run verifyLock
 * or requestPermissions, and their results come back through onActivityResult into
 * checkPermissions and resetAndShow, which leads to showIntruderData. The records, pager, adapter,
 * current page and permissionRequested flag are shared by all of these. resetState clears them on
 * pause, summary click, reset and destroy, so later calls must find the pager again and reload the
 * records.
 */
package com.bratavio.platform.vault.ui.intruder;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.GalleryIntruderUtil;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.dashboard.components.card.BasePromoCard;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.vault.PrivacyTypes;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.VaultUiHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.intruder.ImageInfo;
import com.bratavio.sdk.intruder.IntruderGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Purpose: Display intruder cards
 */
public class IntruderCardFragment extends BasePromoCard implements View.OnClickListener
{
    private static final String TAG = "VAULT";
    private static final String LOG_MSG = "FrgVaultIntruderCard : ";

    /**
     * Request code for the settings screen opened from onActionClick; a RESULT_OK for it opens the
     * vault settings screen.
     */
    private final int requestCodeLock = 1;

    /**
     * Request code for the lock verification screen opened from verifyLock; a RESULT_OK for it
     * goes on to checkPermissions.
     */
    private final int requestCodeVerify = 2;

    /**
     * Set to null by resetState, which is why resetAndShow looks the pager up again from the
     * fragment's view.
     */
    private ViewPager viewPager;

    private TextView dateText;

    private TextView titleText;

    private TextView stateText;

    private TextView errorText;

    private View lockIconView;

    private View permissionLockView;

    private View infoLayout;

    private View dataLayout;

    /**
     * At most one load runs at a time, because startLoadTask cancels any earlier task before
     * starting a new one.
     */
    private LoadIntruderTask loadTask;

    /**
     * Records from the last load. The pager adapter reads this list directly, so its size is the
     * page count. It is null after resetState.
     */
    private List<ImageInfo> intruderRecords;

    /**
     * Index into intruderRecords of the page on screen. It is updated only when a swipe settles
     * and reset to 0 before each fresh display.
     */
    private int currentPage = 0;

    private IntruderPagerAdapter pagerAdapter;

    private ImageButton leftButton;

    private ImageButton rightButton;

    /**
     * Number of images to ask the gallery for, kept between 0 and 5 by onCardShown. resetState
     * does not clear it, so resetAndShow can reload with the same count.
     */
    private int imageCount = 0;

    /**
     * Becomes true once the user has gone through verification. It makes applyRecords display the
     * loaded records right away, and it makes onCardShown add new counts to the existing one.
     */
    private boolean permissionRequested = false;

    /**
     * Storage permissions found denied at the last check. onActivityResult compares the permission
     * result against this list.
     */
    private ArrayList<String> missingPermissions;

    private Intent permissionIntent;

    @Override
    public String getScreenName()
    {
        return "Vault" + ResourceHelper.getStringResource(PrivacyTypes.StringIds.vault_intruder_card);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(PrivacyTypes.VaultLayoutRes.frg_vault_intruder_card, container, false);
        titleText = (TextView) view.findViewById(PrivacyTypes.VaultIdRes.tvTitle);
        dateText = (TextView) view.findViewById(PrivacyTypes.VaultIdRes.tv_date);
        stateText = (TextView) view.findViewById(PrivacyTypes.VaultIdRes.tvState);
        errorText = (TextView) view.findViewById(PrivacyTypes.VaultIdRes.tv_error_msg);
        dataLayout = view.findViewById(PrivacyTypes.VaultIdRes.ll_intruder_data);
        lockIconView = view.findViewById(PrivacyTypes.VaultIdRes.iv_intruder_lock);
        permissionLockView = view.findViewById(PrivacyTypes.VaultIdRes.iv_permission_lock);
        infoLayout = view.findViewById(PrivacyTypes.VaultIdRes.ll_intruder_info);
        infoLayout.setOnClickListener(this);
        leftButton = (ImageButton) view.findViewById(PrivacyTypes.VaultIdRes.btnLeft);
        rightButton = (ImageButton) view.findViewById(PrivacyTypes.VaultIdRes.btnRight);
        viewPager = (ViewPager) view.findViewById(PrivacyTypes.VaultIdRes.viewPagerIntruder);
        // Leaves a 1-pixel gap between pages.
        viewPager.setPageMargin(1);
        titleText.setText(PrivacyTypes.StringIds.lbl_vault_heading);
        stateText.setText(PrivacyTypes.StringIds.lbl_vault_intruder_card_subtext);
        // While a finger is down or moving, the parent is told not to intercept, so horizontal
        // swipes reach the pager instead of scrolling the surrounding container. Up and cancel
        // hand control back. Returning false lets the pager still handle the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setColorLevel(0);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view)
    {
    }

    @Override
    public void onCardShown()
    {
        super.onCardShown();
        // Works out imageCount from the stored count. Without permissionRequested it is the count
        // capped at 5, so 3 gives 3 and 8 gives 5. With permissionRequested the new count is added
        // to the old one, capped at 5, so 2 plus 1 gives 3 and 2 plus 4 gives 5. A stored count of
        // 0 starts no load and leaves imageCount as it was.
        int tempImageCount = VaultHelper.getIntruderImageCount();

        if (LogHelper.enabled)
        {
            LogHelper.logMessage(TAG, 1, LOG_MSG + "Count of Intruder images : " + tempImageCount);
        }

        if (tempImageCount > 0)
        {

            if (permissionRequested)
            {
                if (imageCount < 5)
                {
                    if ((imageCount + tempImageCount) >= 5)
                    {
                        imageCount = 5;
                    }
                    else
                    {
                        imageCount += tempImageCount;
                    }
                }
                else
                {
                    imageCount = 5;
                }
            }
            else if (tempImageCount < 5)
            {
                imageCount = tempImageCount;
            }
            else
                imageCount = 5;

            if (imageCount > 0)
            {
                startLoadTask();
            }
        }
    }

    @Override
    public int getCardCount()
    {
        return 53;
    }

    @Override
    public int hasCriticalCard()
    {
        return 5;
    }

    @Override
    public void onActionClick()
    {
        super.onActionClick();
        // The card's action button opens the lock or settings screen instead of showing images.
        launchLockScreen();
    }

    private void startLoadTask()
    {
        // cancel(false) does not interrupt a background load that is already running; it only
        // makes AsyncTask call onCancelled instead of onPostExecute, so stale results are never
        // applied.
        if (loadTask != null)
        {
            loadTask.cancel(false);
            loadTask = null;
        }
        // Clearing the list and notifying the adapter drops the old pages while the new load runs,
        // since the adapter's count follows the list size.
        if (intruderRecords != null && !intruderRecords.isEmpty())
        {
            intruderRecords.clear();
            if (pagerAdapter != null)
            {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        loadTask = new LoadIntruderTask();
        // imageCount is the only parameter and doInBackground reads it as params[0].
        loadTask.execute(imageCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK acts on the lock and verify codes; any other result leaves the card as it
        // is.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                if (requestCodeLock == requestCode)
                {
                    openSetupScreen();
                }
                else if (requestCodeVerify == requestCode)
                {
                    checkPermissions();
                }
                break;
        }
        // The permission screen's result is handled whatever the result code, but only when it
        // returns data. Permissions still missing clear PermissionUtil's state and nothing is
        // shown; otherwise the records are displayed.
        if (1001 == requestCode && data != null)
        {
            if (VaultUiHelper.hasMissingPermissions(data, missingPermissions))
            {
                PermissionUtil.clearState();
            }
            else
            {
                resetAndShow();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The lock icon is checked first, so verification always comes before the permission
        // request. When neither view is visible the tap does nothing, and showIntruderData removes
        // this listener once data is shown.
        if (PrivacyTypes.VaultIdRes.ll_intruder_info == v.getId())
        {
            if (lockIconView.getVisibility() == View.VISIBLE)
            {
                verifyLock();
            }
            else if (permissionLockView.getVisibility() == View.VISIBLE)
            {
                requestPermissions();
            }
        }
    }

    private void launchLockScreen()
    {
        // With no settings intent, the setup screen opens directly instead of waiting for a
        // result.
        Intent intent = SettingsUtil.buildSettingsIntent(getActivity());
        if (intent != null)
        {
            Bundle bundle = VaultUtil.getIntruderBundle();
            if (bundle != null)
            {
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, requestCodeLock);
        }
        else
        {
            openSetupScreen();
        }
    }

    private void openSetupScreen()
    {
        VaultUiHelper.openVaultSettings(getActivity());
    }

    private void verifyLock()
    {
        // A null intent means there is no verification step to show, so the flow goes straight on
        // to the permission check. SINGLE_TOP keeps an instance already on top from being stacked
        // again.
        Intent intent = SettingsUtil.buildConditionalIntent(getActivity(), false);
        if (intent != null)
        {
            Bundle bundle = VaultUtil.getIntruderBundle();
            if (bundle != null)
            {
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, requestCodeVerify);
        }
        else
        {
            checkPermissions();
        }
    }

    private void checkPermissions()
    {
        // The flag is set first, so that any load finishing after this point displays its records.
        permissionRequested = true;
        missingPermissions = PermissionUtil.getDeniedPermissions(getContext(), GalleryIntruderUtil.getStoragePermissions());
        permissionIntent = VaultUiHelper.getFragmentIntent(getContext(), missingPermissions);
        if (permissionIntent != null)
        {
            // The local flag is cleared as soon as a denied permission is external storage read or
            // write, and a cleared flag is what switches to the permission lock view and stops
            // here. For example, a denied READ_EXTERNAL_STORAGE together with a non-null intent
            // shows the permission lock; a null intent goes straight to resetAndShow.
            boolean showPermissionLock = true;
            for (String permission : missingPermissions)
            {
                if (permission.equals("android.permission.READ_EXTERNAL_STORAGE") || permission.equals("android.permission.WRITE_EXTERNAL_STORAGE"))
                {
                    showPermissionLock = false;
                    break;
                }
            }

            if (!showPermissionLock)
            {
                showPermissionLock();
                return;
            }
        }
        resetAndShow();
    }

    private void requestPermissions()
    {
        // The denied list is worked out again at tap time, because permissions may have changed
        // since checkPermissions ran. Request code 1001 is the one onActivityResult handles; a
        // null intent means there is nothing to ask for.
        missingPermissions = PermissionUtil.getDeniedPermissions(getContext(), GalleryIntruderUtil.getStoragePermissions());
        permissionIntent = VaultUiHelper.getFragmentIntent(getContext(), missingPermissions);
        if (permissionIntent != null)
        {
            startActivityForResult(permissionIntent, 1001);
        }
        else
        {
            resetAndShow();
        }
    }

    private void showPermissionLock()
    {
        // Hiding the lock icon matters, because onClick checks it first; the next tap on the info
        // area then goes to requestPermissions.
        lockIconView.setVisibility(View.GONE);
        permissionLockView.setVisibility(View.VISIBLE);
    }

    private void resetAndShow()
    {
        // The stored intruder image count is zeroed before the records are displayed. If the
        // pager and records were dropped on pause, they are restored and loaded again first.
        VaultHelper.setIntruderImageCount(0);
        if (viewPager == null && getView() != null)
        {
            viewPager = (ViewPager) getView().findViewById(PrivacyTypes.VaultIdRes.viewPagerIntruder);
            if (intruderRecords == null && imageCount > 0)
            {
                // Setting the flag is what makes applyRecords call showIntruderData once this
                // reload finishes. The return keeps an empty pager from being shown in the
                // meantime.
                permissionRequested = true;
                startLoadTask();
                return;
            }
        }
        showIntruderData();
    }

    private void showIntruderData()
    {
        // Any exception while binding views is only logged, so the card stays in whatever state it
        // had reached.
        try
        {
            notifyDashboardSummary();
            View view = getView();
            if (intruderRecords != null && !intruderRecords.isEmpty())
            {
                boolean isImages = false;
                // Records whose file no longer exists are removed. Records with a blank path stay
                // in the list but do not count as images. For example, three records with one
                // deleted file and one blank path leave two records, and isImages is true.
                Iterator<ImageInfo> iterator = intruderRecords.iterator();
                while (iterator.hasNext())
                {
                    ImageInfo imageInfo = iterator.next();
                    String filePath = imageInfo.filePath;
                    if (!StringUtils.isBlank(filePath))
                    {
                        File picture = new File(filePath);
                        if (picture.exists())
                        {
                            isImages = true;
                        }
                        else
                        {
                            iterator.remove();
                        }
                    }
                }
                // When no listed file exists, the error text replaces the data area.
                if (!isImages)
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage(TAG, 5, "Intruder images not found");
                    }
                    view.findViewById(PrivacyTypes.VaultIdRes.tv_error_msg).setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);

                }
                else
                {
                    // The notification with this id is cancelled once real images are about to be
                    // shown.
                    NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 4500);
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage(TAG, 1, LOG_MSG + "Intruder password is match now showing intruder data");
                    }
                    if (intruderRecords != null && !intruderRecords.isEmpty())
                    {
                        final int size = intruderRecords.size();
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage(TAG, 1, LOG_MSG + "Intruder data is present so binding data to view: " + size);
                        }
                        // Both lock views are hidden and the info area's click listener is
                        // removed, so taps on the images do not start verification again.
                        lockIconView.setVisibility(View.GONE);
                        permissionLockView.setVisibility(View.GONE);
                        infoLayout.setOnClickListener(null);
                        dateText.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        // The pager opens on the first page, so the left arrow starts hidden. The
                        // right arrow appears only when there is a page to move to.
                        if (1 == size)
                        {
                            leftButton.setVisibility(View.INVISIBLE);
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                        else if (size > 1)
                        {
                            leftButton.setVisibility(View.INVISIBLE);
                            rightButton.setVisibility(View.VISIBLE);
                        }
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                        {

                            @Override
                            public void onPageScrolled(int i, float v, int i2)
                            {

                            }

                            @Override
                            public void onPageSelected(int i)
                            {

                            }

                            @Override
                            public void onPageScrollStateChanged(int i)
                            {
                                // The arrows and the date are updated only once a swipe settles.
                                // With three records, page 0 hides left and shows right, page 2
                                // shows left and hides right, and page 1 shows both. With one
                                // record the right arrow stays as it was set, which is invisible.
                                if (i == ViewPager.SCROLL_STATE_IDLE)
                                {
                                    currentPage = viewPager.getCurrentItem();
                                    if (currentPage == 0)
                                    {
                                        leftButton.setVisibility(View.INVISIBLE);
                                        if (intruderRecords != null && intruderRecords.size() > 1)
                                        {
                                            rightButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else if (intruderRecords != null && (currentPage == (intruderRecords.size() - 1)))
                                    {
                                        leftButton.setVisibility(View.VISIBLE);
                                        rightButton.setVisibility(View.INVISIBLE);
                                    }
                                    else
                                    {
                                        leftButton.setVisibility(View.VISIBLE);
                                        rightButton.setVisibility(View.VISIBLE);
                                    }
                                    String date = DateUtils.formatDate(intruderRecords.get(currentPage).timestamp);
                                    dateText.setText(date);
                                    stateText.setText(getString(PrivacyTypes.StringIds.lbl_vault_intruder_card_subtext));
                                }
                            }
                        });
                        leftButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View view)
                            {
                                // Each arrow moves one page with a smooth scroll. The resulting
                                // settle is what updates the arrows and the date through the
                                // listener above.
                                int currentItem = viewPager.getCurrentItem();
                                viewPager.setCurrentItem(currentItem - 1, true);
                            }
                        });
                        rightButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                int currentItem = viewPager.getCurrentItem();
                                viewPager.setCurrentItem(currentItem + 1, true);
                            }
                        });

                        // currentPage is 0 here after applyRecords or resetState, so the first
                        // record's date shows first.
                        String date = DateUtils.formatDate(intruderRecords.get(currentPage).timestamp);
                        dateText.setText(date);
                        stateText.setText(getString(PrivacyTypes.StringIds.lbl_vault_intruder_card_subtext));
                        // An existing adapter only needs a notify, because it reads
                        // intruderRecords directly. Otherwise a new one is attached.
                        if (pagerAdapter != null)
                        {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            pagerAdapter = new IntruderPagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                        }
                    }
                    else
                    {
                        if (LogHelper.enabled)
                        {
                            LogHelper.logMessage(TAG, 1, LOG_MSG + "Intruder password is match but their is no data to show");
                        }
                        if (view != null)
                        {
                            lockIconView.setVisibility(View.VISIBLE);
                            permissionLockView.setVisibility(View.GONE);
                            infoLayout.setOnClickListener(null);
                            dateText.setVisibility(View.GONE);
                            leftButton.setVisibility(View.INVISIBLE);
                            viewPager.setVisibility(View.GONE);
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            else
            {
                // With no records, the lock icon comes back and the pager and arrows are hidden.
                // The click listener is still removed, so the card does not react to taps until it
                // is set up again.
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage(TAG, 1, "Intruder password is match but their is no data to show");
                }
                if (view != null)
                {
                    lockIconView.setVisibility(View.VISIBLE);
                    permissionLockView.setVisibility(View.GONE);
                    infoLayout.setOnClickListener(null);
                    dateText.setVisibility(View.GONE);
                    leftButton.setVisibility(View.INVISIBLE);
                    viewPager.setVisibility(View.GONE);
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }

        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logWithThrowable(TAG, 5, LOG_MSG + "Error while showing intruder data", e);
            }

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing drops the loaded records and the pager reference. A later display has to go
        // through resetAndShow or onCardShown to reload.
        resetState();
    }

    @Override
    public void onSummaryClick()
    {
        super.onSummaryClick();
        resetState();
    }

    @Override
    public void reset()
    {
        super.reset();
        resetState();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        resetState();
    }

    private void resetState()
    {
        // cancel(false) makes the task end in onCancelled, which dismisses its dialog, instead of
        // onPostExecute, which would apply records to this cleared state.
        if (loadTask != null)
        {
            loadTask.cancel(false);
            loadTask = null;
        }
        if (viewPager != null)
        {
            // The adapter is detached before the list is cleared, so the pager does not keep pages
            // for records that are gone.
            viewPager.setAdapter(null);
        }
        viewPager = null;
        if (intruderRecords != null)
        {
            intruderRecords.clear();
            intruderRecords = null;
        }
        currentPage = 0;
        pagerAdapter = null;
        // With the flag cleared, a load started later keeps its records without displaying them
        // until the user verifies again.
        permissionRequested = false;
        pagerAdapter = null;
    }

    /**
     * Each page is a single ImageView, and that view is also the key object the pager hands back
     * to isViewFromObject and destroyItem.
     */
    class IntruderPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // A null list counts as zero pages, which lets the pager sit with an adapter between
            // resetState and the next load.
            return intruderRecords != null ? intruderRecords.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == ((ImageView) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The image is scaled with FIT_XY to fill the page. A missing or null file path leaves
            // the page blank but still adds the view, so positions stay aligned with the records.
            ImageView imageView = null;
            if (getActivity() != null)
            {
                imageView = new ImageView(getActivity());
            }
            if (intruderRecords != null)
            {
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                String fileName = intruderRecords.get(position).filePath;
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage(TAG, 1, LOG_MSG + "Intruder adapter : Binding intruder image  : " + fileName);
                }
                if (fileName != null)
                {
                    File picture = new File(fileName);
                    if (picture.exists())
                    {
                        imageView.setImageDrawable(BitmapDrawable.createFromPath(fileName));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
                ((ViewPager) container).addView(imageView);
            }
            return imageView;
        }
    }

    /**
     * Raw AsyncTask: the single parameter is the Integer image count, and the result is a List of
     * ImageInfo, or null if the gallery call failed.
     */
    class LoadIntruderTask extends AsyncTask
    {

        WaitDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The wait dialog cannot be dismissed by the user. It closes only in onCancelled or
            // applyRecords. Any exception from show is ignored and the load goes ahead.
            if (progressDialog == null)
            {
                progressDialog = new WaitDialog(getActivity());
                progressDialog.showMessage(ResourceHelper.getStringResource(PrivacyTypes.StringIds.msg_please_wait));
                progressDialog.setCancelable(false);
            }

            try
            {

                progressDialog.show();

            }
            catch (Exception e)
            {
                // Ignored
            }
        }

        @Override
        protected List<ImageInfo> doInBackground(Object[] params)
        {
            // Runs off the main thread. It passes the requested count and the ".Vault" subfolder
            // to IntruderGallery. Any exception is logged and results in null.
            List<ImageInfo> imageInfos = null;
            try
            {
                Integer temImageCount = (Integer) params[0];
                String subFolderName = ".Vault";

                imageInfos = IntruderGallery.getImages(ApplicationManager.getAppContext(), subFolderName, temImageCount);
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logWithThrowable(TAG, 5, LOG_MSG + "LoadIntruderImage : doInBackground", e);
                }
            }
            return imageInfos;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            // Runs on the main thread and only casts the raw result before handing it on.
            List<ImageInfo> records = (List<ImageInfo>) o;
            applyRecords(records);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled load only dismisses its dialog; the records and views are left
            // untouched.
            super.onCancelled();
            try
            {
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
            catch (Exception e)
            {
                // Ignored
            }
        }

        protected void applyRecords(List<ImageInfo> records)
        {
            // The dialog is dismissed before anything else, so it closes whatever the outcome. A
            // null result leaves intruderRecords as it was. An empty list shows the error text,
            // updates the dashboard summary and stops. A non-empty list becomes the new records.
            super.onPostExecute(records);
            try
            {
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
            catch (Exception e)
            {
                // Ignored
            }
            if (records != null)
            {
                intruderRecords = records;
                if (intruderRecords.size() != 0)
                {
                    errorText.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    errorText.setVisibility(View.VISIBLE);
                    dataLayout.setVisibility(View.GONE);
                    notifyDashboardSummary();
                    return;
                }
            }
            // Without permissionRequested the records are only kept, and showIntruderData runs
            // later from the verification path. With it, the old adapter is dropped and the stored
            // count is zeroed, so the display starts again at page 0 with a fresh adapter.
            if (permissionRequested)
            {
                viewPager.setAdapter(null);
                pagerAdapter = null;
                currentPage = 0;
                VaultHelper.setIntruderImageCount(0);
                showIntruderData();
            }
        }
    }

}
