/*
 * Static UI helpers. Most methods pass a message and a duration straight to a matching ToastHelper
 * method; the ById variants first resolve a string resource, either through ToastHelper or
 * ResourceHelper. The others are a whitespace-rejecting input filter, a network check that shows a
 * toast, 12/24-hour time formatting, the app's own launch intent, and density scaling. None holds
 * state apart from the one shared filter instance.
 */
package com.bratavio.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Toast;

import com.bratavio.lib.net.NetworkUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;

public class ToastUtils
{
  /**
   * If any inserted character is whitespace, the whole inserted chunk is rejected. Returning ""
   * drops the chunk, and returning null keeps the source unchanged. For example, pasting "a b"
   * inserts nothing.
   */
  public static InputFilter whitespaceFilter = new InputFilter()
  {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
      for (; start < end; start++) {
        if (Character.isWhitespace(source.charAt(start))) {
          return "";
        }
      }
      return null;
    }
  };
  
  /**
   * The filter is appended after the field's existing filters instead of replacing them. Calling
   * this twice adds it twice.
   */
  public static void addWhitespaceFilter(EditText editText)
  {
    InputFilter[] currentFilters = editText.getFilters();
    int j = currentFilters.length;
    InputFilter[] filters = new InputFilter[j + 1];
    System.arraycopy(currentFilters, 0, filters, 0, j);
    filters[j] = whitespaceFilter;
    editText.setFilters(filters);
  }
  
  /**
   * The make variants return the Toast that ToastHelper gives back; the show variants return
   * nothing.
   */
  public static Toast makeToast(String message, int duration)
  {
    return ToastHelper.showToast(message, duration);
  }
  
  public static void showToast(String message, int duration)
  {
    ToastHelper.showCustomToast(message, duration);
  }
  
  public static Toast makeToastById(int message, int duration2)
  {
    return ToastHelper.showToastResId(message, duration2);
  }
  
  public static void showToastById(int message, int duration)
  {
    ToastHelper.showCustomToastResId(message, duration);
  }
  
  public static void showAlertById(int message, int duration)
  {
    ToastHelper.showOverlayToastResId(message, duration);
  }
  
  public static void showNoticeById(int message, int duration)
  {
    ToastHelper.showOverlayCustomToastResId(message, duration);
  }
  
  /**
   * The result is false only when NetworkUtil reports a connection and
   * getConnectivityStatus(context, 1) returns 0. If there is no connection, a no-network toast is
   * shown and true is returned. A connection with a non-zero status shows the mobile/wifi toast
   * and also returns true.
   */
  public static boolean checkNetworkAvailable()
  {
    boolean ret = true;
    if (NetworkUtil.isConnected(ApplicationManager.getAppContext())) {
      if (NetworkUtil.getConnectivityStatus(ApplicationManager.getAppContext(), 1) == 0) {
        ret = false;
      } else {
        makeToast(ApplicationManager.getAppContext().getString(AppResources.StringRes.phone_msg_updt_network_mobile_wifi_desc), Toast.LENGTH_LONG);
      }
    } else {
      makeToast(ApplicationManager.getAppContext().getString(AppResources.StringRes.phone_msg_updt_network_none_desc), Toast.LENGTH_LONG);
    }
    return ret;
  }
  
  /**
   * In 12-hour mode, 0 becomes 12 AM and hours above 12 lose 12, and the hour is not padded: (0,5)
   * gives "12:05 AM", (13,30) gives "1:30 PM". In 24-hour mode, (7,0) gives "07:00".
   */
  public static String formatTime(int hour, int minute)
  {
    boolean is24HourFormat = DateFormat.is24HourFormat(ApplicationManager.getAppContext());
    String hourPart = "";
    if (!is24HourFormat)
    {
      boolean isMorning = hour < 12;
      hourPart = isMorning ? " AM" : " PM";
      if (hour > 12) {
        hour -= 12;
      } else if (hour == 0) {
        hour = 12;
      }
    }
    String hourStr;
    if (is24HourFormat)
    {
      hourStr = hour == 0 ? "00" : hour < 10 ? "0" + hour : hour + "";
    }
    else {
      hourStr = hour + "";
    }
    String minuteStr;
    if (minute == 0) {
      minuteStr = "00";
    } else {
      minuteStr = minute < 10 ? "0" + minute : minute + "";
    }
    if (is24HourFormat) {
      return hourStr + ":" + minuteStr;
    }
    return hourStr + ":" + minuteStr + hourPart;
  }
  
  public static void showAlert(String message, int duration)
  {
    ToastHelper.postToast(message, duration);
  }
  
  public static void showStatusById(int message, int duration)
  {
    ToastHelper.postToastResId(message, duration);
  }
  
  public static void showStatus(String message, int duration)
  {
    ToastHelper.postCustomToast(message, duration);
  }
  
  public static void showNotification(int notificationId, int messageId, String title, int iconId, String actionLabel, int actionIcon, Bitmap largeIcon, int smallIcon)
  {
    ToastHelper.postImageToast(notificationId, messageId, title, iconId, actionLabel, actionIcon, largeIcon, smallIcon);
  }
  
  public static void showBanner(String message, int duration)
  {
    ToastHelper.postOverlayToast(message, duration);
  }
  
  /**
   * The resource is resolved with ResourceHelper before posting. showErrorById and showWarning
   * both end in postOverlayCustomToast.
   */
  public static void showBannerById(int message, int duration)
  {
    ToastHelper.postOverlayToast(ResourceHelper.getStringResource(message), duration);
  }
  
  public static void showWarningById(int message, int duration)
  {
    ToastHelper.postOverlayToastFront(ResourceHelper.getStringResource(message), duration);
  }
  
  public static void showErrorById(int message, int duration)
  {
    ToastHelper.postOverlayCustomToast(ResourceHelper.getStringResource(message), duration);
  }
  
  public static void showWarning(String message, int duration)
  {
    ToastHelper.postOverlayCustomToast(message, duration);
  }
  
  public static Intent getLaunchIntent(Context context)
  {
    Intent ret = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // FLAG_ACTIVITY_NEW_TASK is needed to start from a non-activity context.
    ret.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // CLEAR_TOP brings an existing instance of the launch activity forward and finishes the
    // activities above it.
    ret.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return ret;
  }
  
  public static float scaleForDensity(float value, Context context)
  {
    // Pixels are converted to density-independent units against the 160 dpi baseline. At 320 dpi,
    // 48 becomes 48 / 2.0 = 24.
    return value / (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
  }
}
