package com.bratavio.platform.analytics;

/**
 * Every method is empty, so calls have no effect.
 */
public class LogStub {
	
	public static void reset() {	
	}

	public static void log(String msg, String category) {	
	}

	public static void trace(String msg, String category) {	
	}
	
	public static void flush() {
	}
}
