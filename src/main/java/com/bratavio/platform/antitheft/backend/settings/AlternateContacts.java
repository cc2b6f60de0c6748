/*
 * Keeps an in-memory list of alternate contacts in one shared instance and mirrors it to the JSON
 * settings file "AlternateContacts.properties". The instance reads the file once, when the class
 * initializes. After that, each add, remove or clear rewrites the whole list through the inner
 * storage helper, which writes each contact's name, identifier and number strings. deleteStorage
 * restores the store's default file and reloads from it. Static helpers compute a checksum over a
 * JSON object's text and attach it under a fixed key or verify it.
 */
package com.bratavio.platform.antitheft.backend.settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.settings.SettingsFileStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlternateContacts
{
	/**
	 * Created when the class initializes, so the file is read on first use of the class;
	 * getInstance only hands this object out.
	 */
	private static final AlternateContacts instance = new AlternateContacts();
	/**
	 * The capacity of 3 is only an initial size; nothing here limits how many contacts the list
	 * holds.
	 */
	private List<IContact> contacts = new ArrayList<IContact>(3);

	public static synchronized AlternateContacts getInstance()
	{
		return instance;
	}

	private AlternateContacts()
	{
		load();
	}

	/**
	 * Returns the live list, not a copy: edits made through it reach the file only when a later
	 * add, remove or clear calls save.
	 */
	public List<IContact> getContacts()
	{
		return this.contacts;
	}

	public void addContact(IContact contact)
	{
		this.contacts.add(contact);
		save();
	}

	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException before save runs, so the file
	 * stays unchanged.
	 */
	public void removeContact(int index)
	{
		this.contacts.remove(index);
		save();
	}

	public void clearContacts()
	{
		this.contacts.clear();
		save();
	}

	public void deleteStorage()
	{
		SettingsFileStore.restoreDefault("AlternateContacts.properties");
		// If the restored file cannot be read, load returns false and leaves the in-memory list as
		// it was.
		load();
	}

	private boolean load()
	{
		return new ContactStorage().load();
	}

	private void save()
	{
		new ContactStorage().save();
	}

	/**
	 * The checksum is computed before its own key is added, which is why verifyChecksum strips the
	 * key before recomputing; a JSONException from put is swallowed and leaves the object without
	 * a checksum.
	 */
	private static void addChecksum(JSONObject json)
	{
		try
		{
			json.put("atcontactjsonfilechecksum", computeChecksum(json));
		}
		catch (JSONException e)
		{
		}
	}

	public static boolean verifyChecksum(JSONObject json)
	{
		boolean v = true;

		if (json == null)
		{
			v = false;
		}
		else
		{
			try
			{
				long savedCheckSum = json.getLong("atcontactjsonfilechecksum");

				// Removes the entry from the caller's object, so json no longer holds the checksum
				// after this call; the removal must come before recomputing so the hash covers the
				// same content addChecksum hashed.
				json.remove("atcontactjsonfilechecksum");

				long computedCheckSum = computeChecksum(json);

				if (savedCheckSum != computedCheckSum)
				{
					v = false;
				}
			}
			catch (JSONException e)
			{
			}
		}
		return v;
	}

	// Reads the stored contacts and adds the checksum entry to them; nothing is stored yet when
	// the first contact's write (on its own thread) has not landed and no default asset exists
	private static void loadFile()
	{
		JSONObject json = SettingsFileStore.read("AlternateContacts.properties");
		if (json != null)
		{
			addChecksum(json);
		}
	}

	/**
	 * Hashes the bytes of json.toString() in the platform default charset, so the result depends
	 * on the exact text the object serializes to; a null object yields 0.
	 */
	private static long computeChecksum(JSONObject json)
	{

		long checksum = 0L;

		if (json == null) {
			return checksum;
		}
		SettingsFileStore.ChecksumCalculator ccalc = new SettingsFileStore.ChecksumCalculator();

		ccalc.update(json.toString().getBytes());

		checksum = ccalc.getChecksum();
		return checksum;
	}

	/**
	 * Maps between the contact list and the file layout: an "alternate_contacts" array of objects,
	 * each with "identifier", "name" and a "numbers" array of number strings.
	 */
	private class ContactStorage
	{
		private IPhoneNumber[] parsePhoneNumbers(JSONArray numbers) throws JSONException
		{
			int size = numbers.length();
			IPhoneNumber[] pns = new IPhoneNumber[size];

			for (int i = 0; i < size; i++)
			{
				pns[i] = new QhPhoneNumber(numbers.getString(i));
			}

			return pns;
		}

		private JSONArray toJsonArray(IPhoneNumber[] numbers)
		{
			int size = numbers.length;

			JSONArray jsonNumbers = new JSONArray();

			for (int i = 0; i < size; i++)
			{
				jsonNumbers.put(numbers[i].getNumber());
			}

			return jsonNumbers;
		}

		public boolean load()
		{
			boolean status = false;
			try
			{
				JSONObject json = SettingsFileStore.read("AlternateContacts.properties");

				if (json != null)
				{
					JSONArray array = json.getJSONArray("alternate_contacts");
					// The list is cleared only after the array is found, so a file without
					// "alternate_contacts" throws first and keeps the old contacts; an entry that
					// fails partway leaves the earlier entries added and returns false.
					AlternateContacts.this.contacts.clear();

					if (array != null)
					{
						int size = array.length();

						for (int i = 0; i < size; i++)
						{
							JSONObject obj = array.getJSONObject(i);
							String id = obj.getString("identifier");
							String name = obj.getString("name");
							IPhoneNumber[] phoneNumbers = parsePhoneNumbers(obj.getJSONArray("numbers"));

							AlternateContacts.this.contacts.add(new QhContact(name, id, phoneNumbers));
						}
						status = true;
					}
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
					LogHelper.logWithStackTrace("AT", 5, e.toString(), e, true);
			}
			return status;
		}

		public boolean save()
		{
			boolean status = false;
			try
			{
				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				int size = AlternateContacts.this.contacts.size();
				for (int i = 0; i < size; i++)
				{
					// The cast requires every stored contact to be a QhContact; any other IContact
					// throws ClassCastException, which is logged, and nothing is written.
					QhContact contact = (QhContact)AlternateContacts.this.contacts.get(i);
					JSONObject jsonContact = new JSONObject();
					jsonContact.put("identifier", contact.getName());
					jsonContact.put("name", contact.getLookupKey());

					jsonContact.put("numbers", toJsonArray(contact.getPhoneNumbers()));
					array.put(jsonContact);
				}
				json.put("alternate_contacts", array);

				// Only the write is locked on this instance, so concurrent saves write one at a
				// time, each with the snapshot it built outside the lock.
				synchronized (AlternateContacts.this)
				{
					SettingsFileStore.writeJson("AlternateContacts.properties", json);
				}
				status = true;
			}
			catch (Exception e)
			{
				if (LogHelper.enabled) {
					LogHelper.logWithStackTrace("AT", 5, e.toString(), e, true);
				}
			}
			return status;
		}
	}
}
