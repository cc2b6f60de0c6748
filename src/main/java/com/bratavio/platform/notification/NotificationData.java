/*
 * Holds everything needed to build one notification and derives its display text. Callers fill it
 * through setters, then a notifier reads it: title, text, icons, intents, actions, sound and flags
 * go into a builder. getContentText, getStyledGroupingSubTitle and getInboxLine turn the grouping
 * fields into a content line or one row of a grouped inbox view, and resolveLargeIcon picks the
 * bitmap for the large icon slot. The id starts at -1, which QhNotificationManager rejects, so it
 * must be set before showing.
 */
package com.bratavio.platform.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.bratavio.platform.resources.AppResources;

import java.util.ArrayList;
import java.util.List;

public class NotificationData {

    /**
     * -1 means unset; QhNotificationManager.showNotification throws IllegalArgumentException for
     * it.
     */
    private int notificationId = -1;
    private String title;
    private CharSequence text;
    /**
     * Bold prefix for inbox lines; when non-empty it takes the title's place in getInboxLine.
     */
    private CharSequence groupingSubTitle;
    /**
     * When non-empty it replaces text in getContentText, and so in inbox lines.
     */
    private CharSequence groupingSubText;

    private int priority = Notification.PRIORITY_DEFAULT;
    private Uri sound;
    /**
     * Only the two-argument setSound changes this. When it is true and a sound is set,
     * buildAndShow may switch the ringer to normal so the sound is heard.
     */
    private boolean soundEnabled;
    private PendingIntent contentIntent;
    private int smallIcon = AppResources.DrawableRes.ic_notification;

    /**
     * On Lollipop and later, a true value makes buildAndShow raise the priority to high and set a
     * vibration pattern.
     */
    private boolean ongoing = false;
    /**
     * Bits OR'd into the built Notification's flags. If they include FLAG_NO_CLEAR, buildAndShow
     * turns auto-cancel off.
     */
    private int flags = 0x00000010;
    private String ticker;
    private Bitmap largeIcon;
    /**
     * When set, resolveLargeIcon returns this unscaled in preference to largeIcon.
     */
    private Bitmap bigPicture;

    private List<NotificationAction> actions;

    private int visibility = Notification.VISIBILITY_PUBLIC;

    public NotificationData() {
        // Created only here and never reassigned, so getActions never returns null and addAction
        // can append at once.
        actions = new ArrayList<>();
    }

    /**
     * @return the largeIcon
     */
    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    /**
     * @param largeIcon the largeIcon to set
     */
    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }


    public void setBigPicture(Bitmap bitmap) {
        this.bigPicture = bitmap;
    }

    /**
     * Returns bigPicture as is if set, otherwise largeIcon scaled without filtering to the
     * platform's large-icon size. Returns null if neither is set or scaling throws. Example: a
     * 512x512 largeIcon where both large-icon dimens resolve to 128 px comes back as 128x128.
     */
    public Bitmap resolveLargeIcon(Context context) {
        try {
            if (bigPicture != null) {
                return bigPicture;
            } else if (largeIcon != null) {
                Resources resources = context.getResources();
                // getDimension gives pixels as a float, and the cast truncates any fraction.
                int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
                int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
                return Bitmap.createScaledBitmap(largeIcon, width, height, false);
            }
        } catch (Exception e) {
            return null;
        }   //In case resolution failed for some reason that we're not aware of.
        return null;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @param priority the priority to set
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @return the sound
     */
    public Uri getSound() {
        return sound;
    }

    /**
     * @param sound the sound to set
     */
    public void setSound(Uri sound) {
        this.sound = sound;
    }

    /**
     * Unlike the one-argument overload, this also sets soundEnabled.
     */
    public void setSound(Uri sound, boolean soundEnabled) {
        this.sound = sound;
        this.soundEnabled = soundEnabled;
    }

    /**
     * @return the soundEnabled
     */
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * @return the contentIntent
     */
    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    /**
     * @param contentIntent the contentIntent to set
     */
    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    /**
     * @return the notificationId
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * @param notificationId the notificationId to set
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the text
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(CharSequence text) {
        this.text = text;
    }

    /**
     * @return the smallIcon
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * @param smallIcon the smallIcon to set
     */
    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * @return ongoing flag
     */
    public boolean isOngoing() {
        return ongoing;
    }

    /**
     * @param ongoing the ongoing to set
     */
    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    /**
     * @return flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * @param flags the flags to set
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public CharSequence getContentText() {
        // Example: with groupingSubText null or "" and text "Hi", the result is "Hi"; with
        // groupingSubText "3 new", the result is "3 new".
        return TextUtils.isEmpty(groupingSubText) ? text : groupingSubText;
    }

    public void setGroupingSubText(CharSequence groupingSubText) {
        this.groupingSubText = groupingSubText;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    /**
     * Set the visibility of the notification (Visibility-Public/Private/Secret)
     *
     * @param visibility see{@link android.app.Notification#VISIBILITY_PRIVATE}
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * get the visibility of the notification (Visibility-Public/Private/Secret)
     */
    public int getVisibility() {
        return visibility;
    }

    @Override
    public String toString() {
        String notifData = "";
        notifData += "notificationId: " + notificationId + " title: " + title + " text: " + text + " groupingSubTitle: " + groupingSubTitle + " groupingSubText: " + groupingSubText + " ticker: " + ticker + " contentIntent" + contentIntent;
        return notifData;
    }

    /**
     * Returns null when groupingSubTitle is null or empty, otherwise a copy with a bold span over
     * its whole length.
     */
    public CharSequence getStyledGroupingSubTitle() {
        CharSequence groupingTitle = null;
        if (!TextUtils.isEmpty(groupingSubTitle)) {
            groupingTitle = new SpannableString(groupingSubTitle);
            ((SpannableString) groupingTitle).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                    groupingSubTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return groupingTitle;
    }

    public void setGroupingSubTitle(CharSequence groupingSubTitle) {
        this.groupingSubTitle = groupingSubTitle;
    }

    /**
     * @return notification actions
     */
    public List<NotificationAction> getActions() {
        return actions;
    }

    /**
     * @param action the action to add
     */
    public void addAction(NotificationAction action) {
        // No null or duplicate check is made; buildAndShow adds the actions in the order they were
        // added here.
        this.actions.add(action);
    }

    /**
     * @return inbox line for notification
     */
    public CharSequence getInboxLine() {
        // Builds one inbox row: a bold prefix followed by a space, then the content text. Example:
        // with no grouping subtitle, title "Sale" and text "50% off", the row is a bold "Sale"
        // followed by " 50% off".
        CharSequence inboxLine = "";

        // The grouping subtitle wins over the title and is already bold.
        if (!TextUtils.isEmpty(getStyledGroupingSubTitle())) {
            inboxLine = TextUtils.concat(getStyledGroupingSubTitle(), " ");
        } else if (!TextUtils.isEmpty(getTitle())) {
            // The bold span covers the whole title, and the trailing space is appended after the
            // span.
            inboxLine = new SpannableString(getTitle());
            ((SpannableString) inboxLine).setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
                    getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inboxLine = TextUtils.concat(inboxLine, " ");
        }

        if (!TextUtils.isEmpty(getContentText())) {
            inboxLine = TextUtils.concat(inboxLine, getContentText());
        } else {
            // Null text becomes "" here, so concat never receives null.
            inboxLine = TextUtils.concat(inboxLine, getText() != null ? getText() : "");

        }
        return inboxLine;
    }
}
