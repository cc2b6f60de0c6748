package com.bratavio.platform.notification;

import android.app.PendingIntent;

/**
 * Holder for one notification button: icon resource, label, and the intent passed to addAction.
 * Nothing is validated; the fields start as 0 and null.
 */
public class NotificationAction {
    private int icon;
    private CharSequence title;
    private PendingIntent actionIntent;

    /**
     * @return the title
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * @param title The title to set
     */
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @param icon The icon to set
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Get the action intent.
     */
    public PendingIntent getActionIntent() {
        return actionIntent;
    }

    /**
     * Set the action intent.
     */
    public void setActionIntent(PendingIntent actionIntent) {
        this.actionIntent = actionIntent;
    }
}
