/*
 * Shows a one-tap memory boost as an overlay animation placed over the home-screen widget that
 * launched it. onCreate takes one of four paths: an unlicensed device or missing settings opens
 * the dashboard; a widget configure request adds a home shortcut and answers RESULT_CANCELED; a
 * recent optimization shows a toast; otherwise it positions the animation from the intent's source
 * bounds and starts OptimizeTask. The task runs the animation, calls OptimizationHelper off the
 * main thread, then shows the freed percentage and closes after five seconds. Once the animation
 * ends, a tap on the content's parent also closes the activity, and onDestroy cancels a
 * still-running task.
 */
package com.bratavio.platform.optimization.ui.activities;

import com.bratavio.lib.logging.LogHelper;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.bratavio.java.status.DeviceSettings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.antitheft.util.HomeShortcutUtil;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.R;
import com.bratavio.platform.optimization.settings.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.optimization.ui.views.OptAnimationImageView;
import com.bratavio.platform.utils.ToastUtils;

public class OneTapWidgetActivity extends Activity implements View.OnClickListener, OptAnimationImageView.AnimationListener{

    /**
     * Top-left of the icon in window pixels, filled by computeWidgetPosition; both stay 0 when the
     * intent carries no source bounds.
     */
    private int xOffset;
    private int yOffset;
    private OptAnimationImageView animationView;
    /**
     * Kept so onDestroy can cancel it; it is set to null after cancelling.
     */
    private OptimizeTask optimizeTask;
    /**
     * Only its parent is used, as the close-on-tap target once the animation ends.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A zero transition makes the overlay appear without an animation; every lifecycle
        // callback below repeats this for the same reason.
        overridePendingTransition(0, 0);

        DeviceSettings deviceSettings = ApplicationManager.getInstance().getDeviceSettings();
        // A null settings object is handled the same as an unlicensed device.
        if(deviceSettings == null || !deviceSettings.isLicensed()){
            // The result has to be set before finish(), or a widget host waiting on a configure
            // request gets no extras back.
            setResultIfConfigure();
            OptimizationUiHelper.getInstance().openDashboard(this);
            finish();
            return;
        }

        if (isConfigureIntent()) {
            if(LogHelper.enabled){
                LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Started for widget cofiguration");
            }
            AnalyticsTracker.getInstance().sendEvent("Optimize Widget", "Functionality", getString(R.string.analytics_one_tap_widget_added_manually), null);
            // The widget itself is not placed: the configure request is answered with
            // RESULT_CANCELED, which tells the host to drop it, while the shortcut takes its
            // place.
            HomeShortcutUtil.addShortcut(getApplicationContext(), true, false);

            Intent out = new Intent();
            // The original extras go back so the host can match the result to its appWidgetId.
            out.putExtras(getIntent().getExtras());
            setResult(RESULT_CANCELED, out);
            finish();
            return;
        }

        // Returns before any layout is inflated, so the toast is the only thing the user sees.
        if (OptimizationSettings.isRecentlyOptimized(getApplicationContext())) {
            ToastUtils.showToastById(R.string.strings_opt_settings_optimize_now_card_result_already_optimized, Toast.LENGTH_SHORT);
            if(LogHelper.enabled){
                LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Already optimized");
            }
            AnalyticsTracker.getInstance().sendEvent("Optimize Widget", "Functionality", getString(R.string.analytics_one_tap_widget_already_optimized), null);
            finish();
            return;
        }

        setContentView(R.layout.one_tab_widget_layout);
        contentView = findViewById(R.id.vgContent);

        animationView = (OptAnimationImageView) findViewById(R.id.btn_animation);
        // Must run before setup, because it fills xOffset and yOffset, which setup reads.
        boolean isEnableShadow = computeWidgetPosition();
        animationView.setup(ApplicationManager.getAppContext(), isEnableShadow,
                xOffset, yOffset);

        optimizeTask = new OptimizeTask();
        // Parallel execution keeps the boost from queuing behind other AsyncTasks on the default
        // serial executor.
        AsyncTaskCompat.executeParallel(optimizeTask, new Void[0]);

        AnalyticsTracker.getInstance().sendEvent("Optimize Widget", "Functionality", getString(R.string.analytics_one_tap_widget_clicked), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
        if(LogHelper.enabled){
            LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onStart");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        if(LogHelper.enabled){
            LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onPause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(0, 0);
        if(LogHelper.enabled){
            LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onStop");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
        if(LogHelper.enabled){
            LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onBackPressed");
        }
        AnalyticsTracker.getInstance().sendEvent("Optimize Widget", "Functionality", getString(R.string.analytics_one_tap_widget_back_pressed), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(LogHelper.enabled){
            LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: onDestroy");
        }
        overridePendingTransition(0, 0);
        if(optimizeTask != null){
            if(LogHelper.enabled){
                LogHelper.logMessage("OPTIMIZE_ONE_TAP", 1, "OneTapBoost: Cancelling optimize task");
            }
            // With cancel(true), onPostExecute is never called, so showResult cannot reach the
            // views of a destroyed activity.
            optimizeTask.cancel(true);
            optimizeTask = null;
        }
    }

    private boolean isConfigureIntent() {
        String action = getIntent().getAction();
        // A missing action counts as an ordinary launch, not a configure request.
        return action != null ? AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                .equals(action) : false;
    }

    private void setResultIfConfigure() {
        if(isConfigureIntent()){
            Intent out = new Intent();
            out.putExtras(getIntent().getExtras());
            setResult(RESULT_CANCELED, out);
        }
    }

    /**
     * Makes the window full screen, anchored top-left, so offsets measured from the widget bounds
     * land in the right place. The icon is centred on the widget: with centerX 900 and icon width
     * 120, xOffset is 840. With a y of 400, icon height 120 and a status bar of 72, the top is 400
     * - 60 - 72 = 268. The shadow flag is true when the icon's left edge is in the right half; on
     * a 1080-pixel screen, 840 >= 540 gives true.
     */
    private boolean computeWidgetPosition() {
        boolean isEnableShadow = false;

        Rect widgetPosition = getIntent().getSourceBounds();
        if(widgetPosition != null){
            LayoutParams params = getWindow().getAttributes();
            int 	statusBarHeight = getStatusBarHeight(getApplicationContext());
            int yOffset	=	computeYOffset(widgetPosition);

            // The bitmap is decoded only to read its size and is recycled right away.
            Bitmap 	icon 			= 	BitmapFactory.decodeResource(getResources(), R.drawable.icon_static_state);
            int		iconWidth		=	icon.getWidth();
            int		iconHeight		=	icon.getHeight();
            icon.recycle();

            int xOffset 	= 	widgetPosition.centerX() - iconWidth / 2;
            int posTopY 	= 	yOffset - iconHeight / 2 - statusBarHeight;
            params.gravity = 	Gravity.LEFT | Gravity.TOP;
            params.x 		= 	0;
            params.y 		= 	0;
            params.width 	= 	LayoutParams.MATCH_PARENT;
            params.height	= 	LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);

            this.xOffset = xOffset;
            this.yOffset = posTopY;

            isEnableShadow = xOffset >= getScreenWidth(ApplicationManager.getAppContext())/2;
        }
        return isEnableShadow;
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the platform's status_bar_height dimen; gives 0 when that resource id is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int computeYOffset(Rect widgetPosition) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.DEVICE;

