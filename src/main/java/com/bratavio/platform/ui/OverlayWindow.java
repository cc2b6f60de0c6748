/*
 * Shows a View as its own window, added directly through the WindowManager with no Activity, and
 * gives it an Activity-like lifecycle. Each constructor creates a CreateTask that runs the create,
 * start and resume hooks and then attaches the window; it either runs at once or is posted to a
 * main-looper Handler. show, hideWindow and dismiss post tasks to the same Handler, so these steps
 * run on the main thread in the order they were posted. The attached flag prevents adding or
 * removing the view twice, and setContentView swaps views while keeping the window attached. A
 * KeyForwarder on every view in the content tree sends key events back into this object's key
 * callbacks, where a completed Back press dismisses the window.
 */
package com.bratavio.platform.ui;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;

/**
 * 
 * An overlay view on top of the screen, added directly through the WindowManager.
 * 
 */

public class OverlayWindow extends ContextThemeWrapper implements ComponentCallbacks, KeyEvent.Callback
{
    /**
     * Uses the theme declared for the application. If the lookup throws, the platform's default
     * android.R.style.Theme is kept.
     */
    private static int resolveThemeResId(Context context)
    {
        int theme = android.R.style.Theme;
        try
        {
            theme = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).theme;
        } catch (Exception ex)
        {
            // Ignore exceptions.
        }
        return theme;
    }

    /**
     * Bound to the main looper of the base context; every lifecycle and attach or detach task is
     * posted through it.
     */
    private final Handler handler;
    protected OnKeyListener keyListener;
    private View contentView;
    /**
     * attached means the window is counted as added, even when no content view exists yet.
     * dismissed is set once teardown runs and is never cleared.
     */
    private boolean attached, dismissed;
    private int windowFlags;
    private int windowType;
    /**
     * Defaults to 0; it is ORed into the window's soft input mode each time the window attaches.
     */
    private int softInputMode;

    public OverlayWindow(Context base)
    {
        this(base, false);
    }

    public OverlayWindow(Context base, int softInputMode)
    {
        this(base, false);
        // Assigned after the delegating constructor has only posted the CreateTask, so the value
        // is already set by the time the window attaches on the main looper.
        this.softInputMode = softInputMode;
    }

    public OverlayWindow(Context base, boolean immediate)
    {
        // Defaults: window type 2010; not touch-modal, so touches outside the view go to windows
        // behind it; laid out over the full screen; creation deferred to the main looper.
        this(base, 2010, LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR, immediate);
    }

    public OverlayWindow(Context base, int type, int flags, boolean immediate)
    {
        super(base, resolveThemeResId(base));
        windowType = type;
        windowFlags = flags;
        requestCode = -1;
        handler = new Handler(base.getMainLooper());
        keyListener = new KeyForwarder(this);
        // With immediate true, the create hooks and attachWindow run on the calling thread inside
        // this constructor, before any subclass constructor body or field initializer has run.
        // Otherwise they run later on the main looper.
        if (immediate)
            new CreateTask(this).run();
        else
            handler.post(new CreateTask(this));
    }

    /**
     * Posted, so isDismissed stays false until the DismissTask actually runs.
     */
    public void dismiss()
    {
        handler.post(new DismissTask(this));
    }

    public void close()
    {
        dismiss();
    }

    public void show()
    {
        handler.post(new AttachTask(this));
    }

    public void hideWindow()
    {
        handler.post(new DetachTask(this));
    }

    public boolean isAttached()
    {
        return attached;
    }

    private void attachWindow()
    {
        if (!attached)
        {
            // Set even when contentView is null. A later setContentView then sees attached and
            // goes through detach and re-attach: detach clears the flag without calling
            // removeView, and attach adds the new view.
            attached = true;
            if (contentView != null)
            {
                final LayoutParams params = new LayoutParams();
                final ViewGroup.LayoutParams old = contentView.getLayoutParams();
                // Window params come from the view's own params. With none, the window wraps its
                // content. WindowManager params are copied whole. Any other ViewGroup params pass
                // on only width, height and layout animation parameters.
                if (old == null)
                {
                    params.width = LayoutParams.WRAP_CONTENT;
                    params.height = LayoutParams.WRAP_CONTENT;
                } else if (old instanceof LayoutParams)
                {
                    params.copyFrom((LayoutParams) old);
                } else
                {
                    params.width = old.width;
                    params.height = old.height;
                    params.layoutAnimationParameters = old.layoutAnimationParameters;
                }
                // Every attach forces portrait and replaces the type with windowType. windowFlags
                // and softInputMode are ORed onto whatever the copied params already held.
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                params.type = this.windowType;
                params.flags = params.flags | this.windowFlags;
                params.softInputMode = params.softInputMode | softInputMode;
                params.format = PixelFormat.TRANSPARENT;
                try
                {
                    getWindowManager().addView(contentView, params);
                } catch (SecurityException e)
                {
                    // Reset on failure so a later show() tries addView again, rather than treating
                    // the window as present.
                    attached = false;
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("GENERAL", 1, "Overlay :addView:Permission Denied ", e);
                } catch (Exception e)
                {
                    attached = false;
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("GENERAL", 1, "Overlay :addView:Exception ", e);
                }
            }
        }
    }

    private void detachWindow()
    {
        if (attached)
        {
            // Cleared before removeView, so the window counts as detached even if removal throws.
            attached = false;
            if (contentView != null)
            {
                try
                {
                    getWindowManager().removeView(contentView);
                } catch (SecurityException e)
                {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("GENERAL", 1, "Overlay :removeView: Permission Denied ", e);
                } catch (Exception e)
                {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("GENERAL", 1, "Overlay :removeView: Exception ", e);
                }
            }
        }
    }

    protected void onWindowCreate(Bundle savedInstance)
    {
        // Paired with the unregister in onWindowDestroy. A subclass that overrides either hook
        // without calling super breaks the pairing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            registerComponentCallbacks(this);
        }
    }

    protected void onWindowStart()
    {
    }

    protected void onWindowResume()
    {
    }

    protected void onWindowPause()
    {
    }

    protected void onWindowStop()
    {
    }

    protected void onWindowDestroy()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            unregisterComponentCallbacks(this);
        }
    }

    public boolean isDismissed()
    {
        return dismissed;
    }

    public final void postOnUi(Runnable runnable)
    {
        handler.post(runnable);
    }

    public View findView(int id)
    {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public void setContentLayout(int layoutId)
    {
        // Inflating against a throwaway FrameLayout, without attaching to it, gives the root view
        // layout params from its XML attributes. attachWindow then reads them through its
        // non-WindowManager branch.
        setContentView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, new FrameLayout(this), false));
    }

    public void setContentView(View v)
    {
        // The listener is removed from the old tree before the swap and installed on the new one
        // afterwards. Only children present at this moment get it; views added to the tree later
        // do not.
        attachKeyListener(contentView, null);
        if (attached)
        {
            detachWindow();
            this.contentView = v;
            attachWindow();
        } else
        {
            this.contentView = v;
        }
        // The keyListener field is read here, so a subclass that replaced it before this call has
        // its own listener installed.
        attachKeyListener(contentView, keyListener);
    }

    public WindowManager getWindowManager()
    {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onLowMemory()
    {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
    }

    public void dismissOnBack()
    {
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only Back is claimed. When the target SDK is Eclair or later, the press is only tracked,
        // and dismissal waits for the matching key-up. Older targets dismiss on key-down.
        boolean handled = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR)
                {
                    event.startTracking();
                } else
                {
                    dismissOnBack();
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR)
        {
            // Dismisses only when the Back key-up follows a tracked key-down and the press was not
            // canceled; every other key-up is left unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled())
            {
                dismissOnBack();
                handled = true;
            }
        }
        return handled;
    }

    public static final void attachKeyListener(View v, OnKeyListener listener)
    {
        // A null view is ignored. Passing a null listener clears the listener from the view and
        // from every descendant, visited depth-first.
        if (v != null)
        {
            if (!(v instanceof ViewGroup))
            {
                v.setOnKeyListener(listener);
            } else
            {
                v.setOnKeyListener(listener);
                final ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++)
                {
                    attachKeyListener(g.getChildAt(i), listener);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void startActivity(Intent i)
    {
        super.startActivity(i);
    }

    // Activity Result
    private int requestCode, resultCode;
    private Intent resultData;
    private OverlayWindow resultReceiver;

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    /**
     * The view and its descendants share one DispatcherState, so startTracking on key-down is
     * visible to isTracking on key-up. onKey returns false, so the view still handles each key
     * after the callback sees it.
     */
    private static final class KeyForwarder implements OnKeyListener
    {

        private KeyEvent.Callback callback;
        private KeyEvent.DispatcherState dispatcherState;

        public KeyForwarder(KeyEvent.Callback callback)
        {
            this.callback = callback;
            dispatcherState = new KeyEvent.DispatcherState();
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            event.dispatch(callback, dispatcherState, callback);
            return false;
        }

    }

    private static final class DismissTask implements Runnable
    {

        private OverlayWindow window;

        public DismissTask(OverlayWindow window)
        {
            this.window = window;
        }

        @Override
        public void run()
        {
            // Order matters: the window is removed first, then the pause, stop and destroy hooks
            // run, and the content view is dropped last. A later AttachTask then adds nothing,
            // though it still sets attached.
            window.dismissed = true;
            window.detachWindow();
            window.onWindowPause();
            window.onWindowStop();
            window.onWindowDestroy();
            window.contentView = null;
            // propogate any parent result
            if (window.resultReceiver != null)
            {
                window.resultReceiver.onActivityResult(window.requestCode, window.resultCode, window.resultData);
            }
        }

    }

    private static final class CreateTask implements Runnable
    {

        private OverlayWindow window;

        public CreateTask(OverlayWindow window)
        {
            this.window = window;
        }

        @Override
        public void run()
        {
            // The hooks run before attachWindow, so a subclass can call setContentView in
            // onWindowCreate. attached is still false at that point, so the view is only stored,
            // and the attachWindow call that follows adds it.
            window.onWindowCreate(new Bundle());
            window.onWindowStart();
            window.onWindowResume();
            window.attachWindow();
        }

    }

    private static final class DetachTask implements Runnable
    {

        private OverlayWindow window;

        public DetachTask(OverlayWindow window)
        {
            this.window = window;
        }

        @Override
        public void run()
        {
            window.detachWindow();
        }

    }

    private static final class AttachTask implements Runnable
    {

        private OverlayWindow window;

        public AttachTask(OverlayWindow window)
        {
            this.window = window;
        }

        @Override
        public void run()
        {
            window.attachWindow();
        }

    }

}
