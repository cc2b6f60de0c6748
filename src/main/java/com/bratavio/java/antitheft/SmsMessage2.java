package com.bratavio.java.antitheft;

public class SmsMessage2 {

	private String address = "";
	private String body = "";
	
	public String getAddress(){ return address; }
	public void setAddress(String add) { this.address = add; }
	public String getBody() { return body; }
	public void setBody(String body ) { this.body = body; }
}
