/*
 * Shows the dashboard menu as a RecyclerView of tiles from DashboardAdapter, with optimize,
 * privacy and secure headers that jump the list to their section and are highlighted again as the
 * user scrolls, plus a settings header. A tapped tile can be stopped with a license toast;
 * otherwise its intent starts directly or, for removable cards, only after a settings screen
 * returns RESULT_OK, with the target held in pendingIntent. The activity registers with
 * ApplicationManager in onCreate and unregisters in onDestroy. Events from it update single tiles
 * after a delay or reload the menu when license info changes.
 */
package com.bratavio.platform.activities;

import com.bratavio.lib.logging.LogHelper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.java.status.DeviceSettings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.dashboard.PrivacyTypes;
import com.bratavio.platform.dashboard.components.DashboardAdapter;
import com.bratavio.platform.dashboard.components.QHLayoutManager;
import com.bratavio.platform.antitheft.util.SecurityAdviserMenu;
import com.bratavio.platform.antitheft.util.SettingsUtil;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.ui.R;
import com.bratavio.platform.utils.ToastUtils;

/**
 * One object serves as click listener for the four header rows, as the adapter's tile listener,
 * and as the EventListener registered with ApplicationManager.
 */
public class ScrMenuActivity extends BaseFragmentActivity implements View.OnClickListener, EventListener, DashboardAdapter.OnItemClickListener {

    /**
     * Created in onCreate and set to null in onDestroy, so the delayed runnable in onEvent and the
     * scroll listener check it for null before use.
     */
    private DashboardAdapter menuAdapter;

    private RecyclerView menuList;

    /**
     * Each call of selectHeader with one of the three section ids sets all three pairs, leaving
     * exactly one header and its text selected; settingHeader is never selected.
     */
    private LinearLayout optimizeHeader;
    private LinearLayout privacyHeader;
    private LinearLayout secureHeader;
    private LinearLayout settingHeader;

    private TextView optimizeHeaderText;
    private TextView privacyHeaderText;
    private TextView secureHeaderText;

