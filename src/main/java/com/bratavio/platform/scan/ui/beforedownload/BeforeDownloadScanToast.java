/*
 * Shows a floating status banner over other apps while a download is scanned, placed from the
 * screen area recorded in ScanBeforeDownloadController.lastEventBounds. Callers on any thread use
 * the post methods, which hand the message text and status code to the main looper. There,
 * showToast inflates and adds the view, and updateToast restyles and repositions it.
 * applyStatusStyle maps the integer status to colors and icons, and hasRiskDetails decides whether
 * a tap opens the risk details screen. updateToast relies on the views found by showToast, and
 * removeToast detaches the view, stops any pending dismiss timer and clears isShowing.
 */
package com.bratavio.platform.scan.ui.beforedownload;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.PrivacyTypes;
import com.bratavio.platform.scan.antivirus.ScanBeforeDownloadController;
import com.bratavio.platform.scan.ui.activities.ScrScanRiskDetails;
import com.bratavio.platform.scan.ui.avvulnerability.RiskDetailsFragment;
import com.bratavio.platform.utils.ResourceHelper;

public class BeforeDownloadScanToast implements View.OnClickListener {

    private Context context;
    /**
     * Set by showToast and updateToast before any window call, and cleared when addView fails or
     * the view is removed; removeToast only calls removeView while it is non-null.
     */
    private WindowManager windowManager;
    private View toastView;
    private TextView messageText;
    private RelativeLayout baseLayout;
    private ImageView logoImage;
    private ImageView statusImage, arrowImage;
    /**
     * Set true only after addView succeeds and set false by removeToast; a failed addView leaves
     * the previous value.
     */
    public boolean isShowing;
    /**
     * At most one dismiss timer is kept; scheduling a new one cancels the old one.
     */
    private CountDownTimer dismissTimer;
    /**
     * Last status applied to the view, read by onClick to tell the details screen which result to
     * show.
     */
    private int status;

    public BeforeDownloadScanToast(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached manager or fetches the system service without storing it; callers assign
     * the result to windowManager themselves, and createLayoutParams depends on that field.
     */
    private WindowManager getWindowManager() {
        if (null == windowManager) {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        } else
            return windowManager;
    }

    private void showToast(String statusMessage, int status) {

        // Stored first so that onClick reports the status the view is currently showing.
        this.status = status;
        // Inflate layout with message
        toastView = LayoutInflater.from(context).inflate(PrivacyTypes.Layouts.before_download_scan_toast, null);
        messageText = (TextView) toastView.findViewById(PrivacyTypes.ViewIds.tvMessage);
        if (null != messageText) messageText.setText(statusMessage);
        baseLayout = (RelativeLayout) toastView.findViewById(PrivacyTypes.ViewIds.llBase);
        logoImage = (ImageView) toastView.findViewById(PrivacyTypes.ViewIds.ivLogo);
        arrowImage = (ImageView) toastView.findViewById(PrivacyTypes.ViewIds.ivArrow);
        statusImage = (ImageView) toastView.findViewById(PrivacyTypes.ViewIds.ivStatus);

        // Styling runs before addView, so the window first appears with its final colors and
        // icons.
        applyStatusStyle(status);

        // Must be assigned before createLayoutParams, which reads this field directly for display
        // metrics.
        windowManager = getWindowManager();
        // If addView throws, the exception is logged, windowManager is cleared and isShowing stays
        // false. The click setup below still runs.
        try {
            //finally adding to window.
            windowManager.addView(toastView, createLayoutParams());
            isShowing = true;
        } catch (Exception e) {
            windowManager = null;
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace("BEFORE DOWNLOAD SCAN", Log.WARN, "showToast: ", e, true);
            }
        }
        // A tap opens the details screen only for statuses hasRiskDetails accepts, and the arrow
        // hint is shown in exactly those cases.
        if (hasRiskDetails(status)) {
            toastView.setOnClickListener(this);
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            toastView.setOnClickListener(null);
            arrowImage.setVisibility(View.GONE);
        }

    }

    /**
     * Restyles the existing view in place and applies placement again, so the banner follows the
     * latest lastEventBounds; nothing is inflated here.
     */
    private void updateToast(String statusMessage, int status) {

        this.status = status;
        if (null != messageText) messageText.setText(statusMessage);
        applyStatusStyle(status);

        // Fetched again because removeToast or a failed addView may have cleared the field; if
        // updateViewLayout fails, the exception is only logged at debug level and the click setup
        // below still runs.
        windowManager = getWindowManager();
        try {
            windowManager.updateViewLayout(toastView, createLayoutParams());
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace("BEFORE DOWNLOAD SCAN", Log.DEBUG, "updateToast: ", e, true);
            }
        }

