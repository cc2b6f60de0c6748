/*
 * Shows a small floating badge over other apps while the home screen app is in the foreground and
 * fades it out when another app comes to the front. start() creates a single instance on the
 * application context. onCreate registers it for foreground-app events, and each event runs
 * through onForegroundAppChanged to fadeIn or fadeOut. Those call showWindow or hideWindow, which
 * add or remove the badge through the WindowManager on the main thread. DragListener moves the
 * badge with the finger, snaps it to the nearest side edge and saves its position in
 * FloatingPrefs. A tap opens a details screen, and launchingDetails keeps the badge hidden until
 * finishDetailsScreen is called.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.java.StateUpdater;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.floatingwindow.helper.FloatingPrefs;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper;
import com.bratavio.platform.floatingwindow.ui.FloatingWindowUi;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.runningapp.RunningAppManager;

public class HomescreenDisplay extends ContextThemeWrapper implements EventListener
{

    /**
     * The single live display. It is set before onCreate runs, and only stop() clears it.
     */
    private static HomescreenDisplay instance = null;

    /**
     * Does nothing if a display already exists. The application context is used so the display
     * does not keep a caller's activity alive. A failure during creation is logged and not
     * rethrown.
     */
    public static void start(Context context)
    {
        if (instance == null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: start()"); //$NON-NLS-1$
            }
            try
            {
                instance = new HomescreenDisplay(context.getApplicationContext());
                instance.onCreate();
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("FLOATING_WINDOW", Log.WARN, "FwHomescreenDisplay: Error in start" + e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Clears the instance even if teardown throws, so a later start can create a fresh one.
     */
    public static void stop()
    {
        if (instance != null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: stop()"); //$NON-NLS-1$
            }
            try
            {
                instance.teardown();
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("FLOATING_WINDOW", Log.WARN, "FwHomescreenDisplay: Error in stop " + e); //$NON-NLS-1$
                }
            }
            instance = null;
        }
    }

    /**
     * Does nothing when no display has been started.
     */
    public static void finishDetailsScreen()
    {
        if (instance != null)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: onFinishDetailsScreen()"); //$NON-NLS-1$
            }
            try
            {
                instance.onDetailsFinished();
            }
            catch (Exception e)
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("FLOATING_WINDOW", Log.WARN, "FwHomescreenDisplay: Error calling onFinishDetailsScreen " + e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Inflated root that is added to the window. Touches and clicks on it go to dragListener.
     */
    private View rootView;
    private ViewGroup contentView;
    private ImageView iconView;
    /**
     * Created before setupLayoutParams and inflateView, because both of them use it.
     */
    private DragListener dragListener;
    /**
     * Shared by show, move and snap code. Its x and y are pixel offsets from the top-left corner.
     */
    private WindowManager.LayoutParams layoutParams;
    private Handler handler;
    /**
     * While true, fadeIn and showWindow refuse to attach the badge.
     */
    private boolean launchingDetails = false;
    /**
     * True while rootView is added to the WindowManager. It guards against adding or removing the
     * view twice.
     */
    private boolean isAttached;
    /**
     * Set by clampPosition and computeSnapX, and passed to FloatingWindowUi so the details screen
     * opens on the same side.
     */
    private boolean snappedToRight = false;
    /**
     * Holds the ViewPropertyAnimator of a running fade-out, so that a fadeIn can cancel it. It is
     * null when no fade-out is pending.
     */
    private Object pendingAnimation = null;

    private HomescreenDisplay(Context context)
    {
        super(context, R.style.QhTheme);

    }

    /**
     * The order matters. The handler must exist before any call posts to it. dragListener must
     * exist before setupLayoutParams calls clampPosition. The foreground app is checked once at
     * the end, so the badge state is correct before the first event arrives.
     */
    private void onCreate()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: onCreate()"); //$NON-NLS-1$
        }
        isAttached = false;
        handler = new Handler(Looper.getMainLooper());
        dragListener = new DragListener();
        setupLayoutParams();
        inflateView();
        RunningAppManager.getInstance()
                .addListener(this, 500L);
        onForegroundAppChanged(getForegroundApp());
    }

    /**
     * Unregisters from foreground events, turns the torch off if it is on, and drops the view
     * references. After this, updateIcon is a no-op, and any other view access throws inside the
     * callers' catch blocks.
     */
    private void releaseViews()
    {
        RunningAppManager.getInstance()
                .removeListener(this);
        if (FloatingWindowHelper.isTorchOn())
        {
            FloatingWindowHelper.toggleTorch();
        }
        contentView = null;
        rootView = null;
        iconView = null;
    }

    /**
     * Clears the flag set by launchDetailsScreen, which blocks fadeIn/showWindow while the
     * details screen is up, then re-evaluates visibility.
     */
    private void onDetailsFinished()
    {
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: onFinishDetailsScreenImpl()"); //$NON-NLS-1$
        }
        launchingDetails = false;
        onForegroundAppChanged(getForegroundApp());
    }

    /**
     * The view is inflated with no parent because it goes straight into its own window.
     */
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void inflateView()
    {
        rootView = LayoutInflater.from(this)
                .inflate(R.layout.scr_fw_homescreen_display, null);
        rootView.setOnTouchListener(dragListener);
        rootView.setOnClickListener(dragListener);
        contentView = (ViewGroup) rootView.findViewById(R.id.vgContent);
        iconView = (ImageView) rootView.findViewById(R.id.ivIcon);
        updateIcon();
    }

    /**
     * Tints the icon by the RAM state level. Level 1 uses the ok color and level 2 the good color.
     * Any other value uses the low color. It is called on every showWindow, so the color is
     * refreshed each time the badge appears.
     */
    private void updateIcon()
    {
        if (iconView != null)
        {
            int color;
            switch (OptimizationHelper.getRamInfo(this).ramStateLevel)
            {
                case 1:
                    color = FloatingWindowHelper.getColor(this, R.color.card_state_ok);
                    break;
                case 2:
                    color = FloatingWindowHelper.getColor(this, R.color.card_state_good);
                    break;
                default:
                    color = FloatingWindowHelper.getColor(this, R.color.card_state_low);
            }
            Drawable drawable = FloatingWindowHelper.getTintedDrawableWithTint(this,
                    R.drawable.ic_notification,
                    color);
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * TYPE_SYSTEM_ALERT lets the badge float above other apps. FLAG_NOT_FOCUSABLE with
     * FLAG_NOT_TOUCH_MODAL passes touches outside the badge to the windows below. layoutParams
     * must be assigned before clampPosition runs, because clampPosition reads its height.
     */
    private void setupLayoutParams()
    {
        int width = getResources().getDimensionPixelSize(R.dimen.fw_homescreen_display_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fw_homescreen_display_height);
        layoutParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragListener.clampPosition();
    }

    /**
     * Off the main thread it re-posts itself to the main looper, because WindowManager view calls
     * must run there. Any exception is swallowed.
     */
    private void showWindow()
    {
        try
        {
            if (!launchingDetails && !isAttached)
            {
                if (!Thread.currentThread()
                        .equals(Looper.getMainLooper()
                                .getThread()))
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showWindow();
                        }
                    });
                }
                else
                {
                    // Snaps x to an edge before adding the view, so a badge hidden while off-edge
                    // reappears against a side.
                    layoutParams.x = dragListener.computeSnapX();
                    updateIcon();
                    getWindowManager().addView(rootView, layoutParams);
                    isAttached = true;
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Runs on the main thread, like showWindow.
     */
    @SuppressLint("NewApi")
    private void fadeIn()
    {
        try
        {
            if (!launchingDetails)
            {
                if (!Thread.currentThread()
                        .equals(Looper.getMainLooper()
                                .getThread()))
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fadeIn();
                        }
                    });
                }
                else
                {
                    // Cancels a fade-out in progress and restores full opacity. The badge then
                    // stays attached, and the code below skips it because isAttached is still
                    // true.
                    if (pendingAnimation != null)
                    {
                        ViewPropertyAnimator animator = (ViewPropertyAnimator) pendingAnimation;
                        animator.cancel();
                        pendingAnimation = null;
                        try
                        {
                            contentView.setAlpha(1.0f);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    // An attached, visible badge is left as is. Otherwise it is attached fully
                    // transparent and faded to opaque over 150 ms.
                    if (!isAttached)
                    {
                        showWindow();
                        contentView.setAlpha(0);
                        contentView.animate()
                                .setDuration(150)
                                .setInterpolator(new LinearInterpolator())
                                .alpha(1.0f);
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Removes the view immediately with no animation. It is re-posted to the main thread when
     * needed, and errors are swallowed.
     */
    private void hideWindow()
    {
        try
        {
            if (isAttached)
            {
                if (!Thread.currentThread()
                        .equals(Looper.getMainLooper()
                                .getThread()))
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideWindow();
                        }
                    });
                }
                else
                {
                    getWindowManager().removeView(rootView);
                    isAttached = false;
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Fades the attached view to transparent over 150 ms, then removes it from the window.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fadeOut()
    {
        try
        {
            if (isAttached)
            {
                if (!Thread.currentThread()
                        .equals(Looper.getMainLooper()
                                .getThread()))
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fadeOut();
                        }
                    });
                }
                else
                {
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: Animate hide"); //$NON-NLS-1$
                    }
                    contentView.setAlpha(1);
                    pendingAnimation = contentView.animate()
                            .alpha(0)
                            .setDuration(150)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animator)
                                {
                                    // animate() returns the view's single ViewPropertyAnimator,
                                    // and fadeIn does not clear this listener. This alpha check
                                    // stops a finished fade-in, or a fade-out cancelled partway,
                                    // from removing the window.
                                    if (0.0f == contentView.getAlpha())
                                    {
                                        pendingAnimation = null;
                                        hideWindow();
                                    }
                                }
                            });
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Off the main thread it only posts itself and returns. In that case stop() clears the
     * instance before the window is actually removed. The view is removed before releaseViews
     * drops rootView, because removeView needs that reference.
     */
    private void teardown()
    {
        try
        {
            if (!Thread.currentThread()
                    .equals(Looper.getMainLooper()
                            .getThread()))
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        teardown();
                    }
                });
                return;
            }
            hideWindow();
            releaseViews();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The badge is shown by default, and nothing happens without floating-window permission. It
     * hides only when a non-blank home screen package is known and differs from pkgName. For
     * example, with home package a.launcher and pkgName b.app, showIt becomes false and fadeOut
     * runs. A null pkgName or a blank home package leaves showIt true.
     */
    private void onForegroundAppChanged(String pkgName)
    {
        boolean showIt = true;
        if (FloatingWindowHelper.hasFloatingWindowPermissions())
        {
            if (pkgName != null)
            {
                String homescreenPkg = OptimizationHelper.getHomescreenApp(this);
                if (!StringUtils.isBlank(homescreenPkg))
                {
                    showIt = homescreenPkg.equals(pkgName);
                }
            }
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: isHomescreen = " + showIt); //$NON-NLS-1$
            }
            if (showIt)
            {
                fadeIn();
            }
            else
            {
                fadeOut();
            }
        }
    }

    private String getForegroundApp()
    {
        String foregroundApp = OptimizationHelper.getForegroundApp();
        if (LogHelper.enabled)
        {
            LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: Foreground app = " + foregroundApp); //$NON-NLS-1$
        }
        return foregroundApp;
    }

    private WindowManager getWindowManager()
    {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The flag is set before fadeOut, so no foreground event can bring the badge back while the
     * details screen is open. onDetailsFinished clears it again.
     */
    private void launchDetailsScreen()
    {
        try
        {
            launchingDetails = true;
            fadeOut();
            new FloatingWindowUi(getApplicationContext()).show(snappedToRight);
        }
        catch (Exception e)
        {
            if (LogHelper.enabled)
            {
                LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: launchDetailsScreen(): Excpetion:" + e); //$NON-NLS-1$
            }
        }
    }

    private void launchDashboard()
    {
        OptimizationUiHelper.getInstance()
                .openDashboard(getApplicationContext());
    }

    /**
     * Only event 121 with a String payload is acted on. A null payload or any other type is
     * ignored. The same value, 2, is returned for every event.
     */
    @Override
    public int onEvent(int eventType, Object eventData)
    {
        switch (eventType)
        {
            // foreground application changed
            case 121:
            {
                if (eventData == null)
                {
                    //nothing to do
                }
                else if (eventData instanceof String)
                {
                    String pkgName = (String) eventData;
                    if (LogHelper.enabled)
                    {
                        LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: Got FOREGROUND_APPLICATION= " + pkgName); //$NON-NLS-1$
                    }
                    onForegroundAppChanged(pkgName);
                }
            }
            break;
            default:
            {
                //No Default Statement Specified
            }
        }
        return 2;
    }

    /**
     * Handles dragging, tap, long press and edge snapping. Raw touch tracking moves the window,
     * and GestureDetector recognises taps and long presses from the same events.
     */
    private class DragListener implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener
    {
        /**
         * Raw screen coordinates of the previous touch event. Each move is applied as a delta from
         * them.
         */
        private float downRawX;
        private float downRawY;
        private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(HomescreenDisplay.this.getApplicationContext(), this);

        public DragListener()
        {
        }

        /**
         * Every event goes to the gesture detector as well, and its result is returned. Each MOVE
         * shifts the window by the distance since the previous event and then resets the anchor.
         * For example, going from raw x 100 to 112 moves the window 12 px right. UP or CANCEL
         * always snaps, even after a tap, but nothing moves if the badge is already at an edge.
         */
        @Override
        public boolean onTouch(View v, MotionEvent e)
        {
            switch (MotionEventCompat.getActionMasked(e))
            {
                case MotionEvent.ACTION_DOWN:
                    downRawX = e.getRawX();
                    downRawY = e.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateSnap();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveBy((int) (e.getRawX() - downRawX), (int) (e.getRawY() - downRawY));
                    downRawX = e.getRawX();
                    downRawY = e.getRawY();
                    break;
            }
            return gestureDetector.onTouchEvent(e);
        }

        /**
         * Returning true claims the gesture, so the detector keeps getting the events it needs for
         * tap and long-press detection.
         */
        @Override
        public boolean onDown(MotionEvent event)
        {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event)
        {

        }

        /**
         * Converts a detected tap into the click handled by onClick.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            rootView.performClick();
            return true;
        }

        /**
         * Consumes scroll gestures. The window is already moved by onTouch.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event)
        {
            launchDashboard();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        /**
         * Loads the saved position. If either coordinate is -1, the badge is placed on the left
         * edge and centred vertically. For example, with a screen height of 1920 and a badge
         * height of 200, y = 960 - 100 = 860. Any x of 10 or more counts as the right side.
         */
        void clampPosition()
        {
            int x = FloatingPrefs.getPosX(HomescreenDisplay.this.getApplicationContext());
            int y = FloatingPrefs.getPosY(HomescreenDisplay.this.getApplicationContext());
            if (-1 == x || -1 == y)
            {
                y = (getResources().getDisplayMetrics().heightPixels >> 1) - (layoutParams.height >> 1);
                x = 0;
            }
            layoutParams.x = x;
            layoutParams.y = y;
            if (x < 10)
            {
                snappedToRight = false;
            }
            else
            {
                snappedToRight = true;
            }
        }

        /**
         * updateViewLayout fails while the badge is not attached. Moves during that time only
         * change layoutParams, and they take effect at the next addView.
         */
        private void moveBy(int dx, int dy)
        {
            layoutParams.x += dx;
            layoutParams.y += dy;
            try
            {
                getWindowManager().updateViewLayout(rootView, layoutParams);
            }
            catch (IllegalArgumentException e)
            {
                // Ignore: the view is not attached to the window manager
            }
        }

        /**
         * Saves the snapped x and the current y before animating, so the stored position is the
         * final one even if the animation is cut short. The ValueAnimator moves x from its current
         * value to the edge over 200 ms and updates the window on each frame.
         */
        private void animateSnap()
        {
            int snapX = computeSnapX();
            FloatingPrefs.setPosX(HomescreenDisplay.this.getApplicationContext(), snapX);
            FloatingPrefs.setPosY(HomescreenDisplay.this.getApplicationContext(), layoutParams.y);
            if (!isAtEdge())
            {
                ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, snapX);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // If the view has been detached, the animation is cancelled rather than
                        // left updating a missing view.
                        layoutParams.x = (Integer) animation.getAnimatedValue();
                        try
                        {
                            getWindowManager().updateViewLayout(rootView, layoutParams);
                        }
                        catch (IllegalArgumentException e)
                        {
                            // The view is not attached to the window manager
                            animation.cancel();
                        }
                    }
                });
                animator.setDuration(200);
                animator.start();
            }
        }

        /**
         * Picks whichever side edge is nearer to the badge's left x. For example, with a screen
         * width of 1080 and a badge width of 120, x = 300 snaps to 0 and x = 700 snaps to 960. An
         * x already at an edge is kept, and in that case snappedToRight is left unchanged.
         */
        int computeSnapX()
        {
            int snapX = 0;
            if (isAtEdge())
            {
                snapX = layoutParams.x;
            }
            else if (layoutParams.x < (getScreenWidth() >> 1))
            {
                snapX = 0;
                snappedToRight = false;
            }
            else
            {
                snapX = getScreenWidth() - layoutParams.width;
                snappedToRight = true;
            }
            return snapX;
        }

        /**
         * Only an exact match counts as being at an edge. The right edge is screen width minus
         * badge width.
         */
        private boolean isAtEdge()
        {
            return layoutParams.x == 0 || layoutParams.x == getScreenWidth() - layoutParams.width;
        }

        private int getScreenWidth()
        {
            return getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Reached through onSingleTapUp's performClick. When state flag 1 is set it opens the
         * details screen. Otherwise it opens the dashboard, just as a long press does.
         */
        @Override
        public void onClick(View v)
        {
            if (StateUpdater.isFlagSet(1L))
            {
                launchDetailsScreen();
            }
            else
            {
                if (LogHelper.enabled)
                {
                    LogHelper.logMessage("FLOATING_WINDOW", Log.DEBUG, "FwHomescreenDisplay: App not activated or pirated so launching dashboard"); //$NON-NLS-1$
                }
                launchDashboard();
            }
        }
    }

}
