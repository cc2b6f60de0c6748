package com.bratavio.platform.badge;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public class AdwBadgeUpdater extends DashboardUiNotifier {

	protected AdwBadgeUpdater() {
		super(null);
	}

	@Override
	public List<String> getSupportedPackages() {
		return Arrays.asList("com.anddoes.launcher");
	}

	@Override
	protected void updateBadgeCount(int count) {
		Intent intent = new Intent(
				"com.anddoes.launcher.COUNTER_CHANGED");
		intent.putExtra("package", getPackageName());
		intent.putExtra("count", count);
		intent.putExtra("class", getClassName());
		// No error reaches the caller if the launcher is absent or ignores the broadcast.
		context.sendBroadcast(intent);
	}
}
