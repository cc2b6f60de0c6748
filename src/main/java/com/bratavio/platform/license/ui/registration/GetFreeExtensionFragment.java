/*
 * Lets the user pick between two and ten contacts, lists them with their photos and numbers, and
 * sends them a promotion message through PromoteExtensionTask to extend the license. Clicks go
 * first through a permission wizard when permissions are missing, and the wizard's result is
 * handled in onActivityResult. Picked contacts pass through number validation and a duplicate
 * check before they are appended both to selectedContacts and to the adapter's own list, which
 * must stay in the same order. updateButtons recomputes the button states after each change. The
 * running task reports back through a LicenseCallback that drives the progress dialog and ends in
 * handleExtendResult.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.registration.error.RegistrationError;
import com.bratavio.lib.datetime.DateUtils;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.EditionFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.contacts.ContactListFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.holders.ImageHolder;
import com.bratavio.platform.license.LicenseResources;
import com.bratavio.platform.license.LicenseResources.DrawableIds;
import com.bratavio.platform.license.LicenseResources.IdResources;
import com.bratavio.platform.license.LicenseResources.Layouts;
import com.bratavio.platform.license.LicenseResources.StringResources;
import com.bratavio.platform.license.backend.LicenseTasks.PromoteExtensionTask;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.ActionCallback;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.LicenseCallback;
import com.bratavio.platform.utils.RegistrationValidator;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.IntruderHelper;
import com.bratavio.platform.utils.ValueHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The fragment listens for clicks on the send button and the add-contact row, while the nested
 * adapter listens for each row's close button.
 */
