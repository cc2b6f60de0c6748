/*
 * Exposes one string constant, decoded from a Base64 literal once when the class loads.
 */
package com.bratavio.platform;

import com.bratavio.lib.encoding.Base64Util;

public class EncodedConstants
{
	/**
	 * new String(byte[]) decodes with the platform default charset.
	 */
	public static final String	decodedValue	= new String(Base64Util.decodeBase64("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="));
}
