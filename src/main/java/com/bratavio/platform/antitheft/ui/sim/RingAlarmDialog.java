/*
 * Dialog shown while the device rings an alarm. onCreate starts a worker thread (run) that
 * subscribes to event type 35, starts RingManager and waits one minute before stopping the ring.
 * The ring can also stop earlier through the button or through event types 4 or 5 sent to onEvent.
 * stopRinging is synchronized and guarded by dismissed, so unsubscribing, stopping the ring and
 * finishing the host happen at most once across these threads. While the view has focus, Back pops
 * the back stack and the volume keys are swallowed.
 */
package com.bratavio.platform.antitheft.ui.sim;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.notifier.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.RingManager;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class RingAlarmDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener, EventListener, BaseDialogFragment.ButtonCallback, Runnable {
    private View dialogView;
    /**
     * run checks this before calling stopRinging, and stopRinging checks it again under the lock,
     * so a stop from the button or an event ends the worker's later call early.
     */
    private boolean dismissed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ring and the one-minute wait run on their own thread so the sleep does not block the
        // UI thread.
        new Thread(this).start();
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.dialogView = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.app_name);
        setIcon(R.drawable.ic_appicon);
        setDescription(R.string.at_dlg_ring_desc);
        setPositiveButton(R.string.at_dlg_ring_button, this);
        return this.dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.dialogView != null) {
            // The view must be focusable and focused for its key listener below to receive key
            // presses.
            this.dialogView.setFocusableInTouchMode(true);
            this.dialogView.requestFocus();
            this.dialogView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Back closes the dialog; volume keys are swallowed while ringing
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // With a null name and POP_BACK_STACK_INCLUSIVE,
                            // the whole back stack is popped.
                            RingAlarmDialog.this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            return true;
                        // Volume keys are consumed so the alarm
                        // volume cannot be lowered.
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    /**
     * Cancelling does not stop the ring. Only the button, events 4 or 5, or the timeout stop it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void run() {
        // The listener is registered before ringing starts, so a stop event arriving right away
        // still reaches onEvent.
        ApplicationManager.getInstance().addListener(35, this, 1000);
        RingManager.getInstance().startRing();
        // Ring for one minute unless stopped earlier
        try {
            // An interrupt ends the wait early and falls through to the stop below.
            Thread.sleep(60000L);
        } catch (InterruptedException e) {
        }
        if (!this.dismissed) {
            stopRinging();
        }
    }

    private synchronized void stopRinging() {
        if (this.dismissed) {
            return;
        }
        // Unregistering first means no further events call back into this method.
        ApplicationManager.getInstance().removeListener(35, this, 1000);
        this.dismissed = true;
        RingManager.getInstance().stopRing();
        // Skips finishing when the fragment is already being removed or is no longer attached to
        // an activity.
        if (!isRemoving() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int onEvent(int type, Object data) {
        // Types 4 and 5 stop the ring and return 2. Every other type returns 3 and changes
        // nothing.
        switch (type) {
            case 4:
            case 5:
                stopRinging();
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reads the key from the event rather than the keyCode argument. It consumes Back and the
        // volume keys and passes all others on.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return false;
        }
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        // stopRinging does not finish the host while the fragment is being removed. finishActivity
        // finishes it whenever an activity is attached, even after an earlier stop.
        stopRinging();
        finishActivity();
        return false;
    }

    @Override
    public boolean onNegative(DialogFragment fragment) {
        // No negative button is set on this dialog, and this callback takes no action.
        return false;
    }
}
