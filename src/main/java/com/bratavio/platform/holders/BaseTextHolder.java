/*
 * Adds a public label TextView to the inherited caption holder fields.
 */
package com.bratavio.platform.holders;

import android.view.View;
import android.widget.TextView;

public class BaseTextHolder extends BaseTextViewHolder {

	public TextView label;
	
	public BaseTextHolder(View itemView) {
		super(itemView);
	}

}
