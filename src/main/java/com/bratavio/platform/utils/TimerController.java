/*
 * Creates a QhTimerReceiver with the given delay when built, and fire() calls cancelAlarm on it.
 */
package com.bratavio.platform.utils;

import com.bratavio.platform.receivers.QhTimerReceiver;

public class TimerController {
    private QhTimerReceiver receiver;

    public TimerController(long delay) {
        receiver = new QhTimerReceiver(delay);
    }

    public void fire() {
        receiver.cancelAlarm();
    }
}
