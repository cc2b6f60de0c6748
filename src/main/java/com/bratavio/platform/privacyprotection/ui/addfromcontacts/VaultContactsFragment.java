/*
 * Lists the contacts held in the contacts vault SDK with their vault call and SMS counts and
 * photos, and lets the user restore or delete one contact's vault data. ContactsLoaderTask reads
 * the vault off the UI thread, publishes rows one at a time into the adapter's list, then sorts
 * them by newest activity with dateComparator. onEvent refreshes the counts of one row when a
 * vault event names its uid, and PhotoLoaderTask fills ThumbnailCache, keyed by each row's file
 * name. A long press selects a single row and swaps the action bar to restore and delete items,
 * which confirm in a dialog and run ContactActionTask, and that task reloads the list when it
 * finishes. The adapter and cache are created in onCreate before the first load, and the event
 * listener lives from onCreateView to onDestroyView.
 */
package com.bratavio.platform.privacyprotection.ui.addfromcontacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.NumberUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.NotificationHelper;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.antitheft.util.VaultUtil;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.privacyprotection.PrivacyPermissions;
import com.bratavio.platform.privacyprotection.R;
import com.bratavio.platform.privacyprotection.helper.PrivacyProtectionHelper;
import com.bratavio.platform.privacyprotection.ui.ContactViewHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.VaultEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to display contacts stored in vault
 */
public class VaultContactsFragment extends BaseFragment implements EventListener
{
	/**
	 * Created by showProgressDialog and set back to null by dismissProgressDialog;
	 * ContactActionTask.onProgressUpdate sets its title, so showProgressDialog has to run first.
	 */
	private WaitDialog progressDialog;
	
	/**
	 * Holds the row list that the loader task, onEvent and the confirm dialog all read and write;
	 * it is created in onCreate, so it exists before the first load starts.
	 */
	private ContactsAdapter adapter;
	/**
	 * Photo cache keyed by a row's file name, filled by applyPhoto and read in bindViewHolder.
	 */
	private ThumbnailCache thumbnailCache;
	private boolean resumed=true;
	/**
	 * True while a row is selected and the restore and delete action items are shown; set in
	 * enterSelectionMode and cleared in exitSelectionMode.
	 */
	private boolean selectionMode;
	/**
	 * Orders rows newest first by the later of a contact's latest SMS time and last call time.
	 * Both times are fetched from the SDK on every comparison, so each comparison makes four SDK
	 * calls.
	 */
	static Comparator dateComparator = new Comparator()
	{
		@Override
		public int compare(Object contact1, Object contact2)
		{
			return compareItems((ContactsListItem) contact1, (ContactsListItem) contact2);
		}
		
		// Example: contact A with SMS time 500 and call time 800 scores 800, and contact B with
		// 900 and 100 scores 900; 800 < 900 gives 1, so B sorts before A. Equal scores give 0, and
		// Collections.sort then keeps their arrival order.
		public int compareItems(ContactsListItem contact1, ContactsListItem contact2)
		{
			/*Sorting in descending order of lastModified time*/
			long lastModified1 = ContactsVaultSdk.getLatestSmsTime(contact1.getUid());
			long callMilli1= ContactsVaultSdk.getLastCallTime(contact1.getUid());
			lastModified1= lastModified1 > callMilli1 ? lastModified1 : callMilli1;
			long lastModified2 = ContactsVaultSdk.getLatestSmsTime(contact2.getUid());
			long callMilli2= ContactsVaultSdk.getLastCallTime(contact2.getUid());
			lastModified2=lastModified2>callMilli2 ? lastModified2 : callMilli2;
			return lastModified1 == lastModified2 ? 0 : (lastModified1 > lastModified2 ? -1 : (lastModified1 < lastModified2 ? 1 : 0));
		}
	};
	
	/**
	 * The running list load, if any; startLoader cancels it before replacing it, and onStop
	 * cancels and clears it.
	 */
	private ContactsLoaderTask loaderTask;
	/**
	 * Set by onStop when a load was cut short, and consumed once by onStart.
	 */
	private boolean reloadOnStart;
	/**
	 * Placeholder shown when the list is empty; it is nulled in onDestroyView, so updateEmptyView
	 * skips it until a new view exists.
	 */
	private View emptyView;
	
