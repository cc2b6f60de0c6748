/*
 * Holds one privacy entry: a package name, a key, an int state and a set of flags, all fixed by a
 * constructor except enabled. Equality and hashing use only the key, so two records with the same
 * key but different packages count as the same in sets and maps.
 */
package com.bratavio.sdk.privacyadvisor;

public class PrivacyRecord
{
	private String packageName="";
	private String key="";
	private int state = -1;
	private boolean enabled = false;
	private boolean notified = false;
	private boolean hidden = false;
	private boolean trusted = false;
	private boolean revoked = false;
	private boolean locked = false;
	private boolean silenced = false;
	private boolean muted = false;
	private boolean logged = false;
	private boolean dismissed = false;
	
	/**
	 * Only package and key are set here; state stays -1 and every flag stays false.
	 */
	PrivacyRecord(String packageName1,String key1)
	{
		packageName = packageName1;
		key = key1;
		state = -1;
	}
	
	/**
	 * The boolean parameters are not in field order (muted before logged and dismissed, silenced
	 * last), and the compiler cannot catch two of them being swapped.
	 */
	PrivacyRecord(String packageName1,String key1,int state1,boolean enabled1,boolean notified1,boolean hidden1,
			boolean trusted1,boolean revoked1, boolean locked1,boolean muted1,boolean logged1,boolean dismissed1,
			boolean silenced1)
	{
		packageName = packageName1;
		key = key1;
		state = state1;
		enabled = enabled1;
		notified = notified1;
		hidden = hidden1;
		trusted = trusted1;
		revoked = revoked1;
		locked = locked1;
		muted = muted1;
		logged = logged1;
		dismissed = dismissed1;
		silenced = silenced1;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public String getKey()
	{
		return key;
	}
	
	public int getState()
	{
		return state;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	} 
	
	/**
	 * This is the only mutator, so enabled is the one flag that can change after construction.
	 */
	public void setEnabled(boolean enable1)
	{
		enabled = enable1;
	}
	
	public boolean isNotified()
	{
		return notified;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	public boolean isTrusted()
	{
		return trusted;
	}
	
	public boolean isRevoked()
	{
		return revoked;
	}
	
	public boolean isSilenced()
	{
		return silenced;
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	
	public boolean isMuted()
	{
		return muted;
	}
	
	public boolean isLogged()
	{
		return logged;
	}
	
	public boolean isDismissed()
	{
		return dismissed;
	}
	
	@Override
	public int hashCode()
	{
		// This matches equals by hashing only the key, and it throws NullPointerException if the
		// key was constructed as null.
		return this.getKey().hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;

		if (obj instanceof PrivacyRecord)
		{
			PrivacyRecord objPrivacyRecord = (PrivacyRecord) obj;
			if (this.getKey().equals(objPrivacyRecord.getKey()))
			{
				retval = true;
			}
		}
		else
		{
			// Because obj is not a PrivacyRecord, Object's identity check is always false here,
			// including for null.
			retval = super.equals(obj);
		}
		return retval;
	}

}