public class GetFreeExtensionFragment extends BaseFragment implements
        View.OnClickListener {

	/**
	 * These request codes tell apart the three activity results that onActivityResult handles: the
	 * contact picker and the two permission-wizard round trips.
	 */
	private static final int REQUEST_CODE_PERMS_ADD_CONTACT = 11;
	private static final int REQUEST_CODE_PERMS_EXTEND = 12;
	private static final int REQUEST_CODE_SELECT_CONTACTS = 0;
	/**
	 * Used both as the analytics category and as the prefix of the screen name.
	 */
	private static final String GENERAL_SETTINGS = "General Settings";

	private Button sendMessageButton;
	private Button addContactButton;
	private RecyclerView contactList;

	private TextView promoteLink;
	private LinearLayout addContactLayout;

	/**
	 * Kept as a field for as long as the promotion task holds it; it is replaced each time a task
	 * starts.
	 */
	private LicenseCallback taskListener;
	/**
	 * showProgressDialog creates a new instance and dismissProgressDialog nulls it, so a non-null
	 * value means a dialog was shown and not yet dismissed.
	 */
	private WaitDialog progressDialog;
	/**
	 * Non-null only while a promotion task runs. startExtendTask and the add-contact click use it
	 * as an in-progress guard, and it is cleared by the callback's onStateChange or by
	 * cancelExtendTask.
	 */
	private AsyncTask<Void, ValueHolder, Boolean> extendTask;
	private final int initialCount = 0;

	/**
	 * The contacts the message is sent to. They are kept in the same order as
	 * contactAdapter.contacts, so one row position indexes both lists.
	 */
	private ArrayList<IContact> selectedContacts = new ArrayList<>();
	/**
	 * Holds every number of every selected contact for duplicate detection, so lookups depend on
	 * the equals and hashCode of the IPhoneNumber implementation.
	 */
	private Set<com.bratavio.lib.system.telephony.contact.IPhoneNumber> phoneNumbers;

	/**
	 * Contact photos keyed by contact name, filled in by PhotoLoadTask and read in bindContact.
	 */
	private DrawableCache imageCache;
	private ContactAdapter contactAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BaseActionBarActivity) getActivity()).setTitle(ResourceHelper
				.getStringResource(LicenseResources.StringResources.title_extend_screen));
		// The adapter and the cache are created here, before onCreateView attaches the adapter to
		// the list.
		contactAdapter = new ContactAdapter();
		imageCache = new DrawableCache();
		phoneNumbers = new HashSet<>();
		refreshContactList();
	}

	/**
	 * Appends every selected contact to the adapter's list instead of replacing it, then redraws
	 * the whole list.
	 */
	private void refreshContactList() {
		if (selectedContacts != null) {
			contactAdapter.contacts.addAll(selectedContacts);
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Nullify references to allow garbage collection.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// updateButtons dereferences these views, so it may only run between onCreateView and
		// onDestroyView.
		sendMessageButton = null;
		contactList = null;
		promoteLink = null;
		addContactLayout = null;
		addContactButton = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Layouts.frg_layout_get_free_extension, container, false);

		sendMessageButton = (Button) view.findViewById(IdResources.btnSendMessage);
		sendMessageButton.setOnClickListener(this);

		promoteLink = (TextView) view.findViewById(IdResources.tvPromoteLink);

		contactList = (RecyclerView) view.findViewById(IdResources.rvAddContact);

		contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Fixed size means RecyclerView does not re-measure itself when rows are added or removed.
		contactList.setHasFixedSize(true);
		contactList.setAdapter(contactAdapter);
		addContactLayout = (LinearLayout) view.findViewById(IdResources.llAddContact);
		addContactLayout.setOnClickListener(this);
		addContactButton = (Button) view.findViewById(IdResources.btnAddContact);

		// Sets the initial button states from the selection count: with nothing selected, adding
		// is enabled and sending is disabled.
		updateButtons();
		// The link text is shown only when it is non-blank; otherwise the layout's own text stays.
		String link = LicenseHelper.getPromoteLink();
		if (!StringUtils.isBlank(link)) {
			promoteLink.setText(link);
		}

		ScrollView contentLayout = (ScrollView) view.findViewById(IdResources.ll_msg_details);
		// Touching the outer scroll view lets it intercept touches again, while touching the list
		// asks the parent not to intercept, so the list scrolls itself. Both listeners return
		// false, so normal touch handling still runs.
		contentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contactList.getParent().requestDisallowInterceptTouchEvent(false);

				return false;
			}
		});
		contactList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contactList.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		return view;
	}

	@Override
	public String getScreenName() {
		// The two parts are joined with no separator.
		return GENERAL_SETTINGS + ResourceHelper
				.getStringResource(LicenseResources.StringResources.google_analytics_get_free_extension);
	}

	/**
	 * Shows progress dialog with given message.
	 *
	 * @param msg message to be shown on dialog
	 */
	private void showProgressDialog(String msg) {
		progressDialog = new WaitDialog(getActivity());
		progressDialog.showMessage(msg);
		progressDialog.show();
	}

	/**
	 * Dismisses the progress dialog if it not <code>null</code>.
	 */
	private void dismissProgressDialog() {
		// Failures while dismissing are only logged, and the finally block always drops the
		// reference.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SETTINGS", Log.WARN, "IllegalArgumentException occurred while "
						+ "removing dialog.", e);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("SETTINGS", Log.WARN, "Exception occurred while removing " +
						"dialog.", e);
			}
		} finally {
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdResources.btnSendMessage) {
			AnalyticsTracker.getInstance()
					.sendEvent(GENERAL_SETTINGS, "Functionality",
							ResourceHelper.getStringResource(StringResources.gs_analytics_extend_license_send_msg_click),
							null);
			// Sending needs SMS, phone-state and write-settings permissions. If any is missing,
			// the denied ones go to the permission wizard, and onActivityResult checks them again
			// under REQUEST_CODE_PERMS_EXTEND. If the wizard intent is null, the click does
			// nothing.
			if (!PermissionUtil.hasPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS)) {
				Intent intent = PermissionUtil.createWizardIntent(getActivity());
				if (intent != null) {
					Bundle args = new Bundle();
					ArrayList<String> list = PermissionUtil.getDeniedPermissions(getContext(), Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS);
					args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, list);
					intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
					startActivityForResult(intent, REQUEST_CODE_PERMS_EXTEND);
				}
			} else {
				checkSimAndExtend();
			}
		} else if (id == IdResources.llAddContact) {
			// While a promotion task runs, this click only shows the progress dialog again instead
			// of opening the picker.
			if (extendTask != null) {
				showProgressDialog(ResourceHelper
						.getStringResource(StringResources.phone_msg_lic_promote_extending_free_trial));
				if (LogHelper.enabled) {
					LogHelper.logMessage("SETTINGS", 1,
							"Extend license task is in progress.");
				}
			} else {
				//check for permission
				if (!PermissionUtil.hasPermissions(Manifest.permission.READ_CONTACTS)) {
					// The wizard is asked for contacts-read permission only, and the result comes
					// back under REQUEST_CODE_PERMS_ADD_CONTACT.
					Intent intent = PermissionUtil.createWizardIntent(getActivity());
					if (intent != null) {
						Bundle bundle = new Bundle();
						ArrayList<String> requestedPermissions = new ArrayList<String>(1);
						requestedPermissions.add(Manifest.permission.READ_CONTACTS);
						bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, requestedPermissions);
						intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
						startActivityForResult(intent, REQUEST_CODE_PERMS_ADD_CONTACT);
					}
				} else {
					openContactPicker();
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order: a SIM with an IMSI, then network connectivity, and only then is
	 * the task started. Each failure shows its own message and stops.
	 */
	private void checkSimAndExtend() {
		boolean hasSim = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi();
		if (!hasSim) {
			ToastUtils.makeToastById(StringResources.extend_msg_sim_not_present, Toast.LENGTH_LONG);
		} else {
			if (!NetworkUtil.isConnected(getActivity())) {
				IntruderHelper.showFragmentDialog(getActivity());
			} else {
				startExtendTask();
			}
		}
	}

	private void openContactPicker() {
		AnalyticsTracker.getInstance().sendEvent("Registration", "Functionality",
				ResourceHelper.getStringResource(StringResources.gs_analytics_extend_license_add_contact_click),
				null);
		// Opens ContactListFragment inside a BaseActionBarActivity, and the picked contacts come
		// back under REQUEST_CODE_SELECT_CONTACTS.
		Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", ContactListFragment.class
				.getName());
		// The picker gets the names already chosen and the remaining quota out of ten. For
		// example, three selected contacts give a limit of 10 - 3 = 7, and none selected leaves
		// the limit at 10.
		int count = 10;
		if (selectedContacts != null && selectedContacts.size() > 0) {
			String[] keys = new String[selectedContacts.size()];
			int index = 0;
			for (IContact contact : selectedContacts) {
				keys[index++] = contact.getName();
			}
			intent.putExtra("KEY_CONTACT_LIST", keys);
			count = 10 - keys.length;
		}
		intent.putExtra("KEY_MAX_ALLOWED_SELECTION", count);
		// Each picked contact is limited to one sub-contact.
		intent.putExtra("KEY_MAX_ALLOWED_SUB_CONTACTS", 1);

		startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
	}

	private void startExtendTask() {
		// The dialog is shown before the in-progress guard, so a repeated call while a task runs
		// shows the dialog but starts no second task.
		showProgressDialog(ResourceHelper
				.getStringResource(StringResources.phone_msg_lic_promote_extending_free_trial));
		if (extendTask != null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("REGISTRATION", 1, "Extend license task is in progress.");
			}
			return;
		}

		// onStateChange is the final report: it clears the task reference, dismisses the dialog
		// and then handles the result. onStateReset carries progress: code 1 updates the dialog
		// text, code 3 closes the dialog and shows the message, and other codes are ignored.
		taskListener = new LicenseCallback() {
			@Override
			public void onStateChange(ValueHolder result) {
				clearExtendTask();
				dismissProgressDialog();
				if (result != null) {
					final Object payload = result.getPayload();
					final boolean isOk = result.isEnabled();

					handleExtendResult(isOk, payload);
				}
			}

			@Override
			public void onStateReset(ValueHolder result) {
				if (result != null) {
					final String msg = result.getLabel();
					switch (result.getCode()) {
						case 1:
							updateProgressDialog(msg);
							break;

						case 3:
							dismissProgressDialog();
							ToastUtils.showAlert(msg, Toast.LENGTH_LONG);
							break;

						default:
							break;
					}
				}
			}
		};

		// The SMS body is the default promotion text followed by a newline and the promotion link.
		String smsMessage = ResourceHelper.getStringResource(StringResources.msg_promote_message_default) + "\n" + LicenseHelper.getPromoteLink();
		// The task is given the live selectedContacts list, not a copy made here.
		extendTask = new PromoteExtensionTask(taskListener, smsMessage, selectedContacts);
		extendTask.execute();
	}

	/**
	 * On success, shows a toast with a date formatted as dd/MM/yyyy and closes the activity.
	 * Failure handling depends on the RegistrationError payload: status code 1000 shows the
	 * description and closes; type 5 or 6 shows the pending message and closes; type 1 shows the
	 * description and stays; any other value shows the generic failure. A failure without a
	 * RegistrationError payload shows nothing.
	 */
	private void handleExtendResult(boolean result, Object payload) {
		RegistrationError error = null;
		if (payload != null && payload instanceof RegistrationError) {
			error = (RegistrationError) payload;
		}
		if (result) {
			int id;
			String expDate;

			// The date comes from the last check time in the FDN edition and from the install time
			// otherwise.
			if (EditionFlags.isFdn()) {
				expDate = DateUtils.formatDate(ApplicationManager.getInstance().getDeviceSettings().getLastCheckTime(),
						"dd/MM/yyyy");
				id = StringResources.toast_msg_premium_extend_success;
			} else {
				expDate = DateUtils.formatDate(ApplicationManager.getInstance().getDeviceSettings().getInstallTime(),
						"dd/MM/yyyy");
				id = StringResources.toast_msg_license_extend_success;
			}

			ToastUtils.showAlert(ResourceHelper
					.getFormattedString(id, new Object[]{expDate}), Toast.LENGTH_LONG);

			// The activity can be gone by the time the callback arrives, so finish is called only
			// when it is still attached.
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else if (null != error) {
			String toastMsg = error.getDescription();
			// A blank server description falls back to the generic failure text.
			if (StringUtils.isBlank(toastMsg)) {
				toastMsg = ResourceHelper.getStringResource(StringResources.toast_msg_license_extend_fail);
			}
			int requestType = error.getType();
			int statusCode = error.getStatusCode();
			if (statusCode == 1000) {
				ToastUtils.showAlert(toastMsg, Toast.LENGTH_LONG);
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (5 == requestType || 6 == requestType) {
				ToastUtils.showStatusById(StringResources.msg_promote_pending, Toast.LENGTH_LONG);

				if (getActivity() != null) {
					getActivity().finish();
				}
			} else if (1 == requestType) {
				ToastUtils.showAlert(toastMsg, Toast.LENGTH_LONG);
			} else {
				ToastUtils.showStatusById(StringResources.toast_msg_license_extend_fail, Toast.LENGTH_LONG);
			}
		}

	}

	/**
	 * Updates progress dialog with given message.
	 *
	 * @param msg message to be shown on dialog
	 */
	private void updateProgressDialog(String msg) {
		// Unlike dismissProgressDialog, this keeps the dialog reference after a failure.
		try {
			if (progressDialog != null) {
				progressDialog.showMessage(msg);
			}
		} catch (IllegalArgumentException e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION", Log.WARN, "IllegalArgumentException occurred "
						+ "while updating dialog.", e);
			}
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("REGISTRATION", Log.WARN, "Exception occurred while updating "
						+ "dialog.", e);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The task is cancelled before the dialog is dismissed. If the task implements
		// ActionCallback, detachListener is called first, then cancel(true) interrupts it.
		cancelExtendTask();
		// Because cancelExtendTask may detach the listener, onStateChange may never run, so the
		// dialog is closed here as well.
		dismissProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras;
		ArrayList<IContact> contactList;
		switch (requestCode) {
			case REQUEST_CODE_SELECT_CONTACTS:
				if (resultCode == Activity.RESULT_OK) {
					// Each picked contact with a non-null number array is checked number by
					// number. The first number that fails validation makes the contact invalid,
					// and the first number already in phoneNumbers marks it as a duplicate; either
					// case ends the scan. For example, numbers A (valid and new) then B (already
					// selected) give a duplicate toast naming B, and nothing is added. Contacts
					// whose number array is null are skipped silently.
					extras = data.getExtras();
					if (extras != null) {
						contactList = extras.getParcelableArrayList("KEY_CONTACT_LIST");
						if (contactList != null && contactList.size() > 0) {
							for (IContact contact : contactList) {
								IPhoneNumber[] numbers = contact.getPhoneNumbers();
								if (numbers != null) {
									boolean isValidContact = true;
									boolean isPhoneNumberAlreadyAdded = false;
									String mobileNumber = "";
									for (int i = 0; i < numbers.length; i++) {
										try {
											/**
											 * Verify format of mobile number
											 */
											RegistrationValidator.validateMobileNumber(NumberUtils.normalizeNumber(numbers[i].getNumber()));
										} catch (CodedException ce) {
											isValidContact = false;
											break;
										}
										if (isPhoneNumberAdded(numbers[i])) {
											mobileNumber = numbers[i].getNumber();
											isValidContact = true;
											isPhoneNumberAlreadyAdded = true;
											break;
										}
									}
									if (isPhoneNumberAlreadyAdded) {
										ToastUtils.makeToast(ResourceHelper.getFormattedString(
												(StringResources.toast_msg_number_already_added), new Object[]{mobileNumber}), Toast.LENGTH_SHORT);
									} else {
										if (isValidContact) {
											// Requires the picker to return QhContact instances;
											// any other IContact type fails this cast.
											QhContact qhContact = (QhContact) contact;
											// addContact updates selectedContacts and the number
											// set, and the next line appends the same object to
											// the adapter's list, which keeps both lists in step.
											addContact(qhContact);

											contactAdapter.contacts.add(qhContact);
										} else {
											ToastUtils.makeToast(ResourceHelper.getFormattedString(
													(StringResources.toast_msg_invalid_contact), new Object[]{contact.getLookupKey()}), Toast.LENGTH_SHORT);
										}
									}
								}
							}
							// The list is redrawn once after the loop, and then the button states
							// are recomputed from the new count.
							contactAdapter.notifyDataSetChanged();
							updateButtons();
						} else {
							if (LogHelper.enabled) {
								LogHelper.logMessage("REGISTRATION", Log.WARN, "IContact list empty.");
							}
						}
					} else {
						if (LogHelper.enabled) {
							LogHelper.logMessage("REGISTRATION", Log.WARN, "IContact list empty.");
						}
					}
				}
				break;
			case REQUEST_CODE_PERMS_ADD_CONTACT:
				// The permission is checked again instead of trusting resultCode. If it is still
				// missing, the wizard state is cleared and nothing else happens.
				if (PermissionUtil.hasPermissions(Manifest.permission.READ_CONTACTS))
					openContactPicker();
				else
					PermissionUtil.clearState();
				break;
			case REQUEST_CODE_PERMS_EXTEND:
				if (PermissionUtil.hasPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS))
					checkSimAndExtend();
				else
					PermissionUtil.clearState();
				break;
		}
	}

	private boolean isPhoneNumberAdded(IPhoneNumber phoneNumber) {
		return phoneNumbers.contains(phoneNumber);
	}

	/**
	 * Remove contact from selectedContacts and Set.
	 *
	 * @param position index of the contact to remove
	 */
	public void removeContact(int position) {
		// The contact's numbers are removed from the duplicate set, but the adapter's list is not
		// touched here; deleteContact removes the matching row. Contacts reach the selection only
		// after onActivityResult's null check, so their number array is non-null here.
		final IContact contact = selectedContacts.get(position);
		selectedContacts.remove(position);
		final IPhoneNumber[] numbers = contact.getPhoneNumbers();
		for (IPhoneNumber phoneNumber : numbers) {
			phoneNumbers.remove(phoneNumber);
		}
	}

	private void addContact(IContact contact) {
		// Creates the list on demand before adding the contact, then adds all of the contact's
		// numbers to the duplicate set.
		if (selectedContacts == null) {
			selectedContacts = new ArrayList<>();
		}
		selectedContacts.add(contact);
		final IPhoneNumber[] numbers = contact.getPhoneNumbers();
		if (numbers != null) {
			Collections.addAll(phoneNumbers, numbers);
		}
	}

	private void updateButtons() {
		// Adding stays enabled below ten contacts and sending needs at least two. For example, one
		// contact leaves adding on and sending off, and ten contacts turn adding off and sending
		// on.
		if (selectedContacts.size() < 10) {
			addContactLayout.setEnabled(true);
			addContactLayout.setOnClickListener(this);
			addContactButton.setEnabled(true);
		} else {
			addContactLayout.setEnabled(false);
			addContactButton.setEnabled(false);
		}

		if (selectedContacts.size() >= 2) {
			sendMessageButton.setEnabled(true);
			sendMessageButton.setOnClickListener(this);
		} else {
			sendMessageButton.setEnabled(false);
		}

	}

	/**
	 * Stores the drawable under its key; the view argument is not used.
	 */
	void cacheDrawable(String key, Drawable drawable, ImageView view) {
		imageCache.put(key, drawable);
	}

	Drawable getCachedDrawable(String key) {
		return imageCache.get(key);
	}

	private void cancelExtendTask() {
		// The listener is detached before cancel(true) only when the task implements
		// ActionCallback. The reference is then cleared so that a later startExtendTask is not
		// blocked.
		if (extendTask != null) {
			if (extendTask instanceof ActionCallback) {
				((ActionCallback) extendTask).detachListener();
			}
			extendTask.cancel(true);
			clearExtendTask();
		}
	}

	private void clearExtendTask() {
		extendTask = null;
	}


	/**
	 * Holds its own list, which is kept in step with selectedContacts. Each row shows a caption,
	 * the contact's numbers, a photo and a close button that removes the row.
	 */
	class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		/**
		 * Position of the row whose close button was last clicked.
		 */
		int selectedPosition;

		@Override
		public int getItemCount() {
			return contacts.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			return createContactHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindContact((ImageHolder) holder, position);
		}

		ArrayList<IContact> contacts = new ArrayList<>();

		public ImageHolder createContactHolder(ViewGroup parent, int viewType) {

			// The close button is loaded into the holder's icon field and the photo into its
			// avatar field.
			View view = LayoutInflater.from(getActivity()).inflate(Layouts.list_item_icon_double_text_close_btn, parent, false);
			ImageHolder holder = new ImageHolder(view);
			holder.caption = (TextView) view.findViewById(IdResources.tvTitle);
			holder.label = (TextView) view.findViewById(IdResources.tvDescription);
			holder.icon = (ImageView) view.findViewById(IdResources.btnClose);
			holder.avatar = (ImageView) view.findViewById(IdResources.ivIcon);

			return holder;
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == IdResources.btnClose) {
				AnalyticsTracker.getInstance()
						.sendEvent(GENERAL_SETTINGS, "Functionality",
								ResourceHelper.getStringResource(StringResources.gs_analytics_extend_license_delete_contact_click),
								null);
				// bindContact stores the holder as the close button's tag, which gives the row's
				// position at click time. Disabling the button makes further taps on that row do
				// nothing until bindContact enables it again.
				selectedPosition = ((ImageHolder) view.getTag()).getPosition();
				if (LogHelper.enabled)
					LogHelper.logMessage("REGISTRATION", 1, "position: " + selectedPosition);
				view.setEnabled(false);
				deleteContact(selectedPosition);
			}
		}

		/**
		 * When both name and lookup key are empty, the caption shows the first number (or the
		 * empty key when there are no numbers) and the label is hidden. Otherwise the caption
		 * shows the lookup key, or a no-name text when the key is empty, and the label lists every
		 * number one per line, so numbers A and B become "A\nB".
		 */
		public void bindContact(ImageHolder holder, int position) {
			IContact contact = contacts.get(position);
			String name = contact.getName();
			String lookupKey = contact.getLookupKey();
			IPhoneNumber[] numbers = contact.getPhoneNumbers();
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(lookupKey)) {
				String primaryNumber = numbers.length > 0 ? numbers[0].getNumber() : lookupKey;
				holder.caption.setText(primaryNumber);
				holder.label.setVisibility(View.GONE);
			} else {
				String displayName = TextUtils.isEmpty(lookupKey) ? ResourceHelper.getStringResource(StringResources.phone_msg_at_no_name_contacts) : lookupKey;
				holder.caption.setText(displayName);
				holder.label.setVisibility(View.VISIBLE);
				String primaryNumber = numbers.length > 0 ? numbers[0].getNumber() : "";
				holder.label.setText(primaryNumber);
				for (int i = 1; i < numbers.length; i++) {
					holder.label.append("\n");
					holder.label.append(numbers[i].getNumber());
				}
			}
			// Photos are looked up by name. On a cache hit the tag is cleared; on a miss a
			// placeholder is shown and the new task is stored as the tag, so that only the latest
			// task bound to this recycled view may set its image.
			Drawable avatarIcon = getCachedDrawable(name);
			if (avatarIcon != null) {
				holder.avatar.setImageDrawable(avatarIcon);
				holder.avatar.setTag(null);
			} else {
				holder.avatar.setImageResource(DrawableIds.ic_contact_black);
				PhotoLoadTask task = new PhotoLoadTask(GetFreeExtensionFragment.this, holder.avatar);
				task.execute(name);
				holder.avatar.setTag(task);
			}

			// The row itself takes no clicks; only the close button, re-enabled here, does.
			holder.itemView.setClickable(false);
			holder.itemView.setFocusableInTouchMode(false);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setTag(holder);
			holder.icon.setOnClickListener(this);
			holder.icon.setClickable(true);
			holder.icon.setEnabled(true);
		}

		private void deleteContact(int position) {
			// Out-of-range positions are ignored. Otherwise the same index is removed from both
			// lists, and when one row remains it is redrawn.
			if (position >= 0 && position < contacts.size()) {
				removeContact(position);
				contacts.remove(position);
				contactAdapter.notifyItemRemoved(position);
				if (contacts.size() == 1) {
					contactAdapter.notifyItemChanged(0);
				}
				updateButtons();
			}
		}

	}

	/**
	 * Loads one contact photo off the main thread. Weak references let the fragment and image view
	 * be collected while a load is pending.
	 */
	private static class PhotoLoadTask extends AsyncTask<String, Void, Drawable> {
		WeakReference<GetFreeExtensionFragment> fragmentRef;
		WeakReference<ImageView> imageViewRef;
		String contactKey;

		public PhotoLoadTask(GetFreeExtensionFragment parentFragment, ImageView imageView) {
			fragmentRef = new WeakReference<>(parentFragment);
			imageViewRef = new WeakReference<>(imageView);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// The key is the contact name passed in by bindContact, and it is also the cache key.
			contactKey = params[0];
			Drawable drawable = null;
			if (fragmentRef.get() != null && imageViewRef.get() != null) {
				// No photo or a cancelled task yields a null drawable, which onPostExecute
				// ignores.
				Bitmap bitmap = ContactLookup.getContactPhoto(ApplicationManager.getAppContext(), contactKey);
				if (bitmap != null) {
					if (!isCancelled()) {
						drawable = new BitmapDrawable(ApplicationManager.getAppContext()
								.getResources(), bitmap);
					} else {
						if (LogHelper.enabled) {
							LogHelper.logMessage("REGISTRATION", Log.WARN, "Loading photo failed : task " +
									"cancelled");
						}
					}
				} else {
					if (LogHelper.enabled) {
						LogHelper.logMessage("REGISTRATION", Log.WARN,
								"Loading photo failed : no photo found");
					}
				}
			} else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("REGISTRATION", Log.WARN, "Loading photo failed parent" +
							" null");
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			// The photo is cached whenever the fragment and view still exist. It is shown only if
			// the view's tag is still this task, so a recycled view now bound to another contact
			// keeps its own image.
			if (fragmentRef.get() != null && imageViewRef.get() != null && drawable != null) {
				GetFreeExtensionFragment fragment = fragmentRef.get();
				fragment.cacheDrawable(contactKey, drawable, imageViewRef.get());
				if (this == imageViewRef.get().getTag()) {
					imageViewRef.get().setImageDrawable(drawable);
				}
			}
		}
	}

	/**
	 * An LRU cache measured in kilobytes. Its limit is an eighth of the maximum heap; a 256 MB
	 * heap gives 268435456 / 8 / 1024 = 32768 KB. sizeOf also returns kilobytes, so the units
	 * match.
	 */
	private static class DrawableCache extends LruCache<String, Drawable> {
		@Override
		protected int sizeOf(String key, Drawable value) {
			return kbSize(key, value);
		}

		public DrawableCache() {
			super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
		}

		/**
		 * Bitmap drawables report their real allocation using the call the API level offers. Other
		 * drawables are estimated at eight bytes per intrinsic pixel.
		 */
		public static int estimateBytes(Drawable drawable) {
			int bytesize;
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (Build.VERSION.SDK_INT >= 19) {
					bytesize = bitmap.getAllocationByteCount();
				} else if (Build.VERSION.SDK_INT >= 12) {
					bytesize = bitmap.getByteCount();
				} else {
					bytesize = bitmap.getRowBytes() * bitmap.getHeight();
				}
			} else {
				bytesize = drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
			}
			return bytesize;
		}

		protected int kbSize(String key, Drawable value) {
			// Integer division counts any drawable under 1024 bytes as zero kilobytes.
			return estimateBytes(value) / 1024;
		}
	}


}
