/*
 * Adds a type and a reason code to the inherited registration status code and description. The
 * copy constructor duplicates all four values, and toString shows type, status code and
 * description but not reason.
 */
package com.bratavio.java.registration.error;

import com.bratavio.registerapi.RegisterStatus;

public class RegistrationError extends RegisterStatus {
	public int reason;
	public int type;

	public RegistrationError() {
	}

	/**
	 * Copies field by field from the given error, which must not be null or a NullPointerException
	 * follows.
	 */
	public RegistrationError(RegistrationError error) {
		type = error.type;
		reason = error.reason;
		this.iStatusCode = error.iStatusCode;
		this.strDescription = error.strDescription;
	}

	public int getType() {
		return type;
	}

	public int getReason() {
		return reason;
	}

	public int getStatusCode() {
		return iStatusCode;
	}

	public String getDescription() {
		return strDescription;
	}

	public void setDescription(String description) {
		this.strDescription = description;
	}

	@Override
	public String toString() {
		return "RegistrationError { type:" + getType()
				+ ", statusCode:" + getStatusCode() + ", description:"
				+ getDescription() + " }";
	}
}
