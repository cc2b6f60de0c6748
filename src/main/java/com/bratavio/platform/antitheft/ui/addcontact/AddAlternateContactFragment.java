/*
 * Shows the anti-theft alternate contacts held in a ContactWhitelist, lets the user add more
 * through a contact picker activity, and lets them remove contacts through a confirmation dialog.
 * onCreate builds the whitelist, the adapter and the photo cache, then copies the whitelist into
 * the adapter's list; onCreateView attaches that adapter and sets up the add button. A tap on the
 * add button can first start a READ_CONTACTS permission wizard (request 100), then opens the
 * picker (request 0). Each picked contact is checked number by number and, if accepted, is added
 * to the whitelist and the adapter list in the same order. Rows load contact photos in background
 * tasks into an LRU cache keyed by first phone number, and the avatar's view tag marks which task
 * may still set its image.
 */
package com.bratavio.platform.antitheft.ui.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.UserRegistrationInfo;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.ui.sim.RemoveContactFragment;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.contacts.ContactListFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.holders.ImageHolder;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.utils.CodedException;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The fragment listens for clicks on its add button, and its inner adapter reads and changes the
 * fragment's whitelist, button and photo cache directly.
 */
public class AddAlternateContactFragment extends BaseFragment implements
		View.OnClickListener {

	
	// ////////////////////////////////////////////////////////////////////////////////
	// Views
	// ////////////////////////////////////////////////////////////////////////////////


	private RecyclerView contactList;
	/**
	 * Clicks only reach onClick while setAddButtonEnabled has set a listener; disabling also
	 * removes it.
	 */
	private Button addButton;
	
	// ////////////////////////////////////////////////////////////////////////////////
	// Antitheft Controller
	// ////////////////////////////////////////////////////////////////////////////////

	/* the at contact controller */
	private ContactWhitelist antiTheftController;

	// ////////////////////////////////////////////////////////////////////////////////
	// Adapter
	// ////////////////////////////////////////////////////////////////////////////////
	private ContactAdapter contactAdapter;

	// ////////////////////////////////////////////////////////////////////////////////
	// Photo Cache
	// ////////////////////////////////////////////////////////////////////////////////
	private PhotoCache photoCache;


	// ////////////////////////////////////////////////////////////////////////////////
	// Fragment callbacks
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    	super.onViewCreated(view, savedInstanceState);
	    	// The host must be a BaseActionBarActivity; any other activity makes this cast throw
	    	// ClassCastException.
	    	BaseActionBarActivity activity = ((BaseActionBarActivity) getActivity());
	    	activity.setTitles(getString(AntiTheftStrings.Messages.at_add_alt_contact_title),null,null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whitelist and adapter must exist before loadContacts runs, and they outlive each
		// view the fragment creates, so the list is filled once here rather than in onCreateView.
		antiTheftController = new ContactWhitelist();
		contactAdapter = new ContactAdapter();
		photoCache = new PhotoCache();
		loadContacts();
	}

	@Override
	public String getScreenName() {
		// The analytics screen name is a fixed prefix joined to a localized string resource.
		return "Anti-theft:"+ResourceHelper.getStringResource(AntiTheftStrings.Messages.ga_at_add_alternate_contact);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(AntiTheftStrings.Layouts.frg_add_alternate_contacts, container, false);

		contactList = (RecyclerView)view.findViewById(AntiTheftStrings.Ids.lstAddContact);
		contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
		contactList.setHasFixedSize(true);
		contactList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		contactList.setAdapter(contactAdapter);
		addButton = (Button)view.findViewById(AntiTheftStrings.Ids.btnAddContact);
		// The button starts in the state given by hasSingleContact, the same test used after a
		// removal and after picking once anti-theft is configured.
		setAddButtonEnabled(antiTheftController.hasSingleContact());
		return view;
	}

	private void setAddButtonEnabled(boolean enabled) {
		// The listener is cleared as well as the button disabled, so a disabled button can never
		// reach onClick.
		addButton.setEnabled(enabled);
		if (enabled) {
			addButton.setOnClickListener(this);
		} else {
			addButton.setOnClickListener(null);
		}
	}
	
	private void loadContacts() {
		// addAll appends, so the list holds each whitelist contact once because onCreate calls
		// this right after creating an empty adapter; the cast requires getContacts to return an
		// ArrayList.
		contactAdapter.contacts.addAll((ArrayList<IContact>) antiTheftController.getContacts());
		contactAdapter.notifyDataSetChanged();
	}

	private boolean hasAlternateContacts() {
		// Reads through a new ContactWhitelist rather than the field; onClick and onBackPressed
		// use it to ask whether at least one contact is stored.
		return !(new ContactWhitelist().getContacts().isEmpty());
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached here, so the RecyclerView does not keep it after the view is
		// gone. The fragment keeps it for the next view.
		contactList.setAdapter(null);
		contactList = null;
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == AntiTheftStrings.Ids.btnAddContact) {
			// On Marshmallow and later, if the permission wizard was started this tap ends here;
			// the picker is opened later from the request-100 branch of onActivityResult once the
			// permission is granted.
			if (DeviceInfo.isMarshmallowOrLater()) {
				if(LogHelper.enabled){LogHelper.logMessage("AT", 3,"FrgAtAddContact : onClick : Permission checking");}
				if (requestContactsPermission()) {

					return;
				}
			}
			
			if(LogHelper.enabled){LogHelper.logMessage("AT", 3,"FrgAtAddContact : onClick : AntitheftController.isAntitheftConfigured() "+AntitheftController.isAntitheftConfigured());}
			
			// During setup with a contact already stored, the button acts as the Next or Done
			// label set in onActivityResult and closes the screen with RESULT_OK; otherwise it
			// opens the picker.
			if (AntitheftController.isAntitheftConfigured() || !hasAlternateContacts()) {
				pickContacts();
			} else {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		} 
	}


	/** Show the contact picker activity for picking alternate contacts */
	private void pickContacts() {
		

		AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(AntiTheftStrings.Messages.ga_at_event_add_from_contact), null);

		Intent contactpicker = new Intent(getActivity(),
				BaseActionBarActivity.class);
		contactpicker.putExtra("EXTRA_FRAGMENT_NAME", ContactListFragment.class.getName());
		// The picker may select only as many contacts as fill two rows: with one row listed it
		// allows 1, with two it allows 0.
		contactpicker.putExtra("KEY_MAX_ALLOWED_SELECTION",
				2 - contactAdapter.contacts.size());
		// The names of the contacts already in the whitelist go to the picker under
		// KEY_CONTACT_LIST, the same key that carries the picked contacts back.
		ArrayList<IContact> atContacts = (ArrayList<IContact>) antiTheftController.getContacts();
		String[] contactNames = new String[atContacts.size()];
		int i = 0;
		for (IContact iContact : atContacts) {
			contactNames[i]= iContact.getName();
			i++;
		}
		
		contactpicker.putExtra("KEY_CONTACT_LIST", contactNames);
		// Request code 0 routes the picker's result to the first branch of onActivityResult.
		startActivityForResult(contactpicker, 0);
	}

	private boolean requestContactsPermission() {
		boolean isRequestQueued = false;
		ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(
				getContext(), android.Manifest.permission.READ_CONTACTS);
		// The wizard starts only when the permission list is non-null and not empty; otherwise the
		// method returns false and the caller goes on at once.
		if (deniedPermissions != null && (deniedPermissions == null || !deniedPermissions.isEmpty())) {
			Intent wizardIntent = PermissionUtil.createWizardIntent(getContext());
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
			// The denied permissions travel as fragment arguments inside EXTRA_FRAGMENT_ARGS.
			wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
			// Request code 100 routes the wizard's result to the permission branch of
			// onActivityResult.
			startActivityForResult(wizardIntent, 100);
			isRequestQueued = true;
		}
		return isRequestQueued;
	}
	
	
	// ////////////////////////////////////////////////////////////////////////////////
	// Back Key handler
	// ////////////////////////////////////////////////////////////////////////////////
    /*
     * This method handles back key press.
     */
    @Override
    public boolean onBackPressed() {
    	if(LogHelper.enabled){LogHelper.logMessage("AT", 3,"FrgAtAddContact : onBackPressed "+AntitheftController.isAntitheftConfigured()+":"+hasAlternateContacts());}
    	// Only during setup does the back key set a result: RESULT_OK needs both all required
    	// permissions granted and at least one stored contact, anything else gives
    	// RESULT_CANCELED; once configured the result is left as it was.
    	if (!AntitheftController.isAntitheftConfigured()) {
    		boolean permissionStatus = PermissionUtil.hasPermissions(PermissionNames.getRequiredPermissions());
    		if (LogHelper.enabled) {
    			LogHelper.logMessage("AT", 3, "FrgAtAddContact : onBackPressed :permissionStatus "+permissionStatus);
    		}
    		if (permissionStatus && hasAlternateContacts()) {
    			getActivity().setResult(Activity.RESULT_OK);
    		} else {
    			getActivity().setResult(Activity.RESULT_CANCELED);
    		}
    	}
    	// The value from the base class is returned unchanged, so this method never consumes the
    	// back press itself.
    	return super.onBackPressed();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Activity Result Handler
    // ////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList contactsList = null;
                // The extras are read only after a RESULT_OK answer; the picked contacts come back
                // under KEY_CONTACT_LIST.
                Bundle b = data.getExtras();
                if (b != null) {
                	contactsList = b.getParcelableArrayList("KEY_CONTACT_LIST");
                }
                if (contactsList != null) {
                	boolean alreadyExists;
                	boolean canAdd;
                    // Each picked contact is judged on its own. Its numbers are checked in order,
                    // and the first number that fails a check stops the loop for that contact.
                    for (IContact c : (ArrayList<IContact>) contactsList) {
                    	alreadyExists = false;
                    	canAdd = true;
                    	for (IPhoneNumber phone : c.getPhoneNumbers()) {
                    		//Check whether the number is already in antitheft contact list
                    		if(antiTheftController.containsNumber(phone)){
                    		alreadyExists = true;
                    			break;
                    		}
                    		String number = phone.getNumber();
                    		// The number is normalized before it is validated and compared with
                    		// the user's own number.
                    		number = NumberUtils.normalizeNumber(number);
                    		
                    		try {  
                    			validatePhoneNumber(number);
                    		} catch (CodedException e) {
                    			// One failed validation shows one toast and rejects the contact;
                    			// its remaining numbers are not checked.
                    			ToastUtils.makeToast(ResourceHelper.getStringResource(AntiTheftStrings.Messages.phone_msg_reg_invalid_alternate_no), Toast.LENGTH_SHORT);
                    			canAdd = false;
                    			break;
                    		}
                    		String phoneNumber = UserRegistrationInfo.getInstance().getPhoneNumber();
                    		// With no registered user number the own-number check is skipped for
                    		// this number, so it can still be accepted.
                    		if (StringUtils.isBlank(phoneNumber)){
                    			continue;
                    		}
                    		// Only the last ten characters of the user's number are compared; for
                    		// example "+441234567890" (13 characters) becomes "1234567890".
                    		if (phoneNumber.length() > 10) {
                    			phoneNumber = phoneNumber
                    					.substring(phoneNumber.length() - 10);
                    		}
                    		// The suffix test runs both ways: with a user number of "1234567890",
                    		// a picked number "4567890" is rejected because the user number ends
                    		// with it, and so is "001234567890".
                    		if (number != null && (number.endsWith(phoneNumber) || phoneNumber.endsWith(number))) {
                            	ToastUtils.makeToast(ResourceHelper.getStringResource(AntiTheftStrings.Messages.at_msg_add_user_no_as_alternate_no), Toast.LENGTH_SHORT);
                            	canAdd = false;
                                break;
                            }
                    	}
                    	// An existing number wins over the other checks: a contact that has one is
                    	// skipped with its own toast, even though canAdd is still true.
                    	if(alreadyExists){
                    		//a number of this contact is already in the list so show error message
                    		ToastUtils.makeToast(ResourceHelper.getStringResource(AntiTheftStrings.Messages.phone_msg_invalid_alternate_no_already_exist), Toast.LENGTH_SHORT);
                    		continue;
                    		
                    	}
                    	if (canAdd) {
                        	// addContact takes a QhContact, so every picked contact must be of
                        	// that class or this cast throws.
                        	QhContact listItem = (QhContact) c;
                        	// The whitelist and the adapter list are appended in the same order,
                        	// so positions stay aligned; removeContact depends on this when it
                        	// removes by index from both.
                        	antiTheftController.addContact(listItem);
                       		contactAdapter.contacts.add(listItem);
                       		contactAdapter.notifyItemInserted(contactAdapter.contacts.size() - 1);
                       		// Row 0 is rebound as well, because its close icon depends on
                       		// hasMultipleContacts, which can change once a second contact is
                       		// added.
                       		contactAdapter.notifyItemChanged(0);
                        	AnalyticsTracker.getInstance().sendEvent("Anti-theft", "Setting Changed", getString(AntiTheftStrings.Messages.ga_at_event_alternate_contact_added), null);
							// During setup the button becomes Next when the device runs Lollipop
							// or later and required permissions are missing, and Done otherwise; a
							// click then goes to the finish branch of onClick.
							if (!AntitheftController.isAntitheftConfigured()) {
								boolean permissionStatus = PermissionUtil.hasPermissions(PermissionNames
										.getRequiredPermissions());
								if (DeviceInfo.isLollipopOrLater() && !permissionStatus) {
									addButton.setText(getString(AntiTheftStrings.Messages.btn_next));
									continue;
								}
								addButton.setText(getString(AntiTheftStrings.Messages.btn_done));
							}
                    	}
                    }
                    // During setup the button stays enabled so the user can go on; once configured
                    // it follows hasSingleContact, as it does after a removal.
                    if (!AntitheftController.isAntitheftConfigured()) {
                    	setAddButtonEnabled(true);
                    } else {
                        setAddButtonEnabled(antiTheftController.hasSingleContact());
                    }
                }
            }
        } else if (100 == requestCode && data != null) {
			// The wizard was asked only for READ_CONTACTS; each true entry in the returned status
			// array opens the picker, and each false entry calls clearState.
			boolean[] permissionState = data
					.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
			if (null != permissionState) {
				int length = permissionState.length;
				for (int permissionIndex = 0; permissionIndex < length; permissionIndex++) {
					if (permissionState[permissionIndex]) {
						pickContacts();
					} else {
						PermissionUtil.clearState();
					}

				}
			}
		}      		
    }

	/**
	 * Called from ContactPhotoLoader.setPhoto on the main thread; the key is the row's first phone
	 * number, the same key bindHolder looks up.
	 */
	private void cachePhoto(String phoneNumber, Drawable photo, ImageView view) {
		photoCache.put(phoneNumber, photo);
	}

	private Drawable getCachedPhoto(String phoneNumber) {
		// Returns null when the number has no cached photo, and bindHolder then starts a loader.
		return photoCache.get(phoneNumber);
	}
	// ////////////////////////////////////////////////////////////////////////////////
	// Photo Loader
	// ////////////////////////////////////////////////////////////////////////////////

	private static class ContactPhotoLoader extends
			AsyncTask<String, Void, Drawable> {

		/**
		 * Set in loadPhoto on the background thread and read later in setPhoto, so the result is
		 * cached under the number that was loaded.
		 */
		String contactNumber;
		/**
		 * Weak references keep a pending task from holding the fragment or a recycled row view in
		 * memory.
		 */
		WeakReference<AddAlternateContactFragment> fragmentRef;
		WeakReference<ImageView> imageViewRef;

		@Override
		protected Drawable doInBackground(String... params) {
			return loadPhoto(params);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			setPhoto(result);
		}

		public ContactPhotoLoader(AddAlternateContactFragment fragmentRef,
				ImageView imageViewRef) {
			super();
			this.fragmentRef = new WeakReference<>(fragmentRef);
			this.imageViewRef = new WeakReference<>(imageViewRef);
		}

		protected Drawable loadPhoto(String... params) {
			Drawable drawable = null;
			contactNumber = params[0];
			// If the fragment or the image view has already been collected, no lookup runs and
			// null is returned.
			if (fragmentRef.get() != null && imageViewRef.get() != null) {
				Bitmap contactPhoto = null;
				try {
					// A SecurityException, such as one thrown without contacts permission, is
					// caught and leaves the photo null, so the row keeps its default icon.
					contactPhoto = ContactLookup.getContactPhoto(
							ApplicationManager.getAppContext(), contactNumber);
				} catch (SecurityException e) {

				}
				if (contactPhoto != null) {
					// A cancelled task returns null after the lookup and builds no drawable, so
					// setPhoto does nothing.
					if (isCancelled()) {
						if (LogHelper.enabled) {
							LogHelper.logMessage(
									"AT",
									3,
									"Loading photo failed : task cancelled");
						}
						return null;
					}
					// Wrapping the bitmap with the app's resources gives the drawable the display
					// density.
					drawable = new BitmapDrawable(ApplicationManager.getAppContext()
							.getResources(), contactPhoto);
				} else {
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT", 3,
								"Loading photo failed : no photo found");
					}
				}
			}
			return drawable;
		}

		protected void setPhoto(Drawable result) {
			if (fragmentRef.get() != null && imageViewRef.get() != null
					&& result != null) {
				// The photo is cached even if the row has since been rebound, so a later bind of
				// the same number finds it.
				fragmentRef.get().cachePhoto(contactNumber, result,
						imageViewRef.get());
				// bindHolder replaces the avatar's tag with null or a newer loader when the row is
				// rebound, so only the loader bound last may set the image.
				if (this == imageViewRef.get().getTag()) {
					imageViewRef.get().setImageDrawable(result);
				}
			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Photo Cache
	// ////////////////////////////////////////////////////////////////////////////////
	private static class PhotoCache extends
			LruCache<String, Drawable> {

		@Override
		protected int sizeOf(String key, Drawable value) {
			// Sizes are counted in kilobytes to match the kilobyte capacity set in the
			// constructor.
			return sizeOfDrawableKb(key, value);
		}

		public PhotoCache() {
			// The capacity is one eighth of the maximum heap in kilobytes; for example a 256 MB
			// heap gives 268435456 / 8 / 1024 = 32768 KB.
			super(((int) (Runtime.getRuntime().maxMemory() / 8 / 1024)));
		}

		protected int sizeOfDrawableKb(String key, Drawable drawable) {
			// Integer division rounds down, so a drawable under 1024 bytes counts as 0 KB.
			return getDrawableByteSize(drawable) / 1024;
		}

		public static int getDrawableByteSize(Drawable drawable) {

			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// From API 19 the bitmap's allocation size is used, which can exceed getByteCount
				// when a bitmap reuses a larger buffer.
				return Build.VERSION.SDK_INT >= 19 ? bitmap
						.getAllocationByteCount() : bitmap.getByteCount();
			}
			// Other drawables are estimated from their intrinsic size times 8; for example 48 × 48
			// gives 18432 bytes, which is 18 KB.
			return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()
					* 8;
		}
	}
	
    /**
     * Validates given input number by the user. Throws a CodedException
     * with the failure reason if the number is not valid.
     * 
     * @param number number to be validated
     */
	public static void validatePhoneNumber(String number) {
		// The maximum length comes from an integer resource, so it can differ by build or
		// configuration.
		int LEN_MOBILE_NUMBER = ApplicationManager.getAppContext().getResources().getInteger(
				AppResources.DimenRes.length_mobile_number);

		// The checks run in order and the first failing one sets the message; CodedException must
		// be unchecked, since this method declares no throws.
		if (number == null || number.trim().length() == 0) {
			throw new CodedException(ApplicationManager.getAppContext().getString(
					AppResources.StringRes.phone_msg_lic_registration_number_empty), 0);
		}

		// The trimmed length must lie between 7 and the resource maximum, inclusive; for example a
		// 6-character number fails here.
		if (number.trim().length() < 7
				|| number.trim().length() > LEN_MOBILE_NUMBER) {
			throw new CodedException(
					ApplicationManager
							.getAppContext()
							.getString(
									AppResources.StringRes.phone_msg_lic_registration_number_max_length), 0);
		}

		// The format check runs on the untrimmed number, so surrounding spaces can fail here after
		// passing the length check.
		if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
			throw new CodedException(ApplicationManager.getAppContext().getString(
					AppResources.StringRes.phone_msg_lic_registration_number_invalid), 0);
		}

		// A final length check by NumberUtils reuses the same max-length message as the check
		// above.
		if (!NumberUtils.isValidLength(number)) {
			throw new CodedException(
					ApplicationManager
							.getAppContext()
							.getString(
									AppResources.StringRes.phone_msg_lic_registration_number_max_length), 0);
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////
	// Adapter
	// ////////////////////////////////////////////////////////////////////////////////
	class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		/**
		 * Holds the rows in the same order as the whitelist, so one index identifies a contact in
		 * both.
		 */
		ArrayList<IContact> contacts;
		/**
		 * Set when a close icon is tapped and read when the dialog's positive button fires.
		 */
		int pendingRemovePosition;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateViewHolder(parent, viewType); }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { bindHolder((ImageHolder) holder, position); }

        public ContactAdapter() {
			contacts = new ArrayList<>();
		}
		
		@Override
		public int getItemCount() {
			return contacts.size();
		}

        public ImageHolder inflateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(
                    AntiTheftStrings.Layouts.list_item_icon_double_text_close_btn,
                    parent, false);

            ImageHolder holder = new ImageHolder(view);
            holder.caption = (TextView) view.findViewById(AntiTheftStrings.Ids.tvTitle);
            holder.label = (TextView) view.findViewById(AntiTheftStrings.Ids.tvDescription);
            // icon is the row's close button, which onClick matches by its id; avatar shows the
            // contact photo.
            holder.icon = (ImageView) view.findViewById(AntiTheftStrings.Ids.btnClose);
            holder.avatar = (ImageView) view.findViewById(AntiTheftStrings.Ids.ivIcon);

			return holder;
		}

        public void bindHolder(ImageHolder viewHolder, int position) {
			IContact contactItem = contacts.get(position);
			String contactName = contactItem.getName();
			String contactLabel = contactItem.getLookupKey();
			IPhoneNumber phnNumbers[] = contactItem.getPhoneNumbers();
			// The caption comes from getLookupKey, not the name; the name only decides whether a
			// caption exists.
			boolean isValidCaption = !TextUtils.isEmpty(contactName) || !TextUtils.isEmpty(contactLabel);
			String phoneNo = null;
			// With both name and lookup key empty, the caption shows the first number (or the
			// empty lookup key when there are no numbers) and the description line is hidden.
			if (!isValidCaption) {
				phoneNo = contactLabel;
				int count = phnNumbers.length;
				if (count > 0) {
					phoneNo = phnNumbers[0].getNumber();
				}
				viewHolder.caption.setText(phoneNo);
				viewHolder.label.setVisibility(View.GONE);
			} else {
				phoneNo = contactLabel;
				// A contact with a name but no lookup key shows the localized no-name string as
				// its caption.
				if (TextUtils.isEmpty(contactLabel)) {
					phoneNo = ResourceHelper
							.getStringResource(AntiTheftStrings.Messages.phone_msg_at_alternate_contacts_no_name);
					viewHolder.caption.setText(phoneNo);
				} else {
					viewHolder.caption.setText(phoneNo);
					
				}
				viewHolder.label.setVisibility(View.VISIBLE);
				// The description lists every number, one per line: numbers A and B show as
				// "A\nB", and a contact with no numbers shows an empty line.
				phoneNo = phnNumbers.length <= 0 ? "" : phnNumbers[0].getNumber();
				viewHolder.label.setText(phoneNo);
				for (int iCnt = 1; iCnt < phnNumbers.length; iCnt++) {
					viewHolder.label.append("\n");
					viewHolder.label.append(phnNumbers[iCnt].getNumber());
				}
			} 
			// Photos are cached under the first phone number, the same key passed to the loader,
			// so its result lands under the key checked here.
			String photoNumber = phnNumbers.length > 0 ? phnNumbers[0].getNumber() : null;
			// There are three cases: a cached photo is shown at once, a contact without numbers
			// keeps the default icon, and any other contact shows the default icon while a loader
			// runs.
			Drawable cachedPhoto = photoNumber == null ? null : getCachedPhoto(photoNumber);
			if (cachedPhoto != null) {
				viewHolder.avatar.setImageDrawable(cachedPhoto);
				// Clearing the tag stops any loader from an earlier bind of this recycled row from
				// replacing the image.
				viewHolder.avatar.setTag(null);
			} else if (photoNumber == null) {
				viewHolder.avatar.setImageResource(AntiTheftStrings.Drawables.ic_contact_black);
				viewHolder.avatar.setTag(null);
			} else {
				viewHolder.avatar.setImageResource(AntiTheftStrings.Drawables.ic_contact_black);
				ContactPhotoLoader photoLoader = new ContactPhotoLoader(AddAlternateContactFragment.this,
						viewHolder.avatar);
				photoLoader.execute(photoNumber);
				// The tag is set after execute, but onPostExecute runs later on this same main
				// thread, so the tag is in place before setPhoto compares it.
				viewHolder.avatar.setTag(photoLoader);
			}
			// The close icon shows only while the whitelist holds several contacts, so the last
			// contact cannot be removed; that is why row 0 is rebound after adds and removals.
			viewHolder.icon.setVisibility(antiTheftController.hasMultipleContacts() ?
					View.VISIBLE :View.GONE);
			// The holder is stored on the icon so onClick can find the row's current adapter
			// position.
			viewHolder.icon.setTag(viewHolder);
			viewHolder.icon.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == AntiTheftStrings.Ids.btnClose) {
				ImageHolder holder = (ImageHolder) v
						.getTag();
                // The position is taken at the time of the tap and kept until the dialog is
                // confirmed.
                pendingRemovePosition = holder.getAdapterPosition();
				RemoveContactFragment fragment = new RemoveContactFragment();
				fragment
						.setPositiveButton(
								AntiTheftStrings.Messages.phone_btn_ok,
								new BaseDialogFragment.ButtonCallback() {
									@Override
									public boolean onPositive(
											DialogFragment dialog) {
										// Only the OK button removes the contact, at the position
										// saved when the close icon was tapped.
										removeContact(pendingRemovePosition);
										return true;
									}

									@Override
									public boolean onNegative(
											DialogFragment dialog) {
										return false;
									}
								});
				fragment
						.setNegativeButton(
								ResourceHelper
										.getStringResource(AntiTheftStrings.Messages.btn_cancel),
								new BaseDialogFragment.ButtonCallback() {

									@Override
									public boolean onPositive(
											DialogFragment dialog) {
										return false;
									}

									@Override
									public boolean onNegative(
											DialogFragment dialog) {
										return true;
									}
								});

				// The confirmation dialog is shown by replacing the current fragment.
				replaceFragment(fragment, null);
			}
		}

		private void removeContact(int position) {
			// The multiple-contact test is repeated here, so confirming never empties the
			// whitelist.
			if (antiTheftController.hasMultipleContacts() ) {
                    antiTheftController.removeContact(position);
                    // The same index is removed from the whitelist and from the adapter list,
                    // which relies on both keeping the same order.
                    contacts.remove(position);
                contactAdapter.notifyItemRemoved(position);
                if (contacts.size() == 1) {
                    // With one row left, row 0 is rebound so its close icon hides.
                    contactAdapter.notifyItemChanged(0);
                }
                AnalyticsTracker.getInstance().sendEvent("Anti-theft",
                        "Setting Changed",
                        getString(AntiTheftStrings.Messages.ga_at_event_alternate_contact_removed), null);
                // After a removal the add button again follows hasSingleContact.
                AddAlternateContactFragment.this.setAddButtonEnabled(antiTheftController
                        .hasSingleContact());
			}
		}
	}
}
