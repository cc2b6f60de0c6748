package com.bratavio.java.antitheft;

import com.bratavio.java.common.ContactsVault;

public class SmsMessage {

	/** No command source stored. */
	public static final String SOURCE_NONE = "";
	/** Commands that came by SMS. */
	public static final String SOURCE_DEFAULT = ContactsVault.COMMAND_TYPE_SMS;

	private String address = "";
	private String body = "";
	
	public String getAddress(){ return address; }
	public void setAddress(String add) { this.address = add; }
	public String getBody() { return body; }
	public void setBody(String body ) { this.body = body; }

	public String getMessageBody() { return body; }
	public String getSenderNumber() { return address; }
	/** The channel the message came in on. */
	public String getSenderAddress() { return SOURCE_DEFAULT; }
}
