/*
 * Shared parsed content URI for reading the SMS inbox.
 */
package com.bratavio.platform.callblockui.ui;

import android.net.Uri;

public interface SmsInboxUris {
    Uri inboxUri = Uri.parse("content://sms/inbox");
}
