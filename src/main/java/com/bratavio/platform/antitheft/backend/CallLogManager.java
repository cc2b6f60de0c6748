package com.bratavio.platform.antitheft.backend;

import android.content.ComponentName;
import android.os.Build;

import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.jobscheduler.TaskRequest;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.call.CallLogUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.services.AntitheftGcmTaskService;
import com.bratavio.platform.antitheft.services.AntitheftJobSchedulerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes from the call log the calls that anti-theft placed or answered for an alternate
 * contact. A call is registered when it ends; the entry is deleted by job 29 a little later, once
 * the phone has written it.
 */
public class CallLogManager {

    private static final List<String> pendingNumbers = new ArrayList<String>();
    private static boolean incomingOnly;

    public static void register(int callState, String number) {
        synchronized (pendingNumbers) {
            pendingNumbers.add(number);
        }
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "CallLogManager.register: " + callState + " incomingOnly " + incomingOnly);
        }
        ComponentName component = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                ? new ComponentName(ApplicationManager.getAppContext(), AntitheftGcmTaskService.class)
                : new ComponentName(ApplicationManager.getAppContext(), AntitheftJobSchedulerService.class);
        TaskRequest request = new TaskRequest(29, component);
        request.setMinLatencyMillis(3000L);
        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
    }

    public static void setIncomingOnly(boolean incoming) {
        incomingOnly = incoming;
    }

    /** Job 29: deletes the newest call log entry of each registered number. */
    public static void onStartJob() {
        List<String> numbers;
        synchronized (pendingNumbers) {
            numbers = new ArrayList<String>(pendingNumbers);
            pendingNumbers.clear();
        }
        for (String number : numbers) {
            boolean deleted = CallLogUtil.deleteLatestCall(ApplicationManager.getAppContext(), number);
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "CallLogManager: call log entry removed " + deleted);
            }
        }
        incomingOnly = false;
    }
}
