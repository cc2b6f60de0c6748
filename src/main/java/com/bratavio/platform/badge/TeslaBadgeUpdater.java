package com.bratavio.platform.badge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class TeslaBadgeUpdater extends DashboardUiNotifier {

	protected TeslaBadgeUpdater() {
		super(null);
	}

	@Override
	public List<String> getSupportedPackages() {
		return Arrays.asList("com.teslacoilsw.launcher");
	}

	@Override
	protected void updateBadgeCount(int count) throws BadgeException {
		// An IllegalArgumentException, which occurs when the launcher lacks the provider, is
		// ignored, so the update does nothing.
		try {
			// Identifies this app's component as "package/class".
			String tag = getPackageName() + "/" + getClassName();
			ContentValues values = new ContentValues();
			values.put("tag", tag);
			values.put("count", count);
			ContentResolver cr = context.getContentResolver();
			Uri baseUri = Uri.parse("content://com.teslacoilsw.notifier");
			cr.insert(baseUri.buildUpon().appendPath("unread_count").build(),
					values);
		} catch (IllegalArgumentException e) {
			// this occurs when teslaLauncher doesn't have the
			// corresponding provider
		} catch (Exception e) {
			// Only the message is kept, and the original stack trace is lost.
			throw new BadgeException(e.getMessage());
		}
	}
}