	@Override
	public String getScreenName()
	{
		return "Vault"+getString(R.string.private_contact_list);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adapter = new ContactsAdapter();
		thumbnailCache = new ThumbnailCache();
		// The load begins before any view exists; rows go into the adapter and show once
		// onCreateView attaches it to the RecyclerView.
		startLoader();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_contact_vault_title));
		// Adds the add action item each time the view is created; exitSelectionMode adds it back
		// after removing the selection items.
		insertAddMenuItem();
		View view = inflater.inflate(R.layout.frg_pp_private_contact_list, container, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvPrivateContactList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		recyclerView.setAdapter(adapter);
		emptyView = view.findViewById(R.id.viewBlank);
		// The list may already hold rows from the load started in onCreate, so the empty view is
		// set right away instead of waiting for the loader.
		updateEmptyView();
		// Paired with removeListener in onDestroyView, so events reach onEvent only while the view
		// exists.
		ApplicationManager.getInstance().addListener(10, this, 999);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Starts as true, so the notification is also cleared for events that arrive before the
		// first onResume.
		resumed=true;
		removeNotification();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		resumed=false;
	}
	
	@Override
	public int onEvent(int eventType, Object param)
	{
		if (LogHelper.enabled)
			LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPVaultContacts : eventNotify()");
		// Only events 62 and 63 are handled, and they return 2 even when param is null; a blank
		// uid or any other event returns 3.
		switch (eventType)
		{
			case 62:
			case 63:
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY PROTECTION", 3, "Received event to update Vault Contact list");
				if (param != null)
				{
					// uid stays empty for a param of any other type, so such an event ends at the
					// blank check below.
					String uid = "";
					if (param instanceof VaultEntry.CallLogEntry)
						uid = ((VaultEntry.CallLogEntry) param).getUid();
					else if (param instanceof VaultEntry.SmsEntry)
						uid = ((VaultEntry.SmsEntry) param).getUid();
					else if (param instanceof String)
					{
						uid = (String) param;
					}
					if (StringUtils.isBlank(uid))
						return 3;
					// Counts are re-read from the SDK on the calling thread. The list lookup, the
					// list write and the change notification are posted to the UI thread.
					final int callCount = ContactsVaultSdk.countCallLogsByNumber(uid);
					final int smsCount = ContactsVaultSdk.countSmsFrom(uid);
					final String contactUid = uid;
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The index is looked up when the posted runnable runs, so it matches
							// the list at that moment; an event for a uid with no row changes
							// nothing, and new contacts appear only after startLoader runs.
							int index = findContactIndex(contactUid);
							if (-1 != index && adapter.items != null && index < adapter.items.size())
							{
								ContactsListItem item = adapter.items.get(index);
								item.setCallCount(callCount);
								item.setSmsCount(smsCount);
								adapter.items.set(index, item);
								adapter.notifyItemChanged(index);//if SMS/call registered and uid already present hence update the number of SMS/Calls
							}
						}
					});
					
					// The vault notification is cleared only while the screen is between onResume
					// and onPause.
					if(resumed)
						removeNotification();
				}
				return 2;
		}
		return 3;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent skips the permission check and goes straight to the request-code switch.
		if(intent!=null) {
			boolean[] permissionStatus = intent.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
			// Any false entry in the returned status array clears the permission state and drops
			// the pending action, so neither the add screen nor the restore dialog opens.
			if (permissionStatus!=null && permissionStatus.length>0) {
				for (boolean status : permissionStatus) {
					if (!status) {
						PermissionUtil.clearState();
						return;
					}
				}
			}
		}
		// Codes 102 and 101 are the ones the add and restore action items pass to
		// startActivityForResult when permissions are missing; the deferred action runs here once
		// every permission came back granted. Other codes, such as 1, do nothing here.
		switch (requestCode)
		{
			case 102:
				openAddContact();
				break;
			case 101:
                showConfirmDialog(true);
                AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",ResourceHelper.getStringResource(R.string.analytics_vault_contact_restored), null);
				break;
		}
	}
	
	private int findContactIndex(String uid)
	{
		int i;
		// Example: with rows for uids a, b and c, looking up b returns 1 and looking up d returns
		// 3.
		if (StringUtils.isBlank(uid) || adapter.items == null || adapter.items.size() <= 0)
			return -1;
		for (i= 0; i < adapter.items.size(); i++)
		{
			if (uid.equals(adapter.items.get(i).getUid()))
				break;
		}
		// When nothing matches, i ends equal to items.size() rather than -1, so callers must also
		// check index < size, as onEvent does.
		return i;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ApplicationManager.getInstance().removeListener(10, this, 999);
		
		emptyView = null;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (reloadOnStart)
		{
			reloadOnStart = false;
			startLoader();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (loaderTask != null)
		{
			// A load that had not finished is started again when the screen comes back.
			reloadOnStart = loaderTask.getStatus() != AsyncTask.Status.FINISHED;
			// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so rows
			// published so far stay in the list unsorted until the next load.
			loaderTask.cancel(true);
			loaderTask = null;
		}
	}
	
	private void startLoader()
	{
		// The previous task is cancelled before a new one replaces it, and the new task's
		// onPreExecute then clears the rows already added.
		if (loaderTask != null) loaderTask.cancel(true);
		loaderTask = new ContactsLoaderTask(this);
		// Runs on the shared thread pool, so it does not queue behind photo tasks started with
		// execute, which use the serial executor.
		loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	void updateEmptyView()
	{
		// Does nothing before the view exists or after onDestroyView, when emptyView is null.
		if (adapter.items != null && emptyView != null)
		{
			if (adapter.items.size() > 0)
				emptyView.setVisibility(View.GONE);
			else
				emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**Removes the vault notification and resets its counter*/
	private void removeNotification(){
		if(LogHelper.enabled)
			LogHelper.logMessage("PRIVACY PROTECTION", 3, "VaultContacts : removeNotification");
		// Called from onResume and from onEvent while resumed; cancels notification id 4000, then
		// zeroes and clears the private SMS state.
		NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 4000);
		PrivacyProtectionHelper.setPrivateSmsCount(0);
		PrivacyProtectionHelper.clearPrivateSmsState();
	}
	
	/**
	 * restore picks the restore or delete wording and is passed on to ContactActionTask.
	 */
	private void showConfirmDialog(final boolean restore)
	{
		BaseDialogFragment dialog = new BaseDialogFragment();
		if (restore)
		{
			dialog.setTitle(R.string.lbl_pp_restore_dialog_title);
			dialog.setDescription(R.string.lbl_pp_restore_vault_contact_warning);
		}
		else
		{
			dialog.setTitle(R.string.lbl_pp_delete_dialog_title);
			dialog.setDescription(R.string.lbl_pp_delete_vault_contact_warning);
		}
		dialog.setNegativeButton(R.string.btn_cancel, null);
		dialog.setPositiveButton(R.string.btn_ok, new BaseDialogFragment.ButtonCallback()
		{
			@Override
			public boolean onPositive(DialogFragment fragment)
			{
				// Only the first selected position is used, and toggleSelection keeps at most one
				// position selected.
				List<Integer> positions = adapter.getSelectedPositions();
				if ((positions != null) && (positions.size() > 0))
				{
					int position = positions.get(0);
					ContactsListItem item = adapter.items.get(position);
					if (item != null)
					{
						// The dialog only starts the task; the list is reloaded once the task
						// finishes.
						new ContactActionTask(VaultContactsFragment.this, item, restore).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				return true;
			}
			
			@Override
			public boolean onNegative(DialogFragment fragment)
			{
				return false;
			}
		});
		replaceFragment(dialog, null);
	}
	
	void showProgressDialog()
	{
		// Any exception is logged and swallowed. If show fails, progressDialog still refers to the
		// new dialog, and dismissProgressDialog later tries to dismiss it.
		try
		{
			progressDialog = new WaitDialog(getActivity());
			progressDialog.setTitle(getString(R.string.lbl_pp_please_wait));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : showProgressDialog(): ",
						exception);
		}
	}
	
	void dismissProgressDialog()
	{
		try
		{
			if (progressDialog != null)
			{
				// progressDialog is cleared only after dismiss returns, so a throwing dismiss
				// leaves it set.
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception exception)
		{
			if (LogHelper.enabled)
				LogHelper.logWithThrowable("PRIVACY PROTECTION", 5,
						"FrgPPVaultContacts : removeProgressDialog() :", exception);
		}
	}
	
	/**
	 * Vault contact row. Only the SMS and call counts change after creation, when onEvent
	 * receives an update.
	 */
	private static class ContactsListItem extends SelectionState
	{
		/**
		 * findContactIndex matches rows on uid, and fileName is both the photo lookup key and the
		 * thumbnail cache key.
		 */
		private String uid;
		private String phone;
		private String displayName;
		private String fileName;
		private boolean isContact;
		private int smsCount;
		private int callCount;
		
		public void setSmsCount(int smsCount){
			this.smsCount = smsCount;
		}
		
		public void setCallCount(int callCount){
			this.callCount = callCount;
		}
		
		private ContactsListItem(String uid, String phone, String displayName, String fileName, boolean isContact, int smsCount, int callCount)
		{
			super();
			this.uid = uid;
			this.phone = phone;
			this.displayName = displayName;
			this.fileName = fileName;
			this.isContact = isContact;
			this.smsCount= smsCount;
			this.callCount = callCount;
		}
		
		public String getUid()
		{
			return uid;
		}
		
		public String getPhone()
		{
			return phone;
		}
		
		public String getDisplayName()
		{
			return displayName;
		}
		
		public String getFileName()
		{
			return fileName;
		}
		
		public int getSmsCount(){
			return smsCount;
		}
		
		public int getCallCount(){
			return callCount;
		}
	}
	
	private static class ContactsLoaderTask extends AsyncTask<Void, ContactsListItem, Void>
	{
		/**
		 * Held weakly so a load that outlives the fragment does not keep it in memory; every
		 * callback checks it for null first.
		 */
		WeakReference<VaultContactsFragment> fragmentRef;
		
		public ContactsLoaderTask(VaultContactsFragment fragment)
		{
			super();
			fragmentRef = new WeakReference<VaultContactsFragment>(fragment);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (fragmentRef.get() != null)
			{
				// Runs on the UI thread before the background load, so the list is emptied before
				// any new row is published.
				fragmentRef.get().adapter.items.clear();
				fragmentRef.get().adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected Void doInBackground(Void... voids)
		{
			try{
				// Counts for each contact are read here, off the UI thread, so each row arrives
				// with its counts already set.
				ArrayList<VaultEntry.ContactEntry> contacts = ContactsVaultSdk.getContacts();
				if (contacts != null)
				{
					for (VaultEntry.ContactEntry c : contacts)
					{
						String uid = c.getUid();
						String name = c.getDisplayName();
						String phoneNumber = c.getPhoneNumber();
						boolean isContact = c.isContact();
						String file = c.getFileName();
						int smsCount = ContactsVaultSdk.countSmsFrom(uid);
						int callCount = ContactsVaultSdk.countCallLogsByNumber(uid);
						// Rows are published one at a time and appear in vault order until
						// onPostExecute sorts them.
						publishProgress(new ContactsListItem(uid, phoneNumber, name, file, isContact, smsCount, callCount));
					}
				}
			} catch (Exception ex)
			{
				// Any failure stops the loop, but rows already published stay in the list and are
				// still sorted in onPostExecute, because doInBackground returns normally.
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : PrivateContactsLoaderTask : doInBackground()", ex);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(ContactsListItem... value)
		{
			if (fragmentRef.get() != null)
			{
				// Only value[0] is read because doInBackground publishes one row per call.
				fragmentRef.get().adapter.items.add(value[0]);
				fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
				fragmentRef.get().updateEmptyView();
			}
		}
		
		@Override
		protected void onPostExecute(Void voids)
		{
			if (fragmentRef.get() != null)
			{
				if (fragmentRef.get().adapter.items != null && fragmentRef.get().adapter.items.size() > 0)
				{
					// Sorting replaces arrival order with the newest-activity order, and
					// notifyDataSetChanged redraws every row because positions moved.
					Collections.sort(fragmentRef.get().adapter.items, dateComparator);
					fragmentRef.get().adapter.notifyDataSetChanged();
				}
				fragmentRef.get().updateEmptyView();
			}
		}
	}
	
	static class ContactActionTask extends AsyncTask<Void, String, Void>
	{
		private WeakReference<VaultContactsFragment> fragmentRef;
		/**
		 * The row acted on: its uid selects the vault data, its name or phone fills the progress
		 * text, and its file name and phone decide the follow-up contact insert.
		 */
		private ContactsListItem item;
		private boolean restore;
		
		public ContactActionTask(VaultContactsFragment fragment, ContactsListItem item, boolean restore)
		{
			super();
			fragmentRef = new WeakReference<VaultContactsFragment>(fragment);
			this.item= item;
			this.restore = restore;
		}
		
		@Override
		protected void onPreExecute()
		{
			if (fragmentRef.get() != null)
			{
				// The dialog is shown before publishProgress, so progressDialog exists when
				// onProgressUpdate sets its title.
				fragmentRef.get().showProgressDialog();
				// The display name goes into the text when present, otherwise the phone number.
				String value = item.getDisplayName();
				if (StringUtils.isBlank(value)) {
					value = item.getPhone();
				}
				publishProgress(restore
						? String.format(ResourceHelper.getStringResource(R.string.lbl_restoring_data_of), value)
						: String.format(ResourceHelper.getStringResource(R.string.lbl_deleting_data_of), value));
			}
		}
		
		@Override
		protected Void doInBackground(Void... voids)
		{
			try
			{
				// Restore and delete call different SDK methods on the same uid; only a
				// SecurityException is caught and logged here.
				if (restore)
				{
					ContactsVaultSdk.deleteMatchingSmsTargeted(item.getUid(), true, true, true);
				} else
				{
					ContactsVaultSdk.purgeSmsByUid(item.getUid());
				}
			} catch (SecurityException se)
			{
				if (LogHelper.enabled)
					LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPVaultContacts RestoreVaultContactTask", se);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values)
		{
			if (fragmentRef.get() != null)
			{
				fragmentRef.get().progressDialog.setTitle(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (fragmentRef.get() != null)
			{
				// startLoader clears and refills the list, then the dialog closes and selection
				// mode ends, which brings the add action item back.
				fragmentRef.get().reloadAfterRestore(item);
				fragmentRef.get().dismissProgressDialog();
				fragmentRef.get().exitSelectionMode();
				fragmentRef.get().updateEmptyView();
				ApplicationManager.getInstance().postEvent(39, VaultUtil.getVaultMenuItem(), 98);
				// A restored row with no file name and a valid number opens the system
				// insert-contact screen prefilled with that number; a failure to start it is
				// logged.
				if (restore && StringUtils.isBlank(item.getFileName()) && NumberUtils
						.isValidNumber(item.getPhone()))
				{
					if (LogHelper.enabled)
						LogHelper.logMessage("PRIVACY PROTECTION", 3,
								"FrgPPVaultContacts : RestoreVaultContactTask: unknown number restored so start add intent");
					try
					{
						Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getPhone());
						fragmentRef.get().startActivity(intent);
					} catch (Exception e)
					{
						if (LogHelper.enabled)
							LogHelper.logWithThrowable("PRIVACY PROTECTION", 5,
									"FrgPPVaultContacts : RestoreVaultContactTask", e);
					}
				}
			}
		}
	}
	
	/**
	 * LRU cache of contact photos, with its budget and entry sizes both in kilobytes.
	 */
	private static class ThumbnailCache extends LruCache<String, Drawable>
	{
		public ThumbnailCache()
		{
			// The budget is one eighth of the maximum heap in KB: a 64 MiB heap gives 67108864 / 8
			// / 1024 = 8192 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
		}
		
		@Override
		protected int sizeOf(String key, Drawable value)
		{
			// Entries are weighed in KB to match the KB budget, and anything under 1 KB weighs 0
			// after integer division.
			return sizeInKb(key, value);
		}
		
		protected int sizeInKb(String key, Drawable value)
		{
			return sizeInBytes(value) / 1024;
		}
		
		public static int sizeInBytes(Drawable value)
		{
			int bytes;
			// Bitmaps use the most precise size the running API level offers: the allocation size
			// from KitKat, the byte count from Honeycomb MR1, otherwise row bytes times height.
			if (value instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable) value).getBitmap();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					bytes = bitmap.getAllocationByteCount();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					bytes = bitmap.getByteCount();
				} else
				{
					bytes = bitmap.getRowBytes() * bitmap.getHeight();
				}
			} else
			{
				// Other drawables are estimated from their intrinsic size at 8 bytes per pixel:
				// 100 x 100 gives 80000 bytes, which sizeInKb turns into 78 KB.
				bytes = value.getIntrinsicHeight() * value.getIntrinsicWidth() * 8;
			}
			return bytes;
		}
	}
	
	private static class PhotoLoaderTask extends AsyncTask<String, Void, Drawable>
	{
		WeakReference<VaultContactsFragment> fragmentRef;
		WeakReference<ImageView> imageRef;
		/**
		 * The key the photo was requested for; loadPhoto sets it from the first parameter, and
		 * setPhoto reuses it to cache the photo and match the image view's tag.
		 */
		String phone;
		
		public PhotoLoaderTask(VaultContactsFragment fragment, ImageView imageView)
		{
			super();
			this.fragmentRef = new WeakReference<VaultContactsFragment>(fragment);
			this.imageRef = new WeakReference<ImageView>(imageView);
		}
		
		@Override
		protected Drawable doInBackground(String... params)
		{
			return loadPhoto(params);
		}
		
		@Override
		protected void onPostExecute(Drawable photoDrawable)
		{
			setPhoto(photoDrawable);
		}
		
		protected Drawable loadPhoto(String... photoURIs)
		{
			Drawable photoDrawable = null;
			phone = photoURIs[0];
			// The SDK is skipped when the fragment or the image view has already been collected.
			if (fragmentRef.get() == null || imageRef.get() == null)
			{
				if (LogHelper.enabled)
					LogHelper.logMessage("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : Photo loading failed.");
				return null;
			}
			else{
				photoDrawable = ContactsVaultSdk.getContactPhoto(phone);
			}
			return photoDrawable;
		}
		
		protected void setPhoto(Drawable drawable)
		{
			// A null drawable is neither cached nor shown, so the row keeps its placeholder and a
			// later bind asks again.
			if (fragmentRef.get() != null && imageRef.get() != null && drawable != null)
			{
				fragmentRef.get().applyPhoto(phone, drawable, imageRef.get());
			}
		}
	}
	
	private Drawable getCachedPhoto(String key)
	{
		return thumbnailCache.get(key);
	}
	
	private void applyPhoto(String key, Drawable photo, ImageView imageView)
	{
		// The photo is cached even when the view was rebound, so the next bind for the same file
		// name hits the cache.
		thumbnailCache.put(key, photo);
		/*If the ImageView is still attached to old tag value then only set it otherwise it may be reused for
		 * diff contact*/
		if (key.equals(imageView.getTag()))
			imageView.setImageDrawable(photo);
	}
	
	class ContactsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener
	{
		
		/**
		 * Row data, read directly by the fragment and its tasks; in this class every write happens
		 * in UI-thread callbacks.
		 */
		ArrayList<ContactsListItem> items= new ArrayList<ContactsListItem>();
		/**
		 * Selected adapter positions; toggleSelection keeps at most one entry.
		 */
		private SparseBooleanArray selectedPositions = new SparseBooleanArray();
		
		@Override
		public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			return createContactViewHolder(viewGroup, viewType);
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindViewHolder((ContactViewHolder) holder, position);
		}
		
		public ContactViewHolder createContactViewHolder(ViewGroup viewGroup, int viewType)
		{
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.list_item_icon_four_text_call_and_sms_buttons, viewGroup, false);
			ContactViewHolder holder= new ContactViewHolder(view);
			holder.iconImage = (ImageView) view.findViewById(R.id.ivIcon);
			holder.numberText = (TextView) view.findViewById(R.id.tvTitle);
			holder.countText = (TextView) view.findViewById(R.id.tvDescription);
			holder.dateText = (TextView) view.findViewById(R.id.tvDescription2);
			holder.titleText = (TextView) view.findViewById(R.id.tvDescription3);
			holder.editButton = (Button) view.findViewById(R.id.btnCall);
			holder.removeButton= (Button) view.findViewById(R.id.btnSms);
			return holder;
		}
		
		public void bindViewHolder(ContactViewHolder viewHolder, int position)
		{
			ContactsListItem item = items.get(position);
			String name= item.getDisplayName();
			// A blank name shows the unknown label, and the phone always fills the second text
			// line.
			if (StringUtils.isBlank(name))
				name = getString(R.string.lbl_pp_unknown);
			viewHolder.numberText.setText(name);
			viewHolder.countText.setText(item.getPhone());
			int callCount = item.getCallCount();
			int smsCount= item.getSmsCount();
			if (LogHelper.enabled)
				LogHelper.logMessage("PRIVACY PROTECTION", 1, "Call count: " + callCount + " SMS count: " + smsCount);
			// Each count line is hidden at zero, so a reused holder never keeps a count from a
			// previous row.
			if (callCount > 0)
			{
				String missedCalls = ResourceHelper.getFormattedPluralString(R.plurals.missed_calls, callCount,
						callCount);
				viewHolder.dateText.setVisibility(View.VISIBLE);
				viewHolder.dateText.setText(missedCalls);
			} else
			{
				viewHolder.dateText.setVisibility(View.GONE);
			}
			if (smsCount > 0)
			{
				String missedMessages = ResourceHelper.getFormattedPluralString(R.plurals.new_messages, smsCount,
						smsCount);
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.titleText.setText(missedMessages);
			} else
			{
				viewHolder.titleText.setVisibility(View.GONE);
			}
			
			String fileName = item.getFileName();
			// The image view's tag records the file name it is waiting for; it is cleared for rows
			// without a photo, so a late PhotoLoaderTask result for an earlier row is not applied.
			if (StringUtils.isBlank(fileName))
			{
				viewHolder.iconImage.setImageDrawable(
						ResourceHelper.getDrawableResource(R.drawable.ic_contact_black));
				viewHolder.iconImage.setTag(null);
			}
			else
			{
				Drawable photoDrawable= getCachedPhoto(item.getFileName());
				if (photoDrawable != null)
				{
					viewHolder.iconImage.setImageDrawable(photoDrawable);
					viewHolder.iconImage.setTag(fileName);
				}
				else
				{
					// The placeholder is shown first, then a background load starts; the tag is
					// set right after execute, which is before onPostExecute can run on this UI
					// thread.
					viewHolder.iconImage.setImageResource(R.drawable.ic_contact_black);
					PhotoLoaderTask task = new PhotoLoaderTask(VaultContactsFragment.this, viewHolder.iconImage);
					task.execute(fileName);
					viewHolder.iconImage.setTag(fileName);
				}
			}
			
			viewHolder.itemView.setOnClickListener(this);
			viewHolder.itemView.setTag(viewHolder);
			// From KitKat on, the call and SMS buttons are hidden and a row tap opens the call
			// logs instead, as onClick shows.
			if (DeviceInfo.isKitKatOrLater())
			{
				viewHolder.editButton.setVisibility(View.GONE);
				viewHolder.removeButton.setVisibility(View.GONE);
			} else
			{
				viewHolder.editButton.setOnClickListener(this);
				viewHolder.removeButton.setOnClickListener(this);
				viewHolder.editButton.setTag(viewHolder);
				viewHolder.removeButton.setTag(viewHolder);
			}
			// The selection highlight is redrawn from selectedPositions on every bind.
			viewHolder.itemView.setSelected(selectedPositions.get(position, false));
			viewHolder.itemView.setOnLongClickListener(this);
			viewHolder.itemView.setTag(viewHolder);
		}
		
		@Override
		public int getItemCount()
		{
			return items.size();
		}
		
		@Override
		public void onClick(View v)
		{
			// In selection mode a tap on the row root only ends selection, while taps on the
			// buttons still open their screens.
			if (selectionMode && R.id.root == v.getId())
			{
				exitSelectionMode();
			} else
			{
				
				ContactViewHolder viewHolder = (ContactViewHolder) v.getTag();
				int position = viewHolder.getAdapterPosition();
				// A holder that is being removed or not yet laid out reports -1 and is ignored.
				if (-1 == position) return;
				if (position >= items.size()) return;
				
				ContactsListItem item = items.get(position);
				Bundle bundle= new Bundle();
				bundle.putString("phoneNumber", item.getPhone());
				bundle.putString("name", item.getDisplayName());
				bundle.putString("uid", item.getUid());
				bundle.putString("fileName", item.getFileName());
				
				Intent intent= new Intent(getActivity(), BaseActionBarActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);

				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				Bundle g2b = VaultUtil.getIntruderBundle();
				if(g2b!=null)
					intent.putExtra("EXTRA_INTRUDER_BUNDLE",g2b);

				// Before KitKat, a root tap outside selection mode builds the intent but starts
				// nothing, because only the buttons choose a screen.
				if(R.id.btnCall == v.getId() ||
						(R.id.root == v.getId() && DeviceInfo.isKitKatOrLater())) {
					intent.putExtra("EXTRA_FRAGMENT_NAME", PrivateCallLogsFragment.class.getName());
					startActivityForResult(intent,1);
				}
				else if (R.id.btnSms == v.getId()) {
					intent.putExtra("EXTRA_FRAGMENT_NAME", PrivateSmsLogsFragment.class.getName());
					startActivityForResult(intent,1);
				}
				exitSelectionMode();
			}
		}
		
		@Override
		public boolean onLongClick(View v)
		{
			// The holder comes from the view tag set in bindViewHolder.
			ContactViewHolder viewHolder= (ContactViewHolder) v.getTag();
			int position = viewHolder.getAdapterPosition();
			if (-1 == position)
				return false;
			toggleSelection(position);
			return true;
		}
		
		public void clearSelection()
		{
			selectedPositions.clear();
			notifyDataSetChanged();
		}
		
		public int getSelectedCount()
		{
			return selectedPositions.size();
		}
		
		public List<Integer> getSelectedPositions()
		{
			// SparseBooleanArray keeps its keys ascending, so positions come back in order; given
			// toggleSelection, the list holds at most one.
			List<Integer> posList= new ArrayList<Integer>(selectedPositions.size());
			for (int i= 0; i < selectedPositions.size(); i++)
			{
				posList.add(selectedPositions.keyAt(i));
			}
			return posList;
		}
		
		void toggleSelection(int position)
		{
			// Long-pressing the selected row deselects it, and long-pressing another row replaces
			// the selection because clearSelection runs first.
			if (selectedPositions.get(position, false))
			{
				selectedPositions.delete(position);
			} else
			{
				clearSelection();
				selectedPositions.put(position, true);
			}
			notifyItemChanged(position);
			// With nothing selected, selection mode ends; otherwise the action bar is rebuilt with
			// restore and delete, even if it already showed them.
			if (getSelectedCount() <= 0)
			{
				exitSelectionMode();
			} else
			{
				enterSelectionMode();
			}
			
		}
	}
	
	/**
	 * Clears the action bar and adds restore (id 101) and delete (id 100) items, which
	 * exitSelectionMode removes by those ids.
	 */
	private void enterSelectionMode()
	{
		((BaseActionBarActivity) getActivity()).clearActionBar();
		selectionMode = true;
		((BaseActionBarActivity) getActivity()).addMenuItem(
				new BaseActionBarActivity.ActionItem(101, null,
						R.drawable.ic_move_white, false,
						new BaseActionBarActivity.ActionItemListener()
						{
							@Override
							public void onItemSelected(BaseActionBarActivity.ActionItem actionItem)
							{
								// On Marshmallow and later, missing monitored permissions send the
								// user to the permission wizard with request code 101, and
								// onActivityResult opens the restore dialog once all come back
								// granted.
								if(DeviceInfo.isMarshmallowOrLater()) {
									ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), PrivacyPermissions.monitoredPermissions);
									if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
										Intent intent = PermissionUtil.createWizardIntent(getContext());
										Bundle args=new Bundle();
										args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY,deniedPermissions);
										intent.putExtra("EXTRA_FRAGMENT_ARGS",args);
										startActivityForResult(intent, 101);
										return;
									}
								}
								showConfirmDialog(true);
								AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",ResourceHelper.getStringResource(R.string.analytics_vault_contact_restored), null);
							}
						}));
		((BaseActionBarActivity) getActivity()).addMenuItem(
				new BaseActionBarActivity.ActionItem(100, null,
						R.drawable.ic_delete_white, false,
						new BaseActionBarActivity.ActionItemListener()
						{
							@Override
							public void onItemSelected(BaseActionBarActivity.ActionItem actionItem)
							{
								// Delete opens its dialog without a permission check.
								showConfirmDialog(false);
								AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",ResourceHelper.getStringResource(R.string.analytics_vault_contact_deleted), null);
							}
						}));
	}
	
	private void insertAddMenuItem()
	{
		((BaseActionBarActivity) getActivity()).addMenuItem(
				new BaseActionBarActivity.ActionItem(102, null,
						R.drawable.ic_add_white, false, new BaseActionBarActivity.ActionItemListener()
				{
					@Override
					public void onItemSelected(BaseActionBarActivity.ActionItem actionItem)
					{
						if(LogHelper.enabled)
							LogHelper.logMessage("PRIVACY PROTECTION", 3, "FrgPPVaultContacts : insertAddMenuItem(): Add clicked");
						// Same permission gate as restore, using request code 102, which
						// onActivityResult turns into openAddContact.
						if(DeviceInfo.isMarshmallowOrLater()) {
							ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(),
							PrivacyPermissions.monitoredPermissions);
							if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
								Intent intent = PermissionUtil.createWizardIntent(getContext());
								Bundle args = new Bundle();
								args.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
								intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
								startActivityForResult(intent, 102);
								return;
							}
						}
						openAddContact();
					}
				}));
	}
	
	private void openAddContact()
	{
		Intent intent= new Intent(getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME", AddContactFragment.class.getName());
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		Bundle g2b = VaultUtil.getIntruderBundle();
		if(g2b!=null)
			intent.putExtra("EXTRA_INTRUDER_BUNDLE", g2b);
		// Started on the activity rather than the fragment, so the result goes to the activity's
		// onActivityResult.
		getActivity().startActivityForResult(intent,1);
	}
	
	private void exitSelectionMode()
	{
		if (selectionMode)
		{
			// Returns without changing selectionMode when the fragment is detached, so a later
			// call can still finish the exit.
			if((BaseActionBarActivity) getActivity()==null)
				return;
			selectionMode = false;
			adapter.clearSelection();
			((BaseActionBarActivity) getActivity()).removeMenuItem(100);
			((BaseActionBarActivity) getActivity()).removeMenuItem(101);
			insertAddMenuItem();
			((BaseActionBarActivity) getActivity()).setTitle(getString(R.string.lbl_pp_contact_vault_title));
		}
	}
	
	@Override
	public boolean onBackPressed()
	{
		// In selection mode, back only ends selection and returns false; otherwise it also opens
		// the vault settings screen before returning the base class result.
		if (selectionMode)
		{
			exitSelectionMode();
            return false;
		}
		else
		{
			try
			{
				// A failure to build or start the settings intent is logged, and back handling
				// still falls through to the base class.
				Intent intent= VaultUtil.getVaultSettingsIntent(getActivity());
				intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
				Bundle g2b = VaultUtil.getIntruderBundle();
				if(g2b!=null)
					intent.putExtra("EXTRA_INTRUDER_BUNDLE", g2b);
				getActivity().startActivityForResult(intent,1);
			}
			catch(Exception ex){
				if(LogHelper.enabled)
					LogHelper.logWithThrowable("PRIVACY PROTECTION", 5, "FrgPPVaultContacts : onBackPressed(): ", ex);
			}
		}
		return super.onBackPressed();
	}
	
	private void reloadAfterRestore(ContactsListItem item)
	{
		// The whole list is reloaded from the SDK, which refreshes the counts of every row.
		startLoader();
	}
}