        if (hasRiskDetails(status)) {
            toastView.setOnClickListener(this);
            arrowImage.setVisibility(View.VISIBLE);
        } else {
            toastView.setOnClickListener(null);
            arrowImage.setVisibility(View.GONE);
        }

    }

    /**
     * Builds overlay window parameters that are not focusable and not touch-modal, so input
     * outside the banner reaches the app beneath; the window is laid out in full-screen
     * coordinates.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
                PixelFormat.TRANSLUCENT);

        // On API 17 and above, height and width are the real display size including system bars,
        // while actualHeight is the usable height from getMetrics; older devices lack
        // getRealMetrics, so all three values come from getMetrics and height equals actualHeight.
        DisplayMetrics metrics = new DisplayMetrics();

        int width;
        int height;
        int actualHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            height = metrics.heightPixels;
            width = metrics.widthPixels;
            windowManager.getDefaultDisplay().getMetrics(metrics);
            actualHeight = metrics.heightPixels;
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
            height = metrics.heightPixels;
            width = metrics.widthPixels;

            windowManager.getDefaultDisplay().getMetrics(metrics);
            actualHeight = metrics.heightPixels;
        }

        final int lparamHeight = context.getResources().getDimensionPixelSize(PrivacyTypes.Dimens.scan_toast_height);

        if (LogHelper.enabled) {
            LogHelper.logMessage("BEFORE DOWNLOAD SCAN", Log.DEBUG, "setLayoutParams: " + "TOP: " + ScanBeforeDownloadController.lastEventBounds.top
                    + " Bottom: " + ScanBeforeDownloadController.lastEventBounds.bottom + " Actual height: " + actualHeight + " Total height: " + height);
        }

        // Portrait case, for example with height 2400, actualHeight 2280 and lparamHeight 150:
        // bounds ending at 2400 put the banner at y 2280 with no gravity, while bounds ending at
        // 1800 put it at y 1650, one scan_toast_height above the bottom of the bounds.
        if (height > width) {
            if (ScanBeforeDownloadController.lastEventBounds.bottom == height) {
                params.x = 0;
                params.y = actualHeight;
                params.gravity = Gravity.NO_GRAVITY;
            } else {
                params.x = 0;
                params.y = ScanBeforeDownloadController.lastEventBounds.bottom - lparamHeight;
                params.gravity = -2;
            }
        } else {
            // Landscape, and also a square screen since height must strictly exceed width,
            // additionally moves x to the left edge of the bounds.
            params.x = ScanBeforeDownloadController.lastEventBounds.left;
            params.y = ScanBeforeDownloadController.lastEventBounds.bottom - lparamHeight;
            params.gravity = -2;
        }


        // The banner spans the width of the recorded bounds, and its height follows the inflated
        // content rather than scan_toast_height.
        params.width = ScanBeforeDownloadController.lastEventBounds.width();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return params;
    }

    /**
     * Status 1, 8 and 9 hide the status icon; 8 and 9 swap the logo for their own icon and use
     * gray text, 1 uses black text, and every other code uses white text. Codes 10, 11 and any
     * unlisted value share the unknown style.
     */
    private void applyStatusStyle(int status) {
        int statusColor;
        int logoRes = PrivacyTypes.Drawables.ic_appicon;
        // A value of -1 means no status icon is set, so the image keeps whatever it showed before.
        int statusRes = -1;
        int textColor;

        switch (status) {
            case 3:
                statusColor = PrivacyTypes.Colors.colorRiskMalware;
                statusRes = PrivacyTypes.Drawables.ic_scan_malware;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 1:
                statusColor = PrivacyTypes.Colors.colorScanning;
                textColor = PrivacyTypes.Colors.colorTextBlack;
                statusImage.setVisibility(View.GONE);
                break;

            case 2:
                statusColor = PrivacyTypes.Colors.colorNoRisk;
                statusRes = PrivacyTypes.Drawables.ic_scan_no_risk;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 10:
                statusColor = PrivacyTypes.Colors.colorUnknown;
                statusRes = PrivacyTypes.Drawables.ic_scan_unknown;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 8:
                statusColor = PrivacyTypes.Colors.colorNoNetwork;
                logoRes = PrivacyTypes.Drawables.ic_scan_no_network;
                textColor = PrivacyTypes.Colors.colorTextGray;
                statusImage.setVisibility(View.GONE);
                break;

            case 4:
                statusColor = PrivacyTypes.Colors.colorRiskAdware;
                statusRes = PrivacyTypes.Drawables.ic_scan_adware_pua;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 5:
                statusColor = PrivacyTypes.Colors.colorRiskPUA;
                statusRes = PrivacyTypes.Drawables.ic_scan_adware_pua;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 6:
                statusColor = PrivacyTypes.Colors.colorRiskSuspicious;
                statusRes = PrivacyTypes.Drawables.ic_scan_suspicious;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            case 9:
                statusColor = PrivacyTypes.Colors.colorTimeout;
                logoRes = PrivacyTypes.Drawables.ic_scan_timeout;
                textColor = PrivacyTypes.Colors.colorTextGray;
                statusImage.setVisibility(View.GONE);
                break;

            case 11:
                statusColor = PrivacyTypes.Colors.colorUnknown;
                statusRes = PrivacyTypes.Drawables.ic_scan_unknown;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;

            default:
                statusColor = PrivacyTypes.Colors.colorUnknown;
                statusRes = PrivacyTypes.Drawables.ic_scan_unknown;
                textColor = PrivacyTypes.Colors.colorTextWhite;
                statusImage.setVisibility(View.VISIBLE);
                break;
        }


        if (null != messageText) messageText.setTextColor(ResourceHelper.getColorResource(textColor));

        if (null != baseLayout) {
            // mutate gives this view its own drawable state, so recoloring does not change other
            // views that use the same background resource; the background must be a
            // GradientDrawable for the cast to succeed.
            GradientDrawable drawable = (GradientDrawable) baseLayout.getBackground().mutate();
            drawable.setColor(ResourceHelper.getColorResource(statusColor));
        }

        if (null != statusImage && -1 != statusRes) statusImage.setImageResource(statusRes);

        if (null != logoImage) logoImage.setImageResource(logoRes);
    }

    /**
     * True for 3, 4, 5, 6, 10 and 11; 1, 2, 8, 9 and any other code give false.
     */
    private boolean hasRiskDetails(int status) {
        return (4 == status
                || 3 == status
                || 5 == status
                || 11 == status
                || 10 == status
                || 6 == status);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ScrScanRiskDetails.class);
        // The details screen receives the fragment class to host and a bundle holding the current
        // status.
        intent.putExtra("fragmentdialogclass", RiskDetailsFragment.class);
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("status", status);
        intent.putExtra("fragmentarguments", fragmentArgs);
        // Required because context may not be an Activity, and starting an activity from another
        // kind of context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // startActivity runs first, so if it throws, the banner is not removed.
        removeToast();
    }

    /**
     * Safe to call from any thread: the text travels in obj and the status in arg1 to a Handler
     * bound to the main looper, where showToast touches the views. A new Handler is created for
     * each call.
     */
    public void postShowToast(final String statusMessage, final int status) {
        Message dataPack = new Message();
        dataPack.obj = statusMessage;
        dataPack.arg1 = status;
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message data) {
                showToast((String) data.obj, data.arg1);
            }
        };
        mHandler.sendMessage(dataPack);
    }

    public void postUpdateToast(final String statusMessage, final int status) {
        Message dataPack = new Message();
        dataPack.obj = statusMessage;
        dataPack.arg1 = status;
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message data) {
                updateToast((String) data.obj, data.arg1);
            }
        };
        mHandler.sendMessage(dataPack);
    }

    /**
     * delayMillis is captured by the handler rather than sent in the Message, and the dismiss
     * countdown starts only after the update has run on the main thread.
     */
    public void postUpdateToastThenDismiss(final String statusMessage, final int status, final long delayMillis) {
        Message dataPack = new Message();
        dataPack.obj = statusMessage;
        dataPack.arg1 = status;
        Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message data) {
                updateToast((String) data.obj, data.arg1);
                scheduleDismiss(delayMillis);
            }
        };
        mHandler.sendMessage(dataPack);
    }

    /**
     * Called from the main thread here, so the timer's callbacks arrive there too; the 2000 ms
     * tick does nothing, and only onFinish matters.
     */
    private void scheduleDismiss(long delayMillis) {
        if (null != dismissTimer) dismissTimer.cancel();
        dismissTimer = new CountDownTimer(delayMillis, 2000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                removeToast();
            }
        };
        dismissTimer.start();
    }

    /**
     * Can be called repeatedly: removeView runs only while windowManager is set, and isShowing
     * ends false even if removal throws. If removeView throws, the steps after it are skipped, so
     * windowManager and the timer stay as they were.
     */
    public void removeToast() {
        try {
            // Reset to 10 on every call, so a later click reads 10 unless a new status is applied
            // first.
            this.status = 10;
            if (null != windowManager) {
                windowManager.removeView(toastView);
                windowManager = null;
            }
            if (null != dismissTimer) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithStackTrace("BEFORE DOWNLOAD SCAN", Log.WARN, "removeScanStatusWindow", e, true);
            }
        }
        isShowing = false;
    }

}
