/*
 * Builds a contact-support settings screen as a list of items keyed by numeric id, and reacts to
 * taps on those items. Live chat and submit-query rows open URLs. Support sections expand into
 * call buttons with an availability footer. A hidden logging switch and a share row export log
 * files. Taps that need permissions first save a pending action, launch the intent SettingsIntents
 * builds from the denied permissions under request code 1001, and resume in onActivityResult. Log
 * export runs in an AsyncTask that copies logs in the background, then hides a progress dialog and
 * opens a share intent.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import com.bratavio.lib.logging.LogHelper;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.system.telephony.call.CallManager;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.logging.LogManager;
import com.bratavio.platform.logging.LoggerConfig;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.SettingsListAdapter.DoubleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.OnItemClickListener;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter.SettingsViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SingleTextItem;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchHolder;
import com.bratavio.platform.settings.SettingsListAdapter.SwitchItem;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsHelper;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.settings.ui.PrivacyTypes;
import com.bratavio.platform.settings.ui.PrivacyTypes.ArrowItem;
import com.bratavio.platform.settings.ui.PrivacyTypes.DoubleTextColouredItem;
import com.bratavio.platform.settings.ui.PrivacyTypes.StringButtonItem;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class ContactUsFragment extends BaseFragment implements OnItemClickListener {

    /**
     * What to resume when the permission screen returns: 0 calls pendingPhoneNumber and 1 starts
     * the log export. onActivityResult ignores any other value.
     */
    private int pendingAction;
    private String pendingPhoneNumber;
    /**
     * Created once in onCreate rather than onCreateView, so the list items survive when the view
     * is destroyed and rebuilt.
     */
    private PrivacyTypes adapter;
    private RecyclerView recyclerView;
    /**
     * True until the first onStart, which must not rebuild sections that onCreate has only just
     * built.
     */
    private boolean firstResume = true;
    /**
     * The export in progress, if any. startLogExport starts a new task only when this is null or
     * cancelled, and sendLogEmail sets it back to null when an export ends.
     */
    private LogGenerationTask logTask = null;
    /**
     * Permissions found denied at the last call or share tap. onActivityResult checks the returned
     * flags against this same list.
     */
    private ArrayList<String> permissions;
    /**
     * Tap count and time of the previous tap for the hidden unlock on the title view. onStart
     * resets the count.
     */
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Shared with LogGenerationTask, which creates and shows it; hideProgressDialog dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new PrivacyTypes();
        adapter.setOnItemClickListener(this);
        // Runs before the flag check below, and both read the same preference.
        populateItems();
        
        // The title listener is installed only while the option is still locked, and populateItems
        // skipped the share rows in that case. So within one onCreate the rows come either from
        // populateItems or from the unlock, never both.
        if (!(EncryptedPrefs.getBoolean(getActivity(), "PrefGeneralSettings",
                "PREF_IS_SHARE_LOGS_OPTION_ENABLED", false))) {
            // The title view belongs to the activity's layout, not this fragment's view, so it is
            // looked up through getActivity.
            final LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(
                    R.id.vgTitleText);
            // Five quick taps on the title unlock the share logs option
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap within one second of the previous one counts up, and a slower tap
                    // restarts the count at 1. Starting from lastClickTime 0, the first tap takes
                    // the else branch, so taps at 0, 300, 600, 900 and 1200 ms reach 5 on the last
                    // one.
                    if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                        clickCount++;
                        if (clickCount >= 5) {
                            // Resets the counter, persists the unlock so later screens build the
                            // rows in populateItems, and appends the switch and share rows at the
                            // end of the list.
                            clickCount = 0;
                            lastClickTime = 0;
                            EncryptedPrefs.putBoolean(getActivity(),
                                    "PrefGeneralSettings",
                                    "PREF_IS_SHARE_LOGS_OPTION_ENABLED", true);
                            addShareLogsItem();

                            // The listener removes itself, so the rows cannot be appended a second
                            // time.
                            if (linearLayout != null)
                                linearLayout.setOnClickListener(null);

                        } else {
                            lastClickTime = System.currentTimeMillis();
                        }
                    } else {
                        clickCount = 1;
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(R.string.frg_contact_us_header));
        View view = inflater.inflate(R.layout.frg_settings, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.lstSettings);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.clickCount = 0;
        // The first start skips the refresh because populateItems has just built the list in
        // onCreate. Later starts rebuild any expanded section.
        if (firstResume) {
            firstResume = false;
        } else {
            refreshExpandedSections();
        }
    }

    /**
     * Rebuilds any expanded section in place, so that call buttons are enabled or disabled by the
     * current time and the availability footer is up to date. A section whose number list is now
     * empty is removed and not re-added.
     */
    private void refreshExpandedSections() {
        ArrowItem headerItem;
        // 3: expanded India support header
        headerItem = (ArrowItem) adapter.findItemById(3);
        if (headerItem != null) {
            // The header's index is read before anything is removed. The numbers and the footer
            // come after the header, so removing them first leaves this index still pointing at
            // the header.
            int position = adapter.indexOfId(3);
            refreshItem(4);
            adapter.removeItemById(5);
            adapter.removeItemAt(position);
            addIndiaSupportContacts(position);
        }

        // 7: expanded international support header
        headerItem = (ArrowItem) adapter.findItemById(7);
        if (headerItem != null) {
            int position = adapter.indexOfId(7);
            refreshItem(8);
            adapter.removeItemById(9);
            adapter.removeItemAt(position);
            addInternationalSupportContacts(position);
        }
    }

    private void addItem(SettingsItem item) {
        adapter.addItem(item);
    }

    /**
     * Sets only the enabled flag of the item with this id. The share logs row uses it so that the
     * row is active only while logging is on.
     */
    private void setItemExpanded(int id, boolean expanded) {
        adapter.setItemEnabledById(id, expanded);
    }

    /**
     * Ids used across this screen: 0 live chat; 1 submit query; 2 and 6 collapsed India and
     * international buttons; 3 and 7 their expanded headers; 4 and 8 call buttons; 5 and 9
     * availability footers; 10 logging switch; 11 share logs row. Rows 0 and 1 are always added,
     * and each later row is appended at the current end.
     */
    private void populateItems() {
        addItem(new DoubleTextItem(0, ResourceHelper
                .getStringResource(R.string.frg_contact_us_live_chat_1), ResourceHelper
                .getStringResource(R.string.frg_contact_us_live_chat_2)));
        addItem(new DoubleTextItem(1, ResourceHelper
                .getStringResource(R.string.frg_contact_us_submit_query_1), ResourceHelper
                .getStringResource(R.string.frg_contact_us_submit_query_2)));

        final DeviceSettings deviceSettings = ApplicationManager.getInstance()
                .getDeviceSettings();
        // Non-FDN editions always show the support button. On FDN it shows only with auto scan on
        // and no premium: for example, auto scan on and not premium shows it, while premium hides
        // it. The international button also needs the GPE edition.
        if (!(EditionFlags.isFdn()) || (deviceSettings.isAutoScanOn() && !deviceSettings.isPremium())) {
            addSupportContactButton(adapter.getItemCount());
            if (EditionFlags.isGpe()) {
                addInternationalSupportContactButton(adapter.getItemCount());
            }
        }
        addShareLogsItem();
    }

    /**
     * Adds nothing until the hidden option is unlocked. Once it is, both rows start from
     * LoggerConfig's current state: row 11 is enabled exactly when logging is on.
     */
    private void addShareLogsItem() {
        if (EncryptedPrefs.getBoolean(ApplicationManager.getAppContext(),
                "PrefGeneralSettings",
                "PREF_IS_SHARE_LOGS_OPTION_ENABLED", false)) {
            boolean shareLogOn = LoggerConfig.isEnabled();
            addItem(new SwitchItem(10,
                    getString(R.string.lbl_sett_share_logs), shareLogOn));
            addItem(new SingleTextItem(11,
                    getString(R.string.frg_contact_us_share_logs), shareLogOn));
        }
    }

    /**
     * Dispatches on the item id, not the position, because expanding and collapsing shift
     * positions. Footer ids 5 and 9, and any other id, fall through with no action.
     */
    @Override
    public void onItemClick(com.bratavio.platform.settings.SettingsListAdapter adapter, int position, View view,
            SettingsItem item, SettingsViewHolder holder) {
        int itemId = item.getId();
        switch (itemId) {

            case 0: // live chat
                IntruderHelper.openUrl(getActivity(),
                        ResourceHelper.getStringResource(R.string.phone_url_help_chat_now_url),
                        R.string.title_live_chat_screen,
                        R.string.google_analytics_live_chat, "General Settings", true);
                break;

            case 1: // submit query
                IntruderHelper.openUrl(getActivity(), LicenseUrls.getSubmitTicketUrl(),
                        R.string.title_submit_query_screen,
                        R.string.google_analytics_submit_ticket, "General Settings", true);
                break;

            case 2: // collapsed India support button
                AnalyticsTracker.getInstance().sendEvent(
                        "General Settings",
                        "Functionality",
                        ResourceHelper
                                .getStringResource(R.string.gs_analytics_contact_us_india_support_option_expanded),
                        null);
                // The collapsed button is replaced at its own index by the header, numbers and
                // footer, so the rows below shift down.
                adapter.removeItemAt(position);
                addIndiaSupportContacts(position);
                break;

            case 3: // expanded India support header
                AnalyticsTracker
                        .getInstance()
                        .sendEvent(
                                "General Settings",
                                "Functionality",
                                ResourceHelper
                                        .getStringResource(R.string.gs_analytics_contact_us_india_support_btn_click),
                                null);
                // Collapses by removing the rows after the header first, while position still
                // indexes the header, then swaps the header for the collapsed button at the same
                // index.
                refreshItem(4);
                adapter.removeItemById(5);
                adapter.removeItemAt(position);
                addSupportContactButton(position);
                break;

            case 4: // India support number
                trackEvent(
                        item,
                        R.string.gs_analytics_contact_us_india_support_call_btn_click);
                break;

            case 6: // collapsed international support button
                AnalyticsTracker
                        .getInstance()
                        .sendEvent(
                                "General Settings",
                                "Functionality",
                                ResourceHelper
                                        .getStringResource(R.string.gs_analytics_contact_us_international_support_option_expanded),
                                null);
                adapter.removeItemAt(position);
                addInternationalSupportContacts(position);

                // The international section sits after the India section. Scrolling to the final
                // row brings the newly inserted rows into view.
                final int itemCount = adapter.getItemCount();
                recyclerView.scrollToPosition(itemCount - 1);
                break;

            case 7: // expanded international support header
                AnalyticsTracker
                        .getInstance()
                        .sendEvent(
                                "General Settings",
                                "Functionality",
                                ResourceHelper
                                        .getStringResource(R.string.gs_analytics_contact_us_international_support_btn_click),
                                null);
                refreshItem(8);
                adapter.removeItemById(9);
                adapter.removeItemAt(position);
                addInternationalSupportContactButton(position);

                break;

            case 8: // international support number
                trackEvent(
                        item,
                        R.string.gs_analytics_contact_us_international_support_call_btn_click);
                break;

            case 10: // logging switch
                // The new state is the opposite of LoggerConfig's current value rather than the
                // item's own flag, so the switch follows the real configuration even if the two
                // drifted apart.
                boolean isLoggingEnabled = LoggerConfig.isEnabled();
                AnalyticsTracker
                        .getInstance()
                        .sendEvent(
                                "General Settings",
                                "Functionality",
                                ResourceHelper
                                        .getStringResource(R.string.gs_analytics_contact_us_share_logs_btn_click)
                                        + " current state: " + isLoggingEnabled, null);
                ((SwitchItem) item).checked = !isLoggingEnabled;
                // The bound view holder is updated directly so the checkbox changes at once,
                // without waiting for a rebind.
                SwitchHolder finalVh = (SwitchHolder) holder;
                finalVh.checkBox.setChecked(!isLoggingEnabled);
                LoggerConfig.setEnabled(!isLoggingEnabled);
                // Turning logging off also removes existing log files, so a later share cannot
                // send stale logs.
                if(!LoggerConfig.isEnabled()) {
                    if(LogHelper.enabled) LogHelper.logMessage("SETTINGS", 1, "Log settings turned OFF, so deleting log files.");
                    LogManager.getInstance().deleteLogFiles();
                }
                // The share row is enabled only while logging is on, and notifyItemChanged redraws
                // it in its new state.
                setItemExpanded(11,
                        LoggerConfig.isEnabled());
                adapter.notifyItemChanged(adapter
                        .indexOfId(11));
                break;

            case 11: // share logs

                // Sharing needs logging on; otherwise only a toast asks the user to enable it.
                if (LoggerConfig.isEnabled()) {
                    pendingAction = 1;
                    permissions = PermissionUtil.getDeniedPermissions(
                            getContext(), "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "L_WRITE_SD_CARD");
                    // With no intent from SettingsIntents, the export starts straight away.
                    // Otherwise the flow resumes in onActivityResult under request code 1001 with
                    // pendingAction 1.
                    Intent intent = SettingsIntents.createFragmentIntent(getContext(), permissions);
                    if (intent != null) {
                        startActivityForResult(intent, 1001);
                    } else {
                        onShareLogsClicked();
                    }
                } else
                    ToastUtils.makeToastById(R.string.toast_msg_enable_share_logs, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Reached either directly from the share tap or from onActivityResult after the permission
     * screen. Either way, it records the analytics event before exporting.
     */
    private void onShareLogsClicked() {
        
        AnalyticsTracker
        .getInstance()
        .sendEvent(
                "General Settings",
                "Functionality",
                ResourceHelper
                        .getStringResource(R.string.gs_analytics_contact_us_share_logs_btn_click),
                null);
        startLogExport();
    }

    /**
     * Always sends the analytics event, but calls only when the button is enabled, which
     * addIndiaSupportContacts and addInternationalSupportContacts set to whether support is within
     * its hours. The item's title holds the phone number.
     */
    private void trackEvent(SettingsItem item, int stringId) {
        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality",
                ResourceHelper.getStringResource(stringId), null);
        StringButtonItem housItem = (StringButtonItem) item;
        if (housItem.enabled) {
            pendingPhoneNumber = housItem.title;
            pendingAction = 0;
            // The number and action are saved before the permission check, so onActivityResult can
            // place the call if the screen is shown.
            permissions = PermissionUtil.getDeniedPermissions(getContext(), "android.permission.CALL_PHONE");
            Intent intent = SettingsIntents.createFragmentIntent(getContext(), permissions);
            if (intent != null) {
                startActivityForResult(intent, 1001);
            } else {
                callPhone(housItem.title);
            }
        }
    }

    /**
     * Called either directly from trackEvent or from onActivityResult once the permission screen
     * returns.
     */
    private void callPhone(String number) {
        try {
            boolean successful = CallManager.callNumber(getActivity(), number);

            // A false result shows the no network toast. Exceptions from the call are logged.
            if (successful != true) {
                ToastUtils.makeToastById(R.string.msg_no_network_found, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            if(LogHelper.enabled) LogHelper.logWithThrowable("SETTINGS", 5, "callPhone()", e);
        }
    }
    
    /**
     * Picks a storage location that needs at least 4 MB free. It first checks the internal path
     * when StorageUtils reports external media mounted, then the Environment external directory
     * when that is mounted. If neither is available, it only shows a no-SD-card toast.
     */
    private void startLogExport() {
        if (StorageUtils.isExternalMounted()) {
            if(LogHelper.enabled) LogHelper.logMessage("SETTINGS", 1, "Media Available");
            String internalPath = StorageUtils.getInternalStoragePath(ApplicationManager.getAppContext());
            if (isStorageInsufficient(internalPath)) {
                ToastUtils.makeToastById(R.string.phone_msg_al_share_insufficient_space,
                        Toast.LENGTH_LONG);
            } 
            else if(logTask == null || logTask.isCancelled()) {
                logTask = new LogGenerationTask();
                logTask.execute();
            }
        }  else if (((Environment.getExternalStorageDirectory()) != null) && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {

            String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (isStorageInsufficient(extPath)) {

                ToastUtils.makeToastById(R.string.phone_msg_al_share_insufficient_space,
                        Toast.LENGTH_LONG);
            } else {
                if(LogHelper.enabled) LogHelper.logMessage("SETTINGS", 1, "External storage Available " + extPath);
                if (logTask == null || logTask.isCancelled()) {
                    logTask = new LogGenerationTask();
                    logTask.execute();
                }
            }
        } else {
            ToastUtils.makeToastById(R.string.phone_msg_no_sdcard_present,
                    Toast.LENGTH_LONG);
        }
    }
    
    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void hideProgressDialog() {
    	
    	if(this.progressDialog != null && this.progressDialog.isShowing()) {
    		this.progressDialog.dismiss();
    	}
    }

    /**
     * Runs on the UI thread after the background copy. A null intent from createSupportIntent
     * means there is nothing to attach, so only a toast is shown.
     */
    private void sendLogEmail() {

        Intent intent;
        try {

            intent = LogManager.getInstance().createSupportIntent(ResourceHelper.getStringResource(R.string.msg_send_log_share_via));
            if (intent != null) {
               ToastUtils.makeToastById(
                        R.string.phone_msg_send_log_disable_check, Toast.LENGTH_LONG);
                this.startActivity(intent);
            } else {
                ToastUtils.makeToastById(R.string.phone_msg_send_log_no_attachment, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
        	if(LogHelper.enabled) LogHelper.logWithThrowable("SETTINGS", 5, "sendEmail()", e);
        }
    	// Placed after the try/catch, so logTask is cleared even when building or starting the
    	// intent throws, letting the next share tap start a new export.
    	logTask = null;
    }

    /**
     * Returns true when the path has fewer than 4 MB available, so callers show the
     * insufficient-space toast instead of exporting.
     */
    private static boolean isStorageInsufficient(String path) {

        boolean insufficientSpace = true;

        // 4194304 is 4 × 1024 × 1024 bytes. With 3,000,000 bytes free the method returns true;
        // with exactly 4,194,304 it returns false, because the comparison is strict.
        long availbale = StorageUtils.getAvailableBytesOfPath(path);

        // at least 4 MB are needed
        if (4194304L > availbale) {
            if(LogHelper.enabled) LogHelper.logMessage("SETTINGS", 1, "memory insufficient");
        } else {
            insufficientSpace = false;
        }

        return insufficientSpace;
    }

    /**
     * Inserts the expanded India section as consecutive rows starting at position: header 3, one
     * call button 4 per number, then footer 5. For example, two numbers inserted at position 2
     * land as header 2, numbers 3 and 4, footer 5. With an empty number list, nothing is inserted.
     */
    private void addIndiaSupportContacts(int position) {
        String[] contacts = GeneralSettings.getSupportContactNumbers();
        if (contacts.length <= 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Empty support contact list.");
            }
            return;
        }

        // The highlighted black header replaces the collapsed id-2 button. Tapping it collapses
        // the section again.
        adapter.addItem(new ArrowItem(3, ResourceHelper.getStringResource(R.string.lbl_contact_support_name), Color.BLACK, 0).setHighlighted(true), position);
        position++;

        String fromDay = ResourceHelper.getStringResource(R.string.support_from_day);
        String toDay = ResourceHelper.getStringResource(R.string.support_to_day);
        // Support days, hours, minutes and time-of-day types all come from resources. They are
        // parsed into the numeric form that DateUtils.isWithinSchedule takes, along with the
        // support time zone.
        int fromDayPos = SettingsIntents.parseDayNumber(fromDay);
        int toDayPos = SettingsIntents.parseDayNumber(toDay);
        int fromTimeHour = ResourceHelper.getIntResource(R.integer.support_from_time_hours);
        int fromTimeMinute = ResourceHelper.getIntResource(R.integer.support_from_time_minutes);
        int toTimeHour = ResourceHelper.getIntResource(R.integer.support_to_time_hours);
        int toTimeMinute = ResourceHelper.getIntResource(R.integer.support_to_time_minutes);
        String fromTimeString = ResourceHelper.getStringResource(R.string.support_from_time_type);
        String toTimeString = ResourceHelper.getStringResource(R.string.support_to_time_type);
        int fromTimePos = SettingsIntents.parseTimeType(fromTimeString);
        int toTimePos = SettingsIntents.parseTimeType(toTimeString);
        // Decided once for the whole section. This value both enables the call buttons and picks
        // the footer's text and colour, so a rebuild in refreshExpandedSections is what updates
        // them.
        boolean withinSchedule = DateUtils.isWithinSchedule(SettingsIntents.toTimeMillis(fromTimeHour, fromTimeMinute, fromTimePos),
                SettingsIntents.toTimeMillis(toTimeHour, toTimeMinute, toTimePos), fromDayPos, toDayPos,
                ResourceHelper.getStringResource(R.string.support_time_zone));

        for (String number : contacts) {
            // Every number in the list shares id 4, so the click handler treats them alike and
            // reads the number from the item's title.
            adapter.addItem(new StringButtonItem(4, number, withinSchedule), position);
            position++;
        }

        String timingText = SettingsHelper.buildTimeRangeText(fromDay, toDay, fromTimeHour, fromTimeMinute, fromTimeString,
                toTimeHour, toTimeMinute, toTimeString,
                ResourceHelper.getStringResource(R.string.support_time_zone));
        String availabilityText;
        int availabilityColor;
        if (withinSchedule) {
            availabilityText = ResourceHelper.getStringResource(R.string.lbl_contact_support_available);
            availabilityColor = ResourceHelper.getColorResource(R.color.green);
        } else {
            availabilityText = ResourceHelper.getStringResource(R.string.lbl_contact_support_not_available);
            availabilityColor = ResourceHelper.getColorResource(R.color.red);
        }

        // The footer pairs the availability label, green when within hours and red otherwise, with
        // the support time range built from the same resource values.
        adapter.addItem(new DoubleTextColouredItem(5,
                availabilityText, timingText, availabilityColor), position);
    }

    /**
     * Adds the collapsed India button with id 2 at position, but only when support numbers exist.
     * With none, the screen has no India support row at all.
     */
    private void addSupportContactButton(int position) {
        String[] contacts = GeneralSettings.getSupportContactNumbers();
        if (contacts.length <= 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Empty support contact list.");
            }
            return;
        }
        adapter.addItem(new ArrowItem(2, ResourceHelper.getStringResource(R.string.lbl_contact_support_name), ResourceHelper.getColorResource(R.color.light_sky_blue)), position);
    }

    /**
     * International counterpart of addSupportContactButton: inserts the collapsed id-6 button only
     * when international numbers exist.
     */
    private void addInternationalSupportContactButton(int position) {
        final String[] contacts = GeneralSettings.getInternationalSupportContactNumbers();
        if(contacts.length <= 0) {
           if (LogHelper.enabled) {
				LogHelper.logMessage("SETTINGS", 5, "Empty international support contact list.");
            }
            return;
        }
        adapter.addItem(new ArrowItem(6, ResourceHelper.getStringResource(R.string.lbl_contact_international_contact_support_name),
                ResourceHelper.getColorResource(R.color.light_sky_blue)), position);
    }

    /**
     * Same layout as addIndiaSupportContacts, with ids 7, 8 and 9 and the international schedule,
     * time zone and numbers. With an empty list, nothing is inserted.
     */
    private void addInternationalSupportContacts(int position) {
        String[] contacts = GeneralSettings.getInternationalSupportContactNumbers();
        if (contacts.length <= 0) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Empty international support contact list.");
            }
            return;
        }

        adapter.addItem(new ArrowItem(7, ResourceHelper.getStringResource(R.string.lbl_contact_international_contact_support_name), Color.BLACK, 0).setHighlighted(true), position);
        position++;

        String fromDay = ResourceHelper.getStringResource(R.string.international_support_from_day);
        String toDay = ResourceHelper.getStringResource(R.string.international_support_to_day);
        int fromDayPos = SettingsIntents.parseDayNumber(fromDay);
        int toDayPos = SettingsIntents.parseDayNumber(toDay);
        int fromTimeHour = ResourceHelper.getIntResource(R.integer.international_support_from_time_hours);
        int fromTimeMinute = ResourceHelper.getIntResource(R.integer.international_support_from_time_minutes);
        int toTimeHour = ResourceHelper.getIntResource(R.integer.international_support_to_time_hours);
        int toTimeMinute = ResourceHelper.getIntResource(R.integer.international_support_to_time_minutes);
        String fromTimeString = ResourceHelper.getStringResource(R.string.international_support_from_time_type);
        String toTimeString = ResourceHelper.getStringResource(R.string.international_support_to_time_type);
        int fromTimePos = SettingsIntents.parseTimeType(fromTimeString);
        int toTimePos = SettingsIntents.parseTimeType(toTimeString);
        boolean withinSchedule = DateUtils.isWithinSchedule(SettingsIntents.toTimeMillis(fromTimeHour, fromTimeMinute, fromTimePos),
                SettingsIntents.toTimeMillis(toTimeHour, toTimeMinute, toTimePos), fromDayPos, toDayPos,
                ResourceHelper.getStringResource(R.string.international_support_time_zone));

        for (String number : contacts) {
            adapter.addItem(new StringButtonItem(8, number, withinSchedule), position);
            position++;
        }

        String availabilityText;
        int availabilityColor;
        if (withinSchedule) {
            availabilityText = ResourceHelper.getStringResource(R.string.lbl_contact_support_available);
            availabilityColor = ResourceHelper.getColorResource(R.color.green);
        } else {
            availabilityText = ResourceHelper.getStringResource(R.string.lbl_contact_support_not_available);
            availabilityColor = ResourceHelper.getColorResource(R.color.red);
        }

        String timingText = SettingsHelper.buildTimeRangeText(fromDay, toDay, fromTimeHour, fromTimeMinute, fromTimeString,
                toTimeHour, toTimeMinute, toTimeString,
                ResourceHelper.getStringResource(R.string.international_support_time_zone));

        adapter.addItem(new DoubleTextColouredItem(9,
                availabilityText, timingText, availabilityColor), position);
    }

    /**
     * Hands the id straight to the adapter's removeItemsAt. Both collapse paths call it before
     * removing the footer and the header.
     */
    private void refreshItem(int id) {
    	adapter.removeItemsAt(id);
    }

    @Override
    public String getScreenName() {
        // The analytics screen name is the category string followed directly by the contact-us
        // resource string.
        return "General Settings" + getString(R.string.google_analytics_contact_us);
    }

    @Override
    public void onDestroy() {
        // The title view outlives this fragment in the activity, so the unlock listener, which
        // refers back to this fragment, is detached here.
        if (getActivity() != null) {
            View titleView = getActivity().findViewById(R.id.vgTitleText);
            if (titleView != null) {
                titleView.setOnClickListener(null);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view because it is created in onCreate. Only the RecyclerView
        // reference is released.
        this.recyclerView = null;
    }   
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001, used by both the call path and the share path, is handled here.
        if (1001 == requestCode) {
            // Without result data the pending action is simply dropped.
            if (data != null) {
                // If any permission in the saved list was not granted, the permission state is
                // cleared and neither action runs.
                if (SettingsIntents.anyFlagFalse(data, permissions)) {
                    PermissionUtil.clearState();
                    return;
                }
                switch (pendingAction) {
                    case 0: // call phone
                        callPhone(pendingPhoneNumber);
                        break;
                    case 1: // share logs
                        onShareLogsClicked();
                        break;
                }
            }
        }
    }

    /**
     * One export run: onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * copies the log files off it.
     */
    private class LogGenerationTask extends AsyncTask<Object, Object, Object> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// A new non-cancelable dialog is made for each run and stored in the fragment field,
    		// so hideProgressDialog can dismiss it when the copy ends.
    		progressDialog = new ProgressDialog(getActivity());
    		progressDialog.setMessage(ResourceHelper
                    .getStringResource(R.string.phone_msg_send_log_generate));
    		progressDialog.setCancelable(false);
    		progressDialog.show();
    	}

        @Override
        protected Object doInBackground(Object[] aBuffer) {
            LogManager.getInstance().copyLogFiles();
            return null;
        }

    	@Override
    	protected void onPostExecute(Object result) {
    		// The dialog is hidden before sendLogEmail starts the share activity, and sendLogEmail
    		// then frees logTask for the next export.
    		super.onPostExecute(result);
    		hideProgressDialog();
    		sendLogEmail();
    	}
    }
}
