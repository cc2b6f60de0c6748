/*
 * Turns a broadcast whose extras carry an integer card type into one scan action: adding a
 * scan-now card, adding a scheduled scan card, or starting a system app scan. Exceptions from
 * those actions are caught and logged.
 */
package com.bratavio.platform.scan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;

public class AvCardReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		// A missing KEY_CARD_TYPE reads as 0, which matches no case and does nothing.
		int cardType = bundle.getInt("KEY_CARD_TYPE", 0);

		try
		{
			if(LogHelper.enabled)
	            LogHelper.logMessage("SCANNER", 1, "AVCardReceiver: card type: " + cardType);
			switch (cardType)
			{
			case 1:	//scan_now card
			    ScanUiHelper.addBackgroundScanNowCard();
				break;

			case 2:	//scan_schedule card
			    ScanUiHelper.addScheduleScanNowCard();
				break;

			case 3:
				AntiVirusController.executeSystemAppScan();
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
		    if(LogHelper.enabled)
		        LogHelper.logWithThrowable("SCANNER", 5, "AVCardReceiver: ", e);
		}
	}
}
