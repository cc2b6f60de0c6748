/*
 * Mutable holder for a name and a string value; only the value can be read back.
 */
package com.bratavio.platform.utils;

public class NameValueHolder {
	
	private String name;
	private String value;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
