package com.bratavio.platform.antitheft.ui.addcontact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactLookup;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.device.DeviceInfo;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.ContactWhitelist;
import com.bratavio.platform.antitheft.backend.PermissionNames;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.contacts.BaseFragment;
import com.bratavio.platform.holders.SwitchHolder;
import com.bratavio.platform.utils.ResourceHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.platform.ApplicationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Edits the text shown on the anti-theft block screen, lists the whitelisted contacts and offers a
 * demo of the block screen.
 */
public class CustomizeBlockScreenFragment extends BaseFragment implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
	private ContactWhitelist contactWhitelist = null;
	/**
	 * This one limit sets both the input length cap and the counter's denominator.
	 */
	private int messageLimit = 150;
	private EditText messageInput = null;
	private Button defaultButton = null;
	private Button saveButton = null;
	private String defaultMessage;
	private RecyclerView contactList;
	private TextView messageLimitView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((BaseActionBarActivity) getActivity())
				.setTitle(R.string.at_customize_block_screen_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactWhitelist = new ContactWhitelist();
		new AntitheftController();
		defaultMessage = getDefaultMessage();
		photoCache = new PhotoLruCache();
	}

	@Override
	public String getScreenName() {
		return "Anti-theft:"
				+ ResourceHelper
						.getStringResource(R.string.ga_at_customize_block_screen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.frg_customize_block_screen,
				container, false);
		contactList = (RecyclerView) mainView.findViewById(R.id.lstContact);

		contactList.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		contactList.setHasFixedSize(true);
		contactList.addItemDecoration(new DividerItemDecoration(
				getActivity(), false));

		Button testButton = (Button) mainView.findViewById(R.id.btnDemo);
		testButton.setOnClickListener(this);

		defaultButton = (Button) mainView.findViewById(R.id.btnDefaultMessage);
		defaultButton.setOnClickListener(this);

		saveButton = (Button) mainView.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);

		messageLimitView = (TextView) mainView
				.findViewById(R.id.tvMessageLimit);

		messageInput = (EditText) mainView.findViewById(R.id.eTDescription);
		// The length filter also applies to setText, so a stored message longer than the limit is
		// shown truncated.
		messageInput
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(messageLimit) });

		if (AntitheftSettings.getInstance().isUseDefaultMsg()) {
			messageInput.setText(getDefaultMessage());
			messageLimitView.setText(formatCounter(getDefaultMessage()));
		} else {
			messageInput.setText(AntitheftSettings.getInstance().getBlockMessage());
			messageLimitView.setText(formatCounter(AntitheftSettings
					.getInstance().getBlockMessage()));

		}

		// The listener is attached after the initial setText so that filling the field does not
		// run the save-button and newline logic.
		messageInput.addTextChangedListener(this);
		messageInput.setOnClickListener(this);

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		resetMessageView();
	}

	private void resetMessageView() {
		// An empty field is refilled with the default message each time the fragment resumes.
		if (messageInput.getText().length() <= 0) {
			messageInput.setText(getDefaultMessage());
		}
		updateDefaultButtonState();
		moveCursorToEnd();
		loadContacts();
		// Save stays enabled only when the text differs from the stored message.
		updateSaveButton(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This clears the blocked flag that the demo button sets before it shows the block screen.
		AntitheftController.setDeviceBlocked(false);
	}

	private void moveCursorToEnd() {
		messageInput.setSelection(messageInput.getText().toString().length());
	}

	private String getDefaultMessage() {
		return ResourceHelper
				.getStringResource(R.string.phone_settings_at_hint_message);
	}

	/**
	 * The task holds weak references, so a pending photo load does not keep the fragment or its
	 * row alive.
	 */
	private static class PhotoLoadTask extends AsyncTask {
		String key;
		WeakReference<CustomizeBlockScreenFragment> fragmentRef;
		WeakReference<ImageView> viewRef;

		@Override
		protected Object doInBackground(Object[] params) {
			return decodePhoto((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyPhoto((Drawable) result);
		}

		public PhotoLoadTask(CustomizeBlockScreenFragment fragment,
				ImageView view) {
			fragmentRef = new WeakReference<CustomizeBlockScreenFragment>(
					fragment);
			viewRef = new WeakReference<ImageView>(view);
		}

		protected Drawable decodePhoto(String... params) {
			Drawable result = null;
			// The key is stored here because applyPhoto caches under it. doInBackground always
			// finishes before onPostExecute.
			key = params[0];

			if (fragmentRef.get() != null && viewRef.get() != null) {
				Bitmap cookie = null;
				// A SecurityException leaves cookie null, which is handled the same as a contact
				// with no photo.
				try {
					cookie = ContactLookup.getContactPhoto(
							ApplicationManager.getAppContext(), key);
				} catch (SecurityException sep) {
				}

				if (cookie == null) {
					if (LogHelper.enabled) {
						LogHelper.logMessage("AT",
								Log.DEBUG, "Loading photo failed : no photo found");
					}
				} else {
					// A cancelled task skips creating the drawable, and applyPhoto then ignores
					// the null result.
					if (isCancelled()) {
						if (LogHelper.enabled) {
							LogHelper.logMessage("AT",
									Log.DEBUG,
									"Loading photo failed : task cancelled");
						}
					} else {
						result = new BitmapDrawable(ApplicationManager
								.getAppContext().getResources(), cookie);
					}
				}
			}
			return result;
		}

		/** Caches the photo and sets it to the image view */
		protected void applyPhoto(Drawable result) {

			if (fragmentRef.get() != null && viewRef.get() != null
					&& result != null) {
				// The photo is cached even if the view has since been rebound, so the next bind of
				// this contact finds it.
				fragmentRef.get().cachePhoto(key, result, viewRef.get());

				// make sure we still are using the correct task!
				if (this == viewRef.get().getTag()) {
					viewRef.get().setImageDrawable(result);
				}
			}
		}
	}

	private PhotoLruCache photoCache;

	private static class PhotoLruCache extends
			LruCache<String, Drawable> {
		@Override
		protected int sizeOf(String key,
				Drawable value) {
			return sizeOfPhoto(key, value);
		}

		public PhotoLruCache() {
			// The cache size is in KB, one eighth of the maximum heap. For example, a 256 MB heap
			// gives 32768 KB. This unit must match sizeOfPhoto.
			super((int) ((Runtime.getRuntime().maxMemory() / 8) / 1024));
		}

		protected int sizeOfPhoto(String key, Drawable photo) {
			// Bytes are converted to KB with integer division, so a bitmap under 1024 bytes counts
			// as 0 toward the limit.
			return (UiUtils.getBitmapByteCount(photo) / 1024);
		}
	}

	private void cachePhoto(String key, Drawable result, ImageView view) {
		photoCache.put(key, result);
	}

	/**
	 * Obtains a drawable from the app's bitmap cache, or null if none is
	 * available
	 */
	private Drawable getCachedPhoto(String key) {
		return photoCache.get(key);
	}

	private int bindCount;

	class ContactAdapter extends
			RecyclerView.Adapter implements
			View.OnClickListener {
		ArrayList<IContact> contacts = null;

		public ContactAdapter(Context context, ArrayList<IContact> contacts) {
			this.contacts = contacts;
		}

		public IContact getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public int getItemCount() {
			return contacts.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int type) {
			return createContactHolder(parent, type);
		}

		@Override
		public void onBindViewHolder(
				RecyclerView.ViewHolder holder, int position) {
			bindContact((SwitchHolder) holder, position);
		}

		public SwitchHolder createContactHolder(ViewGroup parent, int type) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_icon_double_text, parent, false);
			SwitchHolder holder = new SwitchHolder(itemView);
			holder.caption = (TextView) itemView.findViewById(R.id.tvTitle);
			holder.label = (TextView) itemView
					.findViewById(R.id.tvDescription);
			holder.avatar = (ImageView) itemView.findViewById(R.id.ivIcon);
			return holder;
		}

		public void bindContact(SwitchHolder holder, int position) {
			IContact contact = getItem(position);
			StringBuilder buffer = new StringBuilder();
			String displayName = contact.getName();
			String builtName = contact.getLookupKey();
			IPhoneNumber[] phones = contact.getPhoneNumbers();
			String name = "";
			// A contact without a lookup key is shown with the "no name" string.
			if (TextUtils.isEmpty(builtName)) {
				builtName = ResourceHelper
						.getStringResource(R.string.phone_msg_at_alternate_contacts_no_name);
			}
			if (TextUtils.isEmpty(displayName)
					&& TextUtils.isEmpty(builtName)) {
				if (phones.length > 0) {
					name = phones[0].getNumber();
				} else {
					name = builtName;
				}
				holder.caption.setText(name);
				holder.label.setVisibility(View.GONE);
			} else {
				holder.caption.setText(builtName);
				holder.label.setVisibility(View.VISIBLE);
				buffer.setLength(0);
				// The first number becomes the label, and every further number is appended on its
				// own line. A contact with no numbers gets an empty label.
				name = (phones.length > 0) ? phones[0].getNumber() : "";
				buffer.append(name);
				holder.label.setText(buffer.toString());
				buffer.setLength(0);
				for (int i = 1; i < phones.length; i++) {
					buffer.append("\n").append(phones[i].getNumber());
				}
				holder.label.append(buffer.toString());
			}

			++bindCount;

			// Photos are cached and loaded by display name, and that same string becomes the
			// task's key.
			Drawable cachedPhoto = getCachedPhoto(displayName);
			if (cachedPhoto != null) {
				holder.avatar.setImageDrawable(cachedPhoto);
				// Clearing the tag stops a task still pending for this recycled view from
				// replacing the cached photo.
				holder.avatar.setTag(null);
			} else {
				holder.avatar
						.setImageResource(R.drawable.ic_contact_black);
				PhotoLoadTask task = new PhotoLoadTask(
						CustomizeBlockScreenFragment.this, holder.avatar);
				task.execute(new String[]{displayName});
				// execute and setTag both run on the main thread in this bind, so onPostExecute
				// always runs after the tag is set.
				holder.avatar.setTag(task);
			}

			holder.itemView.setTag(holder);
			holder.itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		}
	};

	private void loadContacts() {
		contactList.setAdapter(new ContactAdapter(getActivity(),
				getWhitelistContacts()));
	}

	private ArrayList<IContact> getWhitelistContacts() {
		return ((ArrayList<IContact>) contactWhitelist.getContacts());
	}

	private void saveMessage(String message) {
		AntitheftSettings.getInstance().setBlockMessage(message);
		AntitheftSettings.getInstance().setUseDefaultMsg(false);
	}

	private void saveEnteredMessage() {
		// The message is trimmed before it is stored.
		saveMessage(messageInput.getText().toString().trim());
	}

	@Override
	public void onClick(View view) {
		boolean isGranted;

		// On Marshmallow and later, no button works until all required permissions are granted.
		// The permission state is cleared and the click is dropped.
		if (DeviceInfo.isMarshmallowOrLater()) {
			isGranted = PermissionUtil.hasPermissions(PermissionNames
					.getRequiredPermissions());

			if (!isGranted) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("AT",
							Log.DEBUG,
							"FrgAtCustomizeBlockSCreen : onClick : Permission denied");
				}
				PermissionUtil.clearState();
				return;
			}
		}
		int id = view.getId();

		if (id == R.id.btnDemo) {
			AnalyticsTracker
					.getInstance()
					.sendEvent(
							"Anti-theft",
							"Setting Changed",
							getString(R.string.ga_at_event_customize_block_screen_view_demo),
							null);

			AntitheftController.setDeviceBlocked(true);
			AntiTheftDeviceBlocker.getInstance().onExit();
		}

		// This is a plain if, not else-if. The demo id matches none of the branches below.
		if (id == R.id.btnDefaultMessage) {
			if (messageInput != null) {
				// The setText below triggers onTextChanged, which recomputes this state with the
				// default text.
				updateDefaultButtonState();
				messageInput.setCursorVisible(true);
				messageInput.setText(getDefaultMessage());
				AnalyticsTracker
						.getInstance()
						.sendEvent(
								"Anti-theft",
								"Setting Changed",
								getString(R.string.ga_at_event_set_default_block_screen_msg),
								null);
				AntitheftSettings.getInstance().setUseDefaultMsg(false);
				moveCursorToEnd();
			}
		} else if (id == R.id.btnSave) {
			AnalyticsTracker
					.getInstance()
					.sendEvent(
							"Anti-theft",
							"Setting Changed",
							getString(R.string.ga_at_event_block_screen_msg_changed),
							null);
			saveEnteredMessage();
			messageInput.setCursorVisible(false);
			saveButton.setEnabled(false);
		} else if (id == R.id.eTDescription) {
			messageInput.setCursorVisible(true);
		}
	}

	private String currentMessage;

	private void updateDefaultButtonState() {
		// The text is trimmed and compared ignoring case, so " Hello" and "hello" both count as
		// the default.
		currentMessage = messageInput.getText().toString().trim();
		if (this.defaultMessage.equalsIgnoreCase(currentMessage))
			defaultButton.setEnabled(false);
		else
			defaultButton.setEnabled(true);
	}

	/**
	 * Empty text, or text equal to the stored message, disables save. Any other text enables it.
	 */
	private void updateSaveButton(boolean isEnabled) {
		currentMessage = messageInput.getText().toString();

		if (currentMessage.length() <= 0) {
			saveButton.setEnabled(false);
		} else if (AntitheftSettings.getInstance().getBlockMessage()
				.equals(currentMessage)) {
			saveButton.setEnabled(false);
		} else if (!AntitheftSettings.getInstance().getBlockMessage()
				.equals(currentMessage)) {
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(isEnabled);
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int arg1, KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ENTER)

		{
			UiUtils.hideSoftKeyboard(getActivity(),
					messageInput);
		}
		// Returning false lets the editor's default action run after the keyboard is hidden.
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {
		updateDefaultButtonState();
		String currentText = charSequence.toString();
		messageLimitView.setText(formatCounter(currentText));
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (saveButton != null)
			if (editable.toString().trim().equals("")) {
				saveButton.setEnabled(false);
			} else {
				saveButton.setEnabled(true);
			}
		updateSaveButton(true);
		// Walk backwards so that removing a newline does not shift the characters still to be
		// checked. Replacing inside the Editable fires the watchers again, and those nested passes
		// see text with fewer newlines, so each step starts again no further than the new end.
		for (int i = editable.length(); i > 0; i = Math.min(i - 1, editable.length())) {
			if (editable.subSequence(i - 1, i).toString().equals("\n"))
				editable.replace(i - 1, i, "");
		}
	}

	private String formatCounter(String message) {
		String counter = "";

		// Blank text shows no counter at all rather than "0/150".
		if (StringUtils.isBlank(message)) {
			counter = "";
		} else {
			int messageLength = message.length();

			// Example with a limit of 150: 45 characters gives "45/150", and exactly 150 gives
			// "150/150" instead of "0/150".
			int currentElement = messageLength % messageLimit;

			if (currentElement == 0)
				currentElement = messageLimit;

			counter = currentElement + "/" + messageLimit;
		}

		return counter;
	}
}
