/*
 * Builds and shows toasts from the application context. Plain toasts inflate fonetastic_toast,
 * custom ones fonetastic_custom_toast and image toasts a layout named by the caller. Overlay
 * toasts come from ToastOverlay after a SYSTEM_ALERT_WINDOW permission check. create methods only
 * build a Toast, show methods build and show it, and post methods hand a show call to a Handler on
 * the main looper, so the toast is built and shown on the main thread whichever thread posts it.
 * Most post methods carry text or resource id in Message.obj and duration in arg1.
 */
package com.bratavio.platform.utils;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.platform.ui.ToastOverlay;

public class ToastHelper {

    /**
     * Runs on the caller's thread; postToast moves the same work to the main thread.
     */
    public static Toast showToast(String text, int duration) {

        Toast toast = createToast(text, duration);
        toast.show();
        return toast;
    }

    /**
     * Resolves resId to a string, then builds and shows it as showToast does.
     */
    public static Toast showToastResId(int resId, int duration) {

        Toast toast = createToastFromResId(resId, duration);
        toast.show();
        return toast;
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied. The
     * text goes into the tvToastText view and the toast sits at the bottom centre with no offset.
     * Duration is passed to setDuration unchanged.
     */
    public static Toast createToast(CharSequence text, int duration) {
        final Context context = ApplicationManager.getAppContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastNotice = inflater.inflate(
                AppResources.LayoutRes.fonetastic_toast, null);
        final TextView txtNotice = (TextView) toastNotice.findViewById(AppResources.IdRes.tvToastText);
        txtNotice.setText(text);

        Toast toast = new Toast(ApplicationManager.getAppContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(toastNotice);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Reuses the Toast it is given instead of creating one. It inflates a fresh fonetastic_toast
     * view, sets its text, gravity and duration, and returns the same object.
     */
    public static Toast configureToast(Toast toast, CharSequence text, int duration) {

        final Context context = ApplicationManager.getAppContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastNotice = inflater.inflate(
                AppResources.LayoutRes.fonetastic_toast, null);

        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView txtNotice = (TextView) toastNotice.findViewById(AppResources.IdRes.tvToastText);
        txtNotice.setText(text);

        toast.setView(toastNotice);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * getString throws if resId does not name a string resource.
     */
    private static Toast createToastFromResId(int resId, int duration) {
        return createToast(ApplicationManager.getAppContext().getString(resId), duration);
    }

    /**
     * Same steps as createToast, but with the fonetastic_custom_toast layout and BOTTOM gravity
     * without a horizontal flag.
     */
    public static Toast createCustomToast(CharSequence text, int duration) {

        final Context context = ApplicationManager.getAppContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastNotice = inflater.inflate(
                AppResources.LayoutRes.fonetastic_custom_toast, null);
        final TextView txtNotice = (TextView) toastNotice.findViewById(AppResources.IdRes.tvToastText);
        txtNotice.setText(text);

        Toast toast = new Toast(ApplicationManager.getAppContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setView(toastNotice);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Views are found by the ids the caller gives and cast without a check, so the text and
     * description ids must exist in that layout. The image view is looked up only when a bitmap is
     * given, so imageResId is ignored when bitmap is null.
     */
    public static Toast createImageToast(int layoutResId, int textResId,
            CharSequence text, int descResId, CharSequence desc, int imageResId,
            Bitmap bitmap, int duration) {

        final Context context = ApplicationManager.getAppContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastNotice = inflater.inflate(layoutResId, null);

        final TextView txtDesc = (TextView) toastNotice.findViewById(descResId);
        txtDesc.setText(desc);
        final TextView txtNotice = (TextView) toastNotice.findViewById(textResId);
        txtNotice.setText(text);

        if (bitmap != null) {
            final ImageView imgView = (ImageView) toastNotice.findViewById(imageResId);
            imgView.setImageBitmap(bitmap);
        }

        Toast toast = new Toast(ApplicationManager.getAppContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setView(toastNotice);
        toast.setDuration(duration);

        return toast;
    }

    /**
     * Resolves resId, then delegates to createCustomToast.
     */
    private static Toast createCustomToastFromResId(int resId, int duration) {

        return createCustomToast(ApplicationManager.getAppContext().getString(resId), duration);
    }

    /**
     * Unlike showToast, the toast is not returned, so callers cannot cancel it later.
     */
    public static void showCustomToast(String text, int duration) {

        Toast toast = createCustomToast(text, duration);
        toast.show();
    }

    public static void showCustomToastResId(int resId, int duration) {
        Toast toast = createCustomToastFromResId(resId, duration);
        toast.show();
    }

    /**
     * Strings are accepted here and passed on as the CharSequence arguments of createImageToast.
     */
    public static void showImageToast(int layoutResId, int textResId, String text,
            int descResId, String desc, int imageResId, Bitmap bitmap,
            int duration) {

        Toast toast = createImageToast(layoutResId, textResId, text, descResId, desc,
                imageResId, bitmap, duration);
        toast.show();
    }

    /**
     * When PermissionUtil.hasPermissions reports the overlay permission missing, this returns
     * without showing anything and only logs when logging is on. Otherwise ToastOverlay.makeText
     * builds the toast from resId.
     */
    public static void showOverlayToastResId(int resId, int duration) {
        Toast toast = null;

        if (!PermissionUtil.hasPermissions(new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW })) {
            if (LogHelper.enabled)
                LogHelper.logMessage("UI", 5,
                        "QhToast: Cannot show overlay toast as permission is not granted");
            return;
        }

        toast = ToastOverlay.makeText(ApplicationManager.getAppContext(), resId, duration);
        toast.show();
    }

    /**
     * Same permission gate as showOverlayToastResId, taking literal text instead of a resource id.
     */
    public static void showOverlayToastText(CharSequence text, int duration) {
        Toast toast = null;

        if (!PermissionUtil.hasPermissions(new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW })) {
            if (LogHelper.enabled)
                LogHelper.logMessage("UI", 5,
                        "QhToast: Cannot show overlay toast as permission is not granted");
            return;
        }

        toast = ToastOverlay.makeText(ApplicationManager.getAppContext(), text, duration);
        toast.show();
    }

    /**
     * Same permission gate, but builds the toast through ToastOverlay.makeOverlayText.
     */
    public static void showOverlayCustomToastResId(int resId, int duration) {
        Toast toast = null;

        if (!PermissionUtil.hasPermissions(new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW })) {
            if (LogHelper.enabled)
                LogHelper.logMessage("UI", 5,
                        "QhToast: Cannot show overlay toast as permission is not granted");
            return;
        }

        toast = ToastOverlay.makeOverlayText(ApplicationManager.getAppContext(), resId, duration);
        toast.show();
    }

    /**
     * Text version of showOverlayCustomToastResId, with the same permission gate.
     */
    public static void showOverlayCustomToastText(String text, int duration) {
        Toast toast = null;

        if (!PermissionUtil.hasPermissions(new String[] { Manifest.permission.SYSTEM_ALERT_WINDOW })) {
            if (LogHelper.enabled)
                LogHelper.logMessage("UI", 5,
                        "QhToast: Cannot show overlay toast as permission is not granted");
            return;
        }

        toast = ToastOverlay.makeOverlayText(ApplicationManager.getAppContext(), text, duration);
        toast.show();
    }

    /**
     * Each call creates a new Handler on the main looper. handleMessage unpacks text from obj and
     * duration from arg1 and calls showToast there.
     */
    public static void postToast(final String text, int duration) {
        Message message = new Message();
        message.obj = text;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showToast((String) msg.obj, msg.arg1);
            }
        };
        handler.sendMessage(message);
    }

    /**
     * The resource id is boxed into an Integer to travel in obj and unboxed in handleMessage.
     */
    public static void postToastResId(final int resId, int duration) {
        Message message = new Message();
        message.obj = resId;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showToastResId(((Integer) msg.obj).intValue(), msg.arg1);
            }
        };
        handler.sendMessage(message);
    }

