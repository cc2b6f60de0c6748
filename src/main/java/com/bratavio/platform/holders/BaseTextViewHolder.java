package com.bratavio.platform.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Basic holder for list item containing a TextView caption
 */
public class BaseTextViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Starts null; subclasses add their own view fields beside it.
	 */
	public TextView caption;
	
	public BaseTextViewHolder(View itemView) {
		super(itemView);
	}

}
