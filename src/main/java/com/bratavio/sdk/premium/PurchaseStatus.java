/*
 * Holds a purchase outcome as a numeric code and a text message, filled through the two-argument
 * constructor or through the setters.
 */
package com.bratavio.sdk.premium;

public class PurchaseStatus {
	
	private int code;
	private String message;
	
	public PurchaseStatus() {
	}

	public PurchaseStatus(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
