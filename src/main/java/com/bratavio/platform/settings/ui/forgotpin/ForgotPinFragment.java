/*
 * Shows the ways to recover a forgotten PIN, Google account sign-in or an SMS to an alternate
 * contact, as sections of one ForgotPinListAdapter whose rows are told apart by item id. Each
 * section is either collapsed into one tappable row (id 1 or 4) or expanded into a header (id 2 or
 * 5) plus content (number rows id 3, account spinner id 6), and expanding one section collapses
 * the other. Taps go through onItemClick; actions that need runtime permissions first start a
 * permission screen with request 1001 and resume in onActivityResult using pendingAction. A Google
 * login outcome arrives in handler, whose success path opens settings with request 1002, and an OK
 * result from there finishes the host activity with RESULT_OK.
 */
package com.bratavio.platform.settings.ui.forgotpin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.telephony.AlternateContactImpl;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.AntitheftUtil;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.settings.R;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ui.SettingsIntents;
import com.bratavio.platform.list.ListItem;
import com.bratavio.platform.settings.ui.ForgotPinListAdapter;
import com.bratavio.platform.utils.AccountLoginHelper;
import com.bratavio.platform.utils.LicenseUrls;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ForgotPinFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, SettingsListAdapter.OnItemClickListener {

    /**
     * Contact picked by a tap on an id-3 row; sendForgotPin reads it later, possibly after a
     * permission round trip.
     */
    private IContact selectedContact;
    /**
     * Denied permissions that the last permission intent asked for; onActivityResult checks the
     * returned flags against this same list.
     */
    private ArrayList<String> permissions;
    private RecyclerView recyclerView;
    private List<IContact> contacts;
    private ArrayList<String> googleAccounts;
    private int pendingPosition;
    /**
     * Item id (3 or 4) whose action waits for the 1001 permission result.
     */
    private int pendingAction;
    /**
     * Adapter position of the tapped collapsed Google row, reused to expand that row once
     * GET_ACCOUNTS is granted.
     */
    private int pendingAccountIndex;
    private ForgotPinListAdapter adapter;
    /**
     * Keeps the typed password in the id-6 item's title, so submitGoogleCredentials reads it from
     * the item and not from the view.
     */
    private final TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            ForgotPinListAdapter.EditSpinnerItem item = (ForgotPinListAdapter.EditSpinnerItem) adapter.findItemById(6);
            // The id-6 item is absent while the Google section is collapsed, so a late text event
            // is ignored then.
            if(item !=null)
                item.title = editable.toString();
        }
    };

    /**
     * Receives the result of AccountLoginHelper.startLoginProcess: 1 means login succeeded and
     * opens settings, 2 and 3 show error toasts for a bad user or account.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {

            if (message != null) {
                if (LogHelper.enabled) {
                    LogHelper.logMessage("SETTINGS", 1, "FrgForgotPin :loginHandler : handleMessage : " + message.what);
                }

                switch (message.what) {
                    case 1: {
                        // A message can arrive after the fragment has left its activity, in which
                        // case settings are not opened.
                        if (getActivity() != null) {

                            Intent data = SettingsIntents.createSettingsIntent(getActivity());
                            // Request 1002 is matched in onActivityResult, where RESULT_OK closes
                            // this screen with RESULT_OK as well.
                            startActivityForResult(data, 1002);


                        }
                    }
                    break;
                    case 2: {
                        ToastUtils.showStatusById(R.string.gs_gmail_auth_error_msg_invalid_user, Toast.LENGTH_SHORT);
                    }
                    break;
                    case 3: {
                        ToastUtils.showStatusById(R.string.gs_gmail_auth_error_msg_invalid_account, Toast.LENGTH_SHORT);
                    }
                    break;

                }
            }
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Contacts and account names are read once here; refreshList and the section builders work
        // from these cached lists.
        contacts = AntitheftUtil.getAlternateContacts();
        googleAccounts = GeneralSettings.getAccountNames(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view;
        ((BaseActionBarActivity) getActivity()).setTitles(ResourceHelper.getStringResource(R.string.title_forgot_password_screen), null, ResourceHelper.getStringResource(R.string.subtitle_forgot_pin_screen));
        view = inflater.inflate(R.layout.frg_layout_forgot_pin, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvForgotPinDetails);

        adapter = new ForgotPinListAdapter();
        adapter.setOnItemClickListener(this);

        // Fills the fresh adapter before it is attached, so the first layout already shows the
        // sections.
        refreshList();

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), true));

        return view;
    }

    /**
     * Picks which section sits at position 0 (added expanded) and which is added as a collapsed
     * row at the end. With accounts, network and contacts: Google spinner at 0, alternate row
     * after it. Without network but with both: Google row is added to the empty list, then the
     * expanded contacts are inserted at 0 above it. With no accounts the collapsed Google row is
     * still added, and tapping it shows the configure-account toast.
     */
    private void refreshList() {
        final boolean networkAvailable = NetworkUtil.isConnected(getContext());
        final boolean hasGoogle = googleAccounts != null && googleAccounts.size()>0;
        final boolean hasAlternate = contacts !=null && contacts.size()>0;

        int googlePosition = 0;
        int alternatePosition = -1;

        if(hasGoogle){
            if(networkAvailable){
                if(hasAlternate){
                    alternatePosition = 1;
                }
            }else{
                // Without network the alternate contacts are shown first
                alternatePosition = hasAlternate ?0 :-1;
                googlePosition = 1;
            }

        }else if(hasAlternate){
            alternatePosition = 0;
            googlePosition = 1;
        }
        // The Google section is always added before the alternate one; an alternate section at
        // position 0 is then inserted above it.
        addGoogleSection(googlePosition,hasGoogle);
        addAlternateSection(alternatePosition,true);
    }

    /**
     * Inserts the expanded alternate section: a header (id 2) at startAdapterPosition and one id-3
     * row per phone number right below it. Example: two contacts with 2 and 1 numbers at start 0
     * give the header at 0 and number rows at 1, 2 and 3.
     */
    private void addAlternateContacts(final int startAdapterPosition) {

        //add header
        SettingsListAdapter.SettingsItem settingsItem;
        settingsItem = new ForgotPinListAdapter.ArrowItem(2
                ,ResourceHelper.getStringResource(R.string.btn_title_send_sms_to_alternate_contact)
                ,ResourceHelper.getStringResource(R.string.lbl_forgot_password_title2)
                ,Color.BLACK,0).setHighlighted(true).setHideArrow(true);
        settingsItem.setEnabled(true);
        ((ListItem) settingsItem).enabled = false;

        int mAdapterPosition = startAdapterPosition + 1;
        addItem(settingsItem, startAdapterPosition);

        // Callers reach this only when the list holds contacts, via refreshList or a tap on the
        // id-1 row that exists only then.
        final int contactCount = contacts.size();

        for (int i = 0; i < contactCount; i++) {
            final IContact contact = contacts.get(i);
            final IPhoneNumber[] phoneNumbers = contact.getPhoneNumbers();
            final int phoneNumbersLength = phoneNumbers.length;

            for (int j = 0; j < phoneNumbersLength; j++) {
                final IPhoneNumber phoneNumber = phoneNumbers[j];
                //Create a contact with single number
                final AlternateContactImpl alternateContact = new AlternateContactImpl(contact);
                alternateContact.setPhoneNumbers(new QhPhoneNumber[]{new QhPhoneNumber(phoneNumber.getNumber())});

                final SettingsListAdapter.SettingsItem altSettingsItem;
                altSettingsItem = new ForgotPinListAdapter.ContactItem(3
                        , contact.getLookupKey()
                        , phoneNumber.getNumber()
                        , alternateContact)
                        .setHideArrow(true);

                ((ListItem) altSettingsItem).enabled = (i == contactCount - 1) && (j == phoneNumbersLength - 1);
                addItem(altSettingsItem, mAdapterPosition++);
            }
        }

    }

    /**
     * Position -1 only logs; 0 puts the section at the top, expanded or collapsed; any other value
     * is not used as an index, and a collapsed row is appended at the end of the list instead.
     */
    private void addAlternateSection(final int adapterPosition, final boolean expand) {
        if (-1 == adapterPosition) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Alternate contact list is empty/ corrupted.");
            }
        }else if (adapterPosition == 0 ) {
           if(expand){
               addAlternateContacts(0);
           }else{
               addAlternateContactRow(0);
           }
        } else {
            // Insert above the portal link item when it is present
            int alternatePosition = adapter.containsId(7) ? adapter.getItemCount()-1 :adapter.getItemCount();
            addAlternateContactRow(alternatePosition);
        }
    }

    /**
     * Adds the collapsed alternate row (id 1), coloured light sky blue, whose tap expands the
     * section.
     */
    private void addAlternateContactRow(final int adapterPosition){
        if (-1 == adapterPosition) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Alternate contact list is empty/ corrupted.");
            }
        } else {
            SettingsListAdapter.SettingsItem activateAltSettingsItem;
            activateAltSettingsItem = new ForgotPinListAdapter.ArrowItem(1
                    , ResourceHelper.getStringResource(R.string.btn_title_send_sms_to_alternate_contact)
                    , ResourceHelper.getStringResource(R.string.lbl_forgot_password_title2)
                    ,ResourceHelper.getColorResource(R.color.light_sky_blue))
                    .setHideArrow(true);
            activateAltSettingsItem.setEnabled(true);
            ((ListItem) activateAltSettingsItem).enabled = true;
            addItem(activateAltSettingsItem, adapterPosition);
        }
    }

    /**
     * Inserts the expanded Google section: header id 5 at startAdapterPosition and the id-6 item
     * below it, whose spinner lists googleAccounts. The fragment is handed to that item as its
     * listeners, which is how selection, editor actions, clicks and text changes reach this class.
     */
    private void addGoogleAccountSpinner(final int startAdapterPosition) {

        SettingsListAdapter.SettingsItem settingsItem;
        settingsItem = new ForgotPinListAdapter.ArrowTextItem(5
                , ResourceHelper.getStringResource(R.string.gs_lbl_google_aut_title1)
                ,Color.BLACK,0).setHighlighted(true).setHideArrow(true);
        settingsItem.setEnabled(true);
        ((ListItem) settingsItem).enabled = false;

        int mAdapterPosition = startAdapterPosition + 1;
        addItem(settingsItem, startAdapterPosition);

        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),R.layout.spinner_item,googleAccounts);
        spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item_single_text);

        settingsItem = new ForgotPinListAdapter.EditSpinnerItem(6,spinnerAdapter,this,this,textWatcher,this)
                .setHideArrow(true).setHighlighted(false);
        addItem(settingsItem, mAdapterPosition++);
    }

    /**
     * Same placement rules as addAlternateSection, for the Google section (expanded id 5 and 6, or
     * collapsed id 4).
     */
    private void addGoogleSection(final int adapterPosition,final boolean expand) {

        if (-1 == adapterPosition) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Google account list is empty/ corrupted.");
            }
        }else if (adapterPosition == 0 ) {
            if(expand){
                addGoogleAccountSpinner(0);
            }else{
                addGoogleAccountRow(0);
            }
        } else {
            // Insert above the portal link item when it is present
            int alternatePosition = adapter.containsId(7) ? adapter.getItemCount()-1 :adapter.getItemCount();
            addGoogleAccountRow(alternatePosition);
        }
    }

    /**
     * Adds the collapsed Google row (id 4) whose tap asks for GET_ACCOUNTS and then expands the
     * section.
     */
    private void addGoogleAccountRow(final int adapterPosition){
        if (-1 == adapterPosition) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("SETTINGS", 5, "Google account list is empty/ corrupted.");
            }
        } else {
            SettingsListAdapter.SettingsItem activateAltSettingsItem;
            activateAltSettingsItem = new ForgotPinListAdapter.ArrowTextItem(4
                    , ResourceHelper.getStringResource(R.string.gs_lbl_google_aut_title1)
                    ,ResourceHelper.getColorResource(R.color.light_sky_blue))
                    .setHideArrow(true);
            activateAltSettingsItem.setEnabled(true);
            ((ListItem) activateAltSettingsItem).enabled = true;
            addItem(activateAltSettingsItem, adapterPosition);
        }
    }


    private void addItem(final SettingsListAdapter.SettingsItem settingsItem, final int position) {
        adapter.addItem(settingsItem, position);
    }

    @Override
    public String getScreenName() {
        // The analytics screen name is the fixed prefix joined directly, without a separator, to
        // the resource string.
        return "General Settings" + ResourceHelper.getStringResource(R.string.google_analytics_forgot_password);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the RecyclerView with its view; onCreateView builds a new adapter and list next
        // time.
        recyclerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void selectItem(final int adapterPosition) {
        adapter.removeItemsFrom(adapterPosition);
    }

    @Override
    public void onItemClick(final SettingsListAdapter adapter, final int position, final View itemView, final SettingsListAdapter.SettingsItem item, SettingsListAdapter.SettingsViewHolder viewHolder) {
        // Dispatches on the item id, not on the position, since positions shift as sections expand
        // and collapse.
        final int itemId = item.getId();
        switch (itemId) {
            case 1: // collapsed alternate contact row
                showAccountSection(position);
                break;
            case 2: // expanded alternate contact header
                reloadAlternateSection(position);
                break;
            case 3: // single alternate contact number
                selectedContact = ((ForgotPinListAdapter.ContactItem) item).contact;
                pendingPosition = position;
                pendingAction = itemId;
                // Asks only for permissions still denied; a null intent is treated as nothing left
                // to request.
                permissions = PermissionUtil.getDeniedPermissions(getContext(), Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS);
                final Intent permissionIntent = SettingsIntents.createFragmentIntent(getContext(), permissions);
                if (permissionIntent != null) {
                    startActivityForResult(permissionIntent, 1001);
                }else{
                    // Without a permission round trip, only a row whose enabled flag is true sends
                    // the PIN; after a grant, onActivityResult sends regardless of the flag.
                    sendPinIfConfirmed(item.enabled);
                }
                break;
            case 4: { // collapsed google account row
                 pendingAction = itemId;
                 pendingAccountIndex = position;

                permissions = PermissionUtil.getDeniedPermissions(getContext(), Manifest.permission.GET_ACCOUNTS);
                final Intent permissionIntent2 = SettingsIntents.createFragmentIntent(getContext(), permissions);
                if (permissionIntent2 != null) {
                    startActivityForResult(permissionIntent2, 1001);
                }else{
                    // Checks for accounts again before expanding, since the spinner needs a
                    // non-empty list.
                    if(googleAccounts!=null && googleAccounts.size()>0){
                        showGoogleAccounts(position);
                    }else{
                        ToastUtils.makeToastById(R.string.gs_toast_msg_configure_account, Toast.LENGTH_LONG);
                    }
                }

            }
                break;
            case 5: // expanded google account header
                showAlternateContactList(position);
                break;
            case 7: // online portal link
                IntruderHelper.openUrl(getActivity(), LicenseUrls.getMobCloudUrl(), R.string.title_forgot_password_screen, R.string.google_analytics_forgot_password_ol_portal, "General Settings", true);
                break;
        }
    }

    /**
     * Collapses the Google section: the spinner item goes first, then the header at position, and
     * a collapsed id-4 row replaces them, at the top when position is 0 and at the end otherwise.
     */
    private void showAlternateContactList(final int position) {
        adapter.removeItemById(6);
        adapter.removeItemAt(position);
        addGoogleSection(position,false);
        int scrollPosition = adapter.indexOfId(4);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Expands the Google section in place of the collapsed row, then collapses the alternate
     * section if its header (id 2) is present, so only one section stays open.
     */
    private void showGoogleAccounts(final int position) {

        adapter.removeItemAt(position);
        addGoogleAccountSpinner(position);
        int selectedScrollPosition = adapter.indexOfId(2);
        if(selectedScrollPosition>=0){
            reloadAlternateSection(selectedScrollPosition);
        }
        // Scrolls by id lookup because the collapse above may have moved the Google header.
        int scrollPosition = adapter.indexOfId(5);
        recyclerView.scrollToPosition(scrollPosition);

    }

    /**
     * Collapses the alternate section: the header at position is removed and addAlternateSection
     * with expand false adds a collapsed id-1 row, at the top when position is 0 and at the end
     * otherwise.
     */
    private void reloadAlternateSection(final int position) {
        selectItem(3);

        adapter.removeItemAt(position);
        addAlternateSection(position,false);

        final int scrollPosition = adapter.indexOfId(1);
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Expands the alternate section in place of the collapsed row, then collapses the Google
     * section if its header (id 5) is present.
     */
    private void showAccountSection(final int position) {
        adapter.removeItemAt(position);
        addAlternateContacts(position);

        int selectedScrollPosition = adapter.indexOfId(5);
        if(selectedScrollPosition>=0){
            showAlternateContactList(selectedScrollPosition);
        }

        final int scrollPosition = adapter.indexOfId(2);
        recyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission result: a null intent is ignored, and any denied flag clears PermissionUtil
        // state and drops the pending action.
        if (1001 == requestCode) {
            if (data != null) {
                if (SettingsIntents.anyFlagFalse(data, permissions)) {
                    PermissionUtil.clearState();//User denied permission
                    return;
                }

                switch (pendingAction){
                    case 3:
                        // Permissions were just granted, so the send goes ahead without checking
                        // the row's enabled flag.
                        sendPinIfConfirmed(true);
                        break;

                    case 4:
                        // Account names are read again because they could not be listed before
                        // GET_ACCOUNTS was granted.
                        googleAccounts  = GeneralSettings.getAccountNames(getContext());
                        final boolean hasGoogle = googleAccounts != null && googleAccounts.size()>0;
                        if(hasGoogle){
                            showGoogleAccounts(pendingAccountIndex);
                        }else{
                            ToastUtils.makeToastById(R.string.gs_toast_msg_configure_account, Toast.LENGTH_LONG);
                        }
                        break;
                }
            }
        }else if (1002 == requestCode && Activity.RESULT_OK == resultCode) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Backing out always reports RESULT_CANCELED to the caller before finishing.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
        return super.onBackPressed();
    }

    private void sendPinIfConfirmed(final boolean isContactValid) {
        if (isContactValid) {
            sendForgotPin();
        }
    }

    private void sendForgotPin() {
        final TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
        // With no SIM (no IMSI) no OTP SMS is requested; the user only sees a toast.
        if (!telephonyInfo.hasImsi()) {
            ToastUtils.makeToastById(R.string.forgot_pin_msg_sim_not_present, Toast.LENGTH_LONG);
            return;
        }

        ToastUtils.makeToastById(R.string.btn_title_sending_pin, Toast.LENGTH_LONG);
        GeneralSettings.requestOtpSms(selectedContact);
        AnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceHelper.getStringResource(R.string.gs_analytics_forgot_pwd_send_otp_click), null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the spinner choice in the id-6 item, which submitGoogleCredentials reads; unlike
        // afterTextChanged this has no null check.
        ForgotPinListAdapter.EditSpinnerItem item = (ForgotPinListAdapter.EditSpinnerItem) adapter.findItemById(6);
        item.selectedPosition = position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        submitGoogleCredentials();
    }

    /**
     * Needs a network connection, the id-6 item, a non-blank password and a selection of 0 or
     * more. The selected account name and the password go to AccountLoginHelper with handler,
     * which then receives the outcome.
     */
    private void submitGoogleCredentials() {
        final boolean isNetworkConnected = NetworkUtil.isConnected(getContext());
        if (!isNetworkConnected) {
            ToastUtils.makeToastById(R.string.phone_title_reg_error_no_network, Toast.LENGTH_LONG);
        } else {
            ForgotPinListAdapter.EditSpinnerItem item = (ForgotPinListAdapter.EditSpinnerItem) adapter.findItemById(6);
            if (item != null) {
                if (!StringUtils.isBlank(item.title)
                        && item.selectedPosition >= 0) {
                    AccountLoginHelper.startLoginProcess(getContext(), item.spinnerAdapter.getItem(item.selectedPosition), item.title, null, handler);
                } else {
                    ToastUtils.makeToastById(R.string.toast_message_invalid_google_cred, Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the IME Done action or the Enter key, but only on key-down or when there is no
        // event, so one press does not submit twice.
        if ((actionId == EditorInfo.IME_ACTION_DONE || (event!=null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()))
                && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            UiUtils.hideSoftKeyboard(getActivity(), getView());
            submitGoogleCredentials();
            return true;
        }
        return false;
    }
}
