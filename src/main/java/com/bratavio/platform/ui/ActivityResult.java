package com.bratavio.platform.ui;

import android.os.Bundle;

/**
 * Holds the result of an activity result operation.  
 */
public class ActivityResult {
	
	/**
	 * data is null when built with the one-argument constructor. setData may replace it later.
	 */
	private int resultCode;
	
	private Bundle data = null;
	
	/**
	 * Creates a new ActivityResult with the corresponding resultCode,
	 * but no additional data.
	 */
	public ActivityResult(int resultCode) {
		this.resultCode = resultCode;
	}
	
	/**
	 * Creates a new ActivityResult with the corresponding resultCode and data.
	 */
	public ActivityResult(int resultCode, Bundle data) {
		this.resultCode = resultCode;
		this.data = data;
	}
	
	public int getResultCode() {
		return this.resultCode;
	}
	
	public Bundle getData() {
		return this.data;
	}
	
	public void setData(Bundle data) {
		this.data = data;
	}
	
}
