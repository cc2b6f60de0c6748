/*
 * Holds one message's address and body, fixed when it is built, plus an int status that starts at
 * 0 until setStatus changes it.
 */
package com.bratavio.lib.system.telephony.sms;

public class SmsRecord
{
	private String	address;
	private String	body;
	private int status;

	public SmsRecord(String address, String body)
	{
		this.address = address;
		this.body = body;
	}

	public String getAddress()
	{
		return address;
	}

	public String getBody()
	{
		return body;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
