/*
 * Handles the global anti-virus dialog broadcast by opening a transparent activity that hosts a
 * dialog fragment. The fragment class is chosen from VIRUS_TYPE in the incoming fragment-argument
 * bundle. The same bundle is forwarded so the fragment receives the sender's arguments.
 */
package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.ui.activities.ScrAVTransperantActivity;
import com.bratavio.platform.scan.ui.avvulnerability.AVGlobalVulnerabilityFragment;
import com.bratavio.platform.scan.ui.avvulnerability.GlobalThreatFragment;

public class CardEventReceiverScan extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    // Any other action is ignored.
	    if(intent.getAction().equals("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG")) {
	        if(LogHelper.enabled)
	            LogHelper.logMessage("SCANNER", 3, "CardEventReceiver ACTION_ANTI_VIRUS_GLOBAL_DIALOG");

	        Bundle bundle = intent.getBundleExtra("EXTRA_FRAGMENT_ARGS");

	        Intent mActivity = null;

	        int virusType = bundle.getInt("VIRUS_TYPE");

	        if(LogHelper.enabled)
	            LogHelper.logMessage("SCANNER", 1, "CArdEventReceiver ACTION_ANTI_VIRUS_GLOBAL_DIALOG virusType="+virusType);


	        mActivity = new Intent(context, ScrAVTransperantActivity.class);

	        // NEW_TASK is needed because a receiver's Context is not an Activity. CLEAR_TOP closes
	        // any activities above an existing instance of this activity in its task.
	        mActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        // VIRUS_TYPE 3 selects the vulnerability fragment; any other value, including 0 when
	        // the key is absent, selects the threat fragment.
	        if(3 == virusType)
	            mActivity.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", AVGlobalVulnerabilityFragment.class.getName());
	        else
	            mActivity.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", GlobalThreatFragment.class.getName());

	        mActivity.putExtra("EXTRA_FRAGMENT_ARGS" , bundle);
	        context.startActivity(mActivity);
	    }
	}
}
