/*
 * Lists three ways to add a contact to the vault: from call logs (id 101), from contacts (100) or
 * by typing a number (102). On Marshmallow and later, a tap first checks the monitored
 * permissions. If any are denied, a permission wizard starts with the item id as request code, and
 * onActivityResult reopens that option only if every returned status is true. The log and contact
 * options start BaseActionBarActivity hosting another fragment. The manual option shows
 * AddNumberFragment. An accepted number runs AddContactTask: it shows a progress dialog, deletes
 * matching SMS through the vault SDK, then opens the vault contacts screen.
 */
package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.contacts.SettingsListFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.privacyprotection.ui.addnumber.AddNumberFragment;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddContactFragment extends SettingsListFragment {

    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog. AddContactTask also reads
     * this field directly to update its message.
     */
    private WaitDialog progressDialog;

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are added in onCreate, before the view exists, in the order logs, contacts, manual
        // number.
        addOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(R.string.lbl_pp_add_contact_to_vault));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(SettingsListAdapter adapter, int section, View view, SettingsListAdapter.SettingsItem item,
            SettingsListAdapter.SettingsViewHolder holder) {
        // Runtime permission checks are only needed from API 23 on; earlier versions open the
        // option directly.
        if (DeviceInfo.isMarshmallowOrLater()) {
            ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(
                    getContext(), PrivacyPermissions.monitoredPermissions);
            if ((deniedPermissions != null) && !deniedPermissions.isEmpty()) {
                // request permissions
                Intent permintent = PermissionUtil.createWizardIntent(getContext());
                Bundle args = new Bundle();
                args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
                permintent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                // The item id doubles as the request code, so the result can be routed back to the
                // same option. For example, tapping "add from contacts" with a denied permission
                // returns with requestCode 100.
                startActivityForResult(permintent, item.getId());
                return;
            }

        }
        openAddOption(item.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts true, so a result with no data or no status array counts as granted, and the
        // option still opens.
        boolean permissionsGranted = true;
        if (data != null) {
            boolean[] status = data.getBooleanArrayExtra(
                    PermissionUtil.PERMISSION_STATUS_KEY);
            if (status != null) {
                // One false entry is enough to cancel. For example, [true, false] clears the
                // permission state and returns without opening anything.
                for (boolean s : status) {
                    if (!s) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if (!permissionsGranted) {
                    // permissions were not granted - cancel operation
                    PermissionUtil.clearState();
                    return;
                }
            }
        }

        // Any request code other than 100, 101 or 102 is ignored here.
        if (100 == requestCode) {
            openAddOption(100);
        } else if (101 == requestCode) {
            openAddOption(101);
        } else if (102 == requestCode) {
            openAddOption(102);
        }
    }

    // Item ids: 100 = add from contacts, 101 = add from call logs, 102 = add a number manually
    private void openAddOption(int itemId) {
        // Cases 101 and 100 build the same intent and differ only in the hosted fragment. An
        // unknown id does nothing.
        switch (itemId) {
            case 101:
                Intent callLogIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                callLogIntent.putExtra("EXTRA_FRAGMENT_NAME",
                        AddFromLogsFragment.class.getName());
                callLogIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                // The intruder bundle is attached only when VaultUtil returns one.
                Bundle bundle = VaultUtil.getIntruderBundle();
                if (bundle != null) {
                    callLogIntent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }
                // This is started from the hosting activity, not the fragment, with request code
                // 1, so its result does not take the permission path above.
                getActivity().startActivityForResult(callLogIntent, 1);
                break;

            case 100:
                Intent contactsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
                contactsIntent.putExtra("EXTRA_FRAGMENT_NAME",
                        AddFromContactsFragment.class.getName());
                contactsIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

                Bundle contactbundle = VaultUtil.getIntruderBundle();
                if (contactbundle != null) {
                    contactsIntent.putExtra("EXTRA_INTRUDER_BUNDLE", contactbundle);
                }
                getActivity().startActivityForResult(contactsIntent, 1);
                break;

            case 102:
                showAddNumberDialog();
                break;
        }
    }

    private void addOptions() {
        addSettingItem(new SettingsListAdapter.SingleTextItem(101,
                ResourceHelper.getStringResource(R.string.lbl_pp_add_from_logs)));

        addSettingItem(new SettingsListAdapter.SingleTextItem(100,
                ResourceHelper.getStringResource(R.string.lbl_pp_add_from_contact)));

        addSettingItem(new SettingsListAdapter.SingleTextItem(102,
                ResourceHelper.getStringResource(R.string.lbl_pp_add_number)));
    }

    private void showAddNumberDialog() {
        final AddNumberFragment addDlg = new AddNumberFragment();

        // The positive button callback does all the work. The negative button only closes the
        // dialog.
        addDlg.setTitle(R.string.lbl_add_number);

        addDlg.setPositiveButton(R.string.btn_add, new BaseDialogFragment.ButtonCallback() {

            @Override
            public boolean onPositive(final DialogFragment fragment) {
                // ret is false only when the number is null or empty. Every other path returns
                // true, including the limit and classification toasts.
                boolean ret = true;

                final AddNumberFragment addNum = (AddNumberFragment) fragment;
                final String n = addNum.getNumber();
                // not required since button is enabled & disabled according to input length.
                if ((n != null) && (n.length() > 0)) {
                    // Pre-validation for max contacts
                    if (PrivacyProtectionHelper.isPrivateContactLimitReached(0)) {
                        // The limit message is filled with the literal 50.
                        ToastUtils.makeToast(String.format(getString(R.string.error_pp_private_contact_max_limit_reached),
                                50), Toast.LENGTH_SHORT);
                    } else {
                        // Only status 1 adds the number. Any other value shows the message
                        // getDndMessage gives for it, and nothing is added.
                        int status = PrivacyProtectionHelper.classifyNumber(n);

                        if (1 != status) {
                            ToastUtils.makeToast(PrivacyProtectionHelper.getDndMessage(status),
                                    Toast.LENGTH_SHORT);
                        } else {
                            addContactToVault(n);
                        }

                        // The analytics event is sent whenever the limit is not reached, whether
                        // or not the number was actually added.
                        AnalyticsTracker.getInstance()
                                .sendEvent(
                                        "Vault",
                                        "Functionality",
                                        ResourceHelper
                                                .getStringResource(R.string.analytics_vault_contact_added_manually),
                                        null);
                    }
                } else {
                    ret = false;
                }
                return ret;
            }

            @Override
            public boolean onNegative(final DialogFragment fragment) {
                return false;
            }

        });
        addDlg.setNegativeButton(R.string.btn_cancel, null);
        // The dialog is shown through the superclass's replaceFragment, with a null second
        // argument.
        replaceFragment(addDlg, null);
    }

    private void addContactToVault(String number) {
        // Blank input starts no task. getNumber already returns null for trimmed-empty text, so
        // this is a second guard.
        if (!StringUtils.isBlank(number)) {
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // queuing on the default serial executor.
            new AddContactTask(this, number).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // --------------------------------------------------------------------------------------------------------------
    // Contact Vault Task

    static class AddContactTask extends AsyncTask<Void, String, Void> {
        /**
         * Despite the name, this holds the typed phone number. It is used both as the contact
         * lookup key and as the SMS match.
         */
        private String contactName;

        /**
         * A weak reference, so a pending task does not keep the fragment alive. Every callback
         * checks get() for null before using it.
         */
        WeakReference<AddContactFragment> fragmentRef;

        public AddContactTask(AddContactFragment fragment, String contactName) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.contactName = contactName;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread. The dialog is created here, before the queued
            // progress update tries to change its message.
            if (fragmentRef.get() != null) {
                fragmentRef.get().showProgressDialog();
            }
            // The number is looked up as a contact name. If no name is found, the number itself is
            // shown, so "%s" in the wait message becomes the typed digits.
            String name = ContactLookup.getContactName(ApplicationManager.getAppContext(), contactName);
            if (StringUtils.isBlank(name)) {
                publishProgress(contactName);
            } else {
                publishProgress(name);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A SecurityException is logged and swallowed, so the task still completes and
                // onPostExecute still navigates.
                ContactsVaultSdk.deleteMatchingSms(this.contactName, true, true, true);
            } catch (SecurityException e) {
                if (LogHelper.enabled) {
                    LogHelper
                    .logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddContactToVault AddContactToVaultTask", e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (fragmentRef.get() != null) {
                String pleaseWaitMsg = ResourceHelper
                        .getStringResource(R.string.lbl_pp_adding_data_of_selected_contact);
                // The generic "please wait" text is replaced with a message naming the contact or
                // number.
                fragmentRef.get().progressDialog.showMessage(String.format(pleaseWaitMsg, values[0]));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (fragmentRef.get() != null) {
                // The dialog is dismissed before navigating, so it does not stay over the next
                // screen.
                fragmentRef.get().dismissProgressDialog();

                try {
                    // An event is posted through ApplicationManager before the vault contacts
                    // screen opens. Any failure in this block is caught and logged.
                    com.bratavio.platform.ApplicationManager.getInstance().postEvent(39, VaultUtil.getVaultMenuItem(),
                            98);
                    Intent i = new Intent(fragmentRef.get().getActivity(), BaseActionBarActivity.class);
                    i.putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName());
                    // CLEAR_TOP drops activities above an existing instance of the target, so the
                    // back stack does not pile up vault screens.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    Bundle intruderBundle = VaultUtil.getIntruderBundle();
                    if (intruderBundle != null) {
                        i.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
                    }
                    fragmentRef.get().getActivity().startActivityForResult(i, 1);
                } catch (Exception e) {
                    if (LogHelper.enabled) {
                        LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "Exception while finishing AddContactsToVault activity",
                                e);
                    }
                }
            }
        }

    }

    // --------------------------------------------------------------------------------------------------------------

    void showProgressDialog() {
        // Failures while building or showing the dialog are logged rather than thrown, so the add
        // task keeps running.
        try {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.showMessage(getString(R.string.lbl_pp_please_wait));
            // Neither back nor an outside touch can close the dialog; only dismissProgressDialog
            // does.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddContactToVault -> showProgressDialog(): ", e);
            }
        }
    }

    void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes repeat calls a no-op.
                progressDialog = null;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("PRIVACY PROTECTION", Log.WARN, "FrgPPAddContactToVault -> removeProgressDialog(): ", e);
            }
        }
    }
}