    /**
     * Launch target held while the verification screen started with request code 1 is open.
     */
    private Intent pendingIntent = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.scr_dashboard_menu);
        // The same id and value pairs are removed in onDestroy and around the reload in onEvent,
        // so a change here must be made in all three places or the listener stays registered.
        ApplicationManager.getInstance().addListener(
                39, this, 1000);
        ApplicationManager.getInstance().addListener(
                6, this,
                0);

        menuList = (RecyclerView) findViewById(R.id.rvMenuList);

        menuAdapter = new DashboardAdapter();
        menuAdapter.setListener(this);

        optimizeHeader = (LinearLayout) findViewById(R.id.llOptimizeHeader);
        privacyHeader = (LinearLayout) findViewById(R.id.llPrivacyHeader);
        secureHeader = (LinearLayout) findViewById(R.id.llSecureHeader);
        settingHeader = (LinearLayout) findViewById(R.id.llSettingHeader);

        optimizeHeaderText = (TextView) findViewById(R.id.tvOptimizeHeader);
        privacyHeaderText = (TextView) findViewById(R.id.tvPrivacyHeader);
        secureHeaderText = (TextView) findViewById(R.id.tvSecureHeader);

        // Runs only after the header views are looked up, because selectHeader dereferences them.
        selectHeader(0);

        optimizeHeader.setOnClickListener(this);
        privacyHeader.setOnClickListener(this);
        secureHeader.setOnClickListener(this);
        settingHeader.setOnClickListener(this);

        menuList.setHasFixedSize(true);

        // onClick and the scroll listener cast the manager back to LinearLayoutManager, so a
        // replacement must still extend it.
        LinearLayoutManager layoutManager = new QHLayoutManager(this);
        layoutManager.setReverseLayout(false);

        menuList.setLayoutManager(layoutManager);
        menuList.setAdapter(menuAdapter);
        // scrollListener is an instance field initializer, so it is already set when onCreate runs
        // even though it is declared further down.
        menuList.addOnScrollListener(scrollListener);

        SecurityAdviserMenu.runSecurityCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android delivers onActivityResult before onResume, so the stored intent is still
        // available there; clearing it here keeps a later result from launching it again.
        pendingIntent = null;

        DeviceSettings deviceSettings = ApplicationManager.getInstance().
                getDeviceSettings();

        // A null DeviceSettings is treated like an unlicensed one; finish() only schedules the
        // close, so the method still returns normally.
        if (deviceSettings == null || !deviceSettings.isLicensed()) {
            if (LogHelper.enabled)
                LogHelper.logMessage("DASHBOARD_UI", 1, "Application is not accessible. closing Menu");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LogHelper.enabled)
            LogHelper.logMessage("DASHBOARD_UI", 1, "ScrMenuActivity : OnDestroy");
        // A tile update posted by onEvent can still run up to two seconds after this point; its
        // null check on menuAdapter keeps it from touching the dropped adapter.
        SecurityAdviserMenu.startSecurityChecks();
        ApplicationManager.getInstance().removeListener(
                39, this,
                1000);
        ApplicationManager.getInstance().removeListener(
                6, this,
                0);
        try {
            menuList.removeOnScrollListener(scrollListener);

            if (menuAdapter != null) {
                menuAdapter.clear();
                menuAdapter.releaseCardImage();
                menuAdapter = null;
            }

            menuList = null;

            optimizeHeader = null;
            privacyHeader = null;
            secureHeader = null;
            settingHeader = null;

            optimizeHeaderText = null;
            privacyHeaderText = null;
            secureHeaderText = null;

            pendingIntent = null;
        } catch (Exception ex) {

        }
    }

    // 0 = optimize, 5 = privacy, 16 = secure
    private void selectHeader(int header) {
        if (LogHelper.enabled)
            LogHelper.logMessage("DASHBOARD_UI", 1, "Menu : selecting header : " + header);

        // Any value other than the three section ids leaves all headers as they were.
        if (header == 0) {
            optimizeHeader.setSelected(true);
            optimizeHeaderText.setSelected(true);

            privacyHeader.setSelected(false);
            privacyHeaderText.setSelected(false);

            secureHeader.setSelected(false);
            secureHeaderText.setSelected(false);
        } else if (header == 5) {
            optimizeHeader.setSelected(false);
            optimizeHeaderText.setSelected(false);

            privacyHeader.setSelected(true);
            privacyHeaderText.setSelected(true);

            secureHeader.setSelected(false);
            secureHeaderText.setSelected(false);
        } else if (header == 16) {
            optimizeHeader.setSelected(false);
            optimizeHeaderText.setSelected(false);

            privacyHeader.setSelected(false);
            privacyHeaderText.setSelected(false);

            secureHeader.setSelected(true);
            secureHeaderText.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The settings header opens a screen instead of scrolling; if SettingsUtil returns no
        // intent, nothing starts and only a log line is written.
        if (R.id.llSettingHeader == id) {
            Intent settingIntent = SettingsUtil.buildGlobalSettingsIntent(this);
            if (settingIntent != null)
                startActivity(settingIntent);
            else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "Setting intent is null");
            }
        } else {
            // Each section header maps to the dashboard id of its section item. For example,
            // tapping the privacy header gives 5; if indexOfId(5) returns 7, the list scrolls so
            // item 7 is at the top and the privacy header becomes selected.
            int header;
            if (R.id.llOptimizeHeader == id) {
                header = 0;
            } else if (R.id.llPrivacyHeader == id) {
                header = 5;
            } else if (R.id.llSecureHeader == id) {
                header = 16;
            } else {
                header = -1;
            }

            int position = menuAdapter.indexOfId(header);

            if (LogHelper.enabled)
                LogHelper.logMessage("DASHBOARD_UI", 1, "Menu Header Clicked : " + header + " : position :" + position);

            // If the adapter holds no item with that id, the list does not scroll and the header
            // selection stays unchanged.
            if (position == -1) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) menuList.getLayoutManager();
            // Offset 0 puts the section's first item flush with the top of the list, and the
            // header is selected here directly instead of being left to the scroll listener.
            layoutManager.scrollToPositionWithOffset(position, 0);
            selectHeader(header);
        }
    }

    // callback from tile adapter
    @Override
    public void onItemClick(PrivacyTypes dashboardItem) {
        if (LogHelper.enabled)
            LogHelper.logMessage("DASHBOARD_UI", 1, "Item click : " + dashboardItem.getId());

        // Only tiles that getFeatureId maps pass through the license gate; an unmapped id such as
        // 5 goes straight to the launch code. The toast stops the launch only if the flag store
        // does not report the feature locked, EditionFlags does not support it, and LicenseHelper
        // returns a non-empty message. If any of these fails, control falls through to the launch
        // below. Example: tile id 1 maps to feature 14 and is checked against those three
        // conditions.
        int featureId = getFeatureId(dashboardItem.getId());
        if(featureId != -1) {
            if (!ApplicationManager.getInstance().getFlagStore().
                    isLocked(featureId)) {
                // check with edition flag as well if it's already not allowed
                if (!EditionFlags.isFdnSupportedCode(featureId)) {
                    // block the feature and show message
                    String message;
                    if ((message = LicenseHelper.getLicenseMessage()) != null &&
                            !message.isEmpty()) {
                        // only if message is defined
                        ToastUtils.showToast(message, Toast.LENGTH_SHORT);
                        return;    // return from here and don't proceed
                    }
                }
            }
        }

        // start the activity
        if (dashboardItem instanceof PrivacyTypes.CardItem) {
            PrivacyTypes.CardItem cardItem = (PrivacyTypes.CardItem) dashboardItem;
            Intent launchIntent = cardItem.getIntent();
            if (LogHelper.enabled)
                LogHelper.logMessage("DASHBOARD_UI", 1, "launching : " + launchIntent);
            if (launchIntent != null) {
                // The copy constructor starts a new Intent, so the card's own intent object is not
                // handed to startActivity.
                if (!cardItem.isRemovable()) {
                    // a normal activity
                    startActivity(new Intent(launchIntent));
                } else {
                    // need to verify password
                    Intent verifyPasswordIntent = SettingsUtil.buildSettingsIntent(this);
                    if (verifyPasswordIntent != null) {
                        // The card's extras are reused when present, so the title key below is
                        // written into that bundle; otherwise a fresh bundle is made.
                        Bundle intentBundle = cardItem.getExtras();
                        if (intentBundle == null) {
                            intentBundle = new Bundle();
                        }
                        // A positive getCols() value is passed to getString as a string resource
                        // id for the screen title; zero or less uses the card's class name.
                        // Example: getCols() returning 0 sets the title to getClassName().
                        int headerRes = cardItem.getCols();
                        if (headerRes > 0) {
                            intentBundle.putString(SettingsUtil.getScreenTitleKey(), getString(headerRes));
                        } else {
                            intentBundle.putString(SettingsUtil.getScreenTitleKey(), cardItem.getClassName());
                        }
                        // set the bundle
                        verifyPasswordIntent.putExtras(intentBundle);
                        // start for result
                        startActivityForResult(verifyPasswordIntent, 1);

                        // Stored after the verification screen is started, and launched in
                        // onActivityResult only when that screen returns RESULT_OK.
                        pendingIntent = launchIntent;
                    } else {
                        // password already passed
                        if (LogHelper.enabled)
                            LogHelper.logMessage("DASHBOARD_UI", 1, "Password already entered");
                        startActivity(new Intent(launchIntent));
                    }
                }
            } else {
                if (LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "Intent null, so not launching anything");
            }
        }
    }

    @Override
    public int onEvent(int id, final Object data) {
        if (id == 98 && data != null && data instanceof PrivacyTypes) {
            if (menuAdapter != null) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "eventNotify : update dashboard item with id : " + ((PrivacyTypes) data).getId());
                // The update is posted to the main looper so the adapter is touched only on the UI
                // thread; it runs about 2000 ms after the event, and the adapter is checked again
                // because onDestroy may have cleared it in the meantime.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // post the item being updated
                        if (menuAdapter != null)
                            menuAdapter.updateItem((PrivacyTypes) data);
                    }
                }, 2000L);
                return 1;
            }
        } else if (id == 65) {
            if(LogHelper.enabled)
                LogHelper.logMessage("DASHBOARD_UI", 1, "Event notified : license info modified");

            // check whether application is in accessible state or not.
            // if not, then return from here.
            DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
            // When the app is not licensed, no reload is scheduled, yet 2 is still returned.
            if (!deviceSettings.isLicensed()) {
                if(LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "Application is not accessible. returning");
                return 2;
            }

            // The listeners are removed before reloadMenu and added back with the same ids and
            // values afterwards, so this activity is not registered while the reload runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // unregister from events
                    ApplicationManager.getInstance().removeListener(
                            39, ScrMenuActivity.this,
                            1000);
                    ApplicationManager.getInstance().removeListener(
                            6, ScrMenuActivity.this,
                            0);
                    // refresh all items
                    if (menuAdapter != null) {
                        menuAdapter.reloadMenu();
                    }
                    // again register for events
                    ApplicationManager.getInstance().addListener(
                            39, ScrMenuActivity.this,
                            1000);
                    ApplicationManager.getInstance().addListener(
                            6, ScrMenuActivity.this,
                            0);
                }
            });
            return 2;
        }

        return 3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, drops the launch; the following onResume clears
        // pendingIntent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // start the pending activity
            if (pendingIntent != null) {
                startActivity(pendingIntent);
            }
        }
    }

    /**
     * On each scroll state change, the highlighted header is worked out again by comparing the
     * first visible item position with the adapter positions of the three section ids.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // update headers
            if (menuAdapter == null) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : Menu Adapter is null");
                return;
            }
            int position;
            int optimizePos, privacyPos, securePos;

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            position = layoutManager.findFirstVisibleItemPosition();

            if (LogHelper.enabled)
                LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : " + newState + " : position :" + position);

            // reverse scroll
            boolean reverseScroll = -1 > position;

            optimizePos = menuAdapter.indexOfId(0);
            privacyPos = menuAdapter.indexOfId(5);
            securePos = menuAdapter.indexOfId(16);

            // All three section items must be in the adapter; if any is missing, no header
            // changes.
            if (optimizePos == -1 || privacyPos == -1 || securePos == -1) {
                if (LogHelper.enabled)
                    LogHelper.logMessage("DASHBOARD_UI", 1, "returning as header positions are invalid. : " + optimizePos + " : " + privacyPos + " : " + securePos);
                return;
            }

            if (reverseScroll) {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                position = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (position <= optimizePos) {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting optimize");
                    selectHeader(0);
                } else if (position <= privacyPos && position > optimizePos) {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting privacy");
                    selectHeader(5);
                } else if (position <= securePos) {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting secure");
                    selectHeader(16);
                }
            } else {
                // The ranges are half-open up to the next section's start. Example: with sections
                // at 0, 6 and 12, a first visible position of 8 selects privacy, and 12 or more
                // selects secure. A position before optimizePos, or -1 when nothing is visible,
                // matches no branch and leaves the selection as it was.
                if (position >= optimizePos && position < privacyPos) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting optimize");
                    selectHeader(0);
                } else if (position >= privacyPos && position < securePos) {
                    if(LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting piracy");
                    selectHeader(5);
                } else if (position >= securePos) {
                    if (LogHelper.enabled)
                        LogHelper.logMessage("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting secure");
                    selectHeader(16);
                }
            }
        }
    };

    // maps a dashboard item id to its feature id, -1 if none
    private int getFeatureId(int dashboardId) {
        int iconConstant = -1;
        // Ids without a case, including the section ids 0, 5 and 16, keep -1, which onItemClick
        // treats as having no license gate. For example, id 9 returns 20 and id 10 returns -1.
        switch (dashboardId) {
            case 1:
                iconConstant = 14;
                break;
            case 2:
                iconConstant = 37;
                break;
            case 3:
                iconConstant = 32;
                break;
            case 4:
                iconConstant = 13;
                break;
            case 6:
                iconConstant = 34;
                break;
            case 7:
                iconConstant = 33;
                break;
            case 8:
                iconConstant = 5;
                break;
            case 9:
                iconConstant = 20;
                break;
            case 17:
                iconConstant = 2;
                break;
            case 18:
                iconConstant = 45;
                break;
            case 19:
                iconConstant = 3;
                break;
            case 20:
                iconConstant = 24;
                break;
            case 21:
                iconConstant = 8;
                break;
            case 22:
                iconConstant = 21;
                break;
        }
        return iconConstant;
    }

}