        // Default y is the widget top plus 32dp, for example top + 64 at density 2. The chain
        // below replaces it with fixed offsets for specific Build.DEVICE values.
        int yPxBase = widgetPosition.top + (int) (32 * getResources().getDisplayMetrics().density);
        int resolvedYPixels = yPxBase;

        // Per-device adjustments of the widget icon's vertical position
        if("LT22i".equals(model)){
            resolvedYPixels = widgetPosition.centerY() - 14;
        }else if("GT-S5360".equals(model)){
            resolvedYPixels = widgetPosition.top + 21;
        }else if("A116".equals(model)){
            resolvedYPixels = widgetPosition.top + 60;
        }else if("XT530".equals(model)){
            resolvedYPixels = widgetPosition.top + 29;
        }else if("hammerhead".equals(model)){
            resolvedYPixels = widgetPosition.top + 117;
        }else if("T31".equals(model)){
            resolvedYPixels = widgetPosition.top + 45;
        }else if("GT-S6802".equals(model)){
            resolvedYPixels = widgetPosition.top + 28;
        }else if("ace".equalsIgnoreCase(model)){
            resolvedYPixels = widgetPosition.top + 50;
        }else if("C5302".equalsIgnoreCase(model)){
            resolvedYPixels = widgetPosition.top + 87;
        }else if("msm8625".equalsIgnoreCase(model)){
            resolvedYPixels = widgetPosition.top + 36;
        }else if("ST21i2".equals(model)){
            resolvedYPixels = widgetPosition.top + 29;
        }else if("Sony".equalsIgnoreCase(manufacturer)){ //Other Sony handsets
            int delta = (int) (7*getResources().getDisplayMetrics().density);
            resolvedYPixels = widgetPosition.centerY() - delta ;
        }
        return resolvedYPixels;
    }

    /**
     * Inner class, so it reads animationView and calls finish() on the enclosing activity.
     */
    class OptimizeTask extends AsyncTask<Void, Void, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(animationView != null){
                animationView.startAnimation();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a worker thread; the returned percentage goes to onPostExecute on the main
            // thread.
            return  killRunningApps(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected Integer killRunningApps(Void... arg0) {
            int killedPer = 0;
            try {
                // The optimization time is saved only if the helper returns normally; that time is
                // what makes isRecentlyOptimized skip the next tap.
                float perc = OptimizationHelper.killRunningAppsAndReturnPercentRamFreed(ApplicationManager.getAppContext(), true);
                OptimizationSettings.setLastOptimizationTime(
                        ApplicationManager.getAppContext());
                // Rounds up, so 12.3 becomes 13 and 0.2 becomes 1; an exact 0 is raised to 1
                // below.
                killedPer = (int) Math.ceil(perc);

                // Report at least 1% even when nothing was freed
                if (killedPer == 0) {
                    killedPer = 1;
                }
            } catch (final InterruptedException e) {
                if(LogHelper.enabled){
                    LogHelper.logWithThrowable("OPTIMIZE_ONE_TAP", 5, "OneTapBoost: Error killing running apps.", e);
                }
            } catch (Exception e) {
                if(LogHelper.enabled){
                    LogHelper.logWithThrowable("OPTIMIZE_ONE_TAP", 5, "OneTapBoost: Exception: ", e);
                }
            }
            // If either exception is caught, 0 is returned and shown as the result.
            return killedPer;
        }

        protected void showResult(Integer result)
        {
            // Runs on the main thread, because onPostExecute calls it.
            super.onPostExecute(result);

            String[] lines = new String[] {
                    ApplicationManager.getAppContext().getString(R.string.one_tap_widget_result_line1, result),
                    ApplicationManager.getAppContext().getString(R.string.one_tap_widget_result_line2)};
            // The activity is passed as the listener, so onAnimationEnd is called when the result
            // animation finishes.
            animationView.showResults(lines, OneTapWidgetActivity.this);
            // Closes the overlay after 5000 ms whether or not the user tapped it.
            animationView.postDelayed(
                    new Runnable() {
                        public void run() {
                            try{
                                finish();
                            }catch(Exception e){}
                        }
                    }, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onAnimationEnd() {
        try{
            // Tapping anywhere on the parent of the content view now closes the activity before
            // the five-second timer.
            if(contentView != null && contentView.getParent() != null){
                ((View)contentView.getParent()).setOnClickListener(this);
            }
        }catch(Exception e){}
    }
}