    /**
     * Main-thread version of showCustomToast, carrying text and duration in the message.
     */
    public static void postCustomToast(final String text, int duration) {
        Message message = new Message();
        message.obj = text;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showCustomToast((String) msg.obj, msg.arg1);
            }
        };
        handler.sendMessage(message);
    }

    /**
     * The pooled message from Message.obtain carries nothing. Every argument reaches
     * showImageToast through values captured by the anonymous Handler, with the three non-final
     * parameters first copied into final locals.
     */
    public static void postImageToast(int layoutResId, int textResId, final String text,
            final int descResId, final String desc, int imageResId,
            final Bitmap bitmap, final int duration) {
        final int layoutResId_ = layoutResId, textResId_ = textResId, imageResId_ = imageResId;
        Message message = Message.obtain();

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showImageToast(layoutResId_, textResId_, text, descResId, desc, imageResId_, bitmap,
                        duration);
            }
        };
        handler.sendMessage(message);
    }

    /**
     * Defers showOverlayToastText to the main thread, so its permission check also runs there.
     */
    public static void postOverlayToast(final String text, int duration) {
        Message message = new Message();
        message.obj = text;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showOverlayToastText((String) msg.obj, msg.arg1);
            }
        };
        handler.sendMessage(message);
    }

    /**
     * Differs from postOverlayToast only in sendMessageAtFrontOfQueue, which puts this message
     * ahead of those already waiting on the main looper.
     */
    public static void postOverlayToastFront(final String text, int duration) {
        Message message = new Message();
        message.obj = text;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showOverlayToastText((String) msg.obj, msg.arg1);
            }
        };
        handler.sendMessageAtFrontOfQueue(message);
    }

    /**
     * Main-thread version of showOverlayCustomToastText, with the same permission gate applied
     * when the message is handled.
     */
    public static void postOverlayCustomToast(final String text, int duration) {
        Message message = new Message();
        message.obj = text;
        message.arg1 = duration;

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showOverlayCustomToastText((String) msg.obj, msg.arg1);
            }
        };
        handler.sendMessage(message);
    }
}
