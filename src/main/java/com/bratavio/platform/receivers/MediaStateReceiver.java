/*
 * Tracks the state of each storage volume and posts an event with code 30 when a volume changes
 * state in certain ways. Each media broadcast is reduced to a numeric state and stored under the
 * volume's canonical path. The new state is then compared with the previous one for that path. A
 * removal or bad removal always posts. An unmount posts only right after a removal, and a mount
 * posts only right after a check.
 */
package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaStateReceiver extends BroadcastReceiver {

	/**
	 * Static, so the states outlive each receiver instance and are shared by every broadcast in
	 * the process.
	 */
	private static Map<String, Integer> mediaStates = new HashMap<String, Integer>();

	public static final int getMediaState(String target) {
		Integer state = mediaStates.get(target);
		// A path never seen reports 0, which no action maps to, so the transition checks below
		// fail for it.
		if(state == null) {
			return 0;
		} else {
			return state;
		}
	}

	// States: 1 removed, 2 unmounted, 3 checking, 4 mounted, 5 bad removal
	private static int mapActionToState(String action) {
		int newState;
		switch(action) {
			case Intent.ACTION_MEDIA_EJECT:
				newState = 1;
				break;
			case Intent.ACTION_MEDIA_UNMOUNTED:
				newState = 2;
				break;
			case Intent.ACTION_MEDIA_CHECKING:
				newState = 3;
				break;
			case Intent.ACTION_MEDIA_MOUNTED:
				newState = 4;
				break;
			case Intent.ACTION_MEDIA_BAD_REMOVAL:
				newState = 5;
				break;
			default:
				// Throwing here aborts onReceive before the map is updated.
				throw new IllegalArgumentException("Illegal media broadcast action received");
		}
		return newState;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		File u = new File(intent.getData().getPath());
		String canonPath;
		try {
			// The canonical form makes different spellings of one mount point share a single
			// entry.
			canonPath = u.getCanonicalPath();
		} catch (IOException e) {
			canonPath = u.getAbsolutePath();
		}
		int oldState = getMediaState(canonPath);
		int newState = mapActionToState(intent.getAction());
		// Stored before the switch, so a broadcast that posts nothing still becomes the baseline
		// for the next one.
		mediaStates.put(canonPath, newState);
		switch(newState) {
			case 2:
				// For example, EJECT then UNMOUNTED gives old 1 and new 2 and posts 16, while two
				// UNMOUNTED broadcasts in a row post nothing.
				if(oldState == 1) {
					ApplicationManager.getInstance().postEvent(30, canonPath, 16);
				}
				break;
			case 1:
			case 5:
				ApplicationManager.getInstance().postEvent(30, canonPath, 34);
				break;
			case 4:
				if(oldState == 3) {
					ApplicationManager.getInstance().postEvent(30, canonPath, 15);
				}
				break;
		}
	}

}
