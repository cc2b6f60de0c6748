package com.bratavio.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.WindowManager;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.contacts.WebViewFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.licensehelper.LicenseHelper;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.ui.R;

import java.net.MalformedURLException;
import java.net.URL;

public class IntruderHelper
{
    public static void openAssetPage (Context context, String assetPath, int analyticsScreenName, String analyticsScreenPrefix)
	{
		// A blank path opens nothing. The localized asset path is resolved before the URL is
		// built.
		if (!StringUtils.isBlank(assetPath))
		{
			String url = "file:///android_asset/" + ResourceHelper.getLocalizedAssetPath(assetPath);
			// Passes onlyIfConnected as false, since a local asset needs no network, and uses the
			// license header as the screen title.
			openUrl(context, url, AppResources.StringRes.screen_title_license_header, analyticsScreenName, analyticsScreenPrefix, false);
		}
	}

	public static void openUrl (Context context, String url, int screenTitle, int analyticsScreenName, String analyticsScreenPrefix, boolean onlyIfConnected)
	{
		if (!StringUtils.isBlank(url))
		{
			// The connectivity check applies only when the caller asks for it; otherwise the page
			// opens even while offline.
			if (	onlyIfConnected &&
					!NetworkUtil.isConnected(ApplicationManager.getAppContext())	)
			{
				showFragmentDialog(context);
			}
			else
			{
				URL parsedUrl = null;
				try
				{
					// new URL throws MalformedURLException for text it cannot parse, which lands
					// in the catch below, so nothing is opened.
					parsedUrl = new URL(url);
					if (	parsedUrl != null &&
							"https".equalsIgnoreCase(parsedUrl.getProtocol())	)
					{
						Intent intent = new Intent(  Intent.ACTION_VIEW, 
								Uri.parse(url) );
						
						context.startActivity(intent);
					}
					else
					{
						// Non-https pages are shown inside the app
						Intent intent = new Intent(context, BaseActionBarActivity.class);
						// The fragment is named by its class, with the URI, title and analytics
						// name passed in a separate argument bundle under EXTRA_FRAGMENT_ARGS.
						intent.putExtra("EXTRA_FRAGMENT_NAME", WebViewFragment.class.getName());
						Bundle fragmentArgs = new Bundle();
						fragmentArgs.putString("URI", url);
						fragmentArgs.putString("SCREEN_TITLE", ResourceHelper.getStringResource(screenTitle));
						// The analytics name is the prefix followed by the resolved string; for
						// example, prefix "Help_" with string "Faq" gives "Help_Faq".
						fragmentArgs.putString("SCREEN_ANALYTICS_NAME",
								analyticsScreenPrefix + ResourceHelper.getStringResource(analyticsScreenName));
						intent.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArgs);

						context.startActivity(intent);
					}
				}
				catch (MalformedURLException e)
				{
					if (LogHelper.enabled)
                    {
                    	LogHelper.logWithThrowable( "GENERAL", 
								5, 
								"UiUtil::openUrl():MalformedURLException.", 
								e);
                    }
				}
			}
		}
	}

	/**
	 * The dialog is shown only when the context is a FragmentActivity. A null context or any
	 * other context does nothing.
	 */
	public static void showFragmentDialog (Context context)
	{
		if (	context != null &&
		        context instanceof FragmentActivity	)
		{
			BaseDialogFragment dlgFragment = DialogFactory.createNoNetworkDialog();
			FragmentHelper.showFragment((FragmentActivity) context, dlgFragment, null);
		}
	}

	/**
	 * Returns null for a blank link. Otherwise it returns two formatted messages joined by a blank
	 * line, the second filled with LicenseHelper.getPromoteLink().
	 */
	public static String buildShareText (String appLink)
	{
		String text = null;
		if (!StringUtils.isBlank(appLink))
		{
			text = ResourceHelper.getFormattedString(AppResources.StringRes.msg_tip_template, new Object[]{appLink}) +
					"\n\n" + ResourceHelper.getFormattedString(AppResources.StringRes.msg_share_template,
                            new Object[]{LicenseHelper.getPromoteLink()});
		}
		return text;
	}
    
    public static int getAdWidth (Context context)
    {
    	WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display disp = wmgr.getDefaultDisplay();
    	Point min = new Point();
    	// min.x receives the display width in pixels.
    	disp.getSize(min);
    	int adSideMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_side_margin);
    	// Example: a 1080-pixel width and a 40-pixel margin pass 1040 to scaleForDensity, and the
    	// int cast drops any fraction.
    	return (int) ToastUtils.scaleForDensity( min.x - adSideMargin, context);
    }

	public static int getAdDialogWidth (Context context)
    {
	    WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wmgr.getDefaultDisplay();
	    Point min = new Point();
	    disp.getSize(min);

	    // Same computation as getAdWidth, but subtracting the dialog side-margin dimension
	    // instead.
	    int adSideMargin = context.getResources().getDimensionPixelSize(R.dimen.ad_dialog_side_margin);
	    return (int) ToastUtils.scaleForDensity( min.x - adSideMargin, context);
    }

}
