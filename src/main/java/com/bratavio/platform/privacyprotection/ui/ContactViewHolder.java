/*
 * A plain view holder for a contact row: the constructor only passes the row view up, so every
 * public view field starts null until the caller assigns it.
 */
package com.bratavio.platform.privacyprotection.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconImage;
    public TextView titleText;
    public TextView dateText;
    public TextView countText;
    public TextView numberText;
    public Button removeButton;
    public Button editButton;

    public ContactViewHolder(View itemView) {
        super(itemView);
    }
}
