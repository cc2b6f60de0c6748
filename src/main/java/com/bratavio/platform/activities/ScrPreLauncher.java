/*
 * Routing activity that flushes LogStub and then picks a target. It opens the initialization
 * screen when the encrypted first-load preference is true or missing, and otherwise the launcher
 * screen with the incoming extras copied over. If the target activity can't be found, a long toast
 * is shown instead. In every case this activity finishes at once without showing any UI.
 */
package com.bratavio.platform.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.java.common.AesEncryptor;
import com.bratavio.lib.exception.util.EncryptedPrefs;
import com.bratavio.platform.analytics.LogStub;
import com.bratavio.platform.license.ui.activities.ScrLauncher;
import com.bratavio.platform.utils.ToastUtils;

public class ScrPreLauncher extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogStub.flush();
		Intent intent;
		if (EncryptedPrefs.getBoolean(this, "Mobsec", "PREF_IS_FIRST_LOAD", true)) {
			intent = new Intent(this, ScrInitialization.class);
		} else {
			Bundle extras = getIntent().getExtras();
			intent = new Intent(this, ScrLauncher.class);
			if (extras != null) {
				intent.putExtras(extras);
			}
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			ToastUtils.showToast(AesEncryptor.resolveConstant("E59080E6A080E6A480E78C80E28080E6A480E78C80E28080E6B880E6BC80E79080E28080E68480E28080E69C80E69480E6B880E79480E6A480E6B880E69480E28080E68C80E6BC80E78080E7A480E2B880"), Toast.LENGTH_LONG);
		}
		finish();
		
	}

}
