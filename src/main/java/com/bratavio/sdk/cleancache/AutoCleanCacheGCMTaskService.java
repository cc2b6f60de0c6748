package com.bratavio.sdk.cleancache;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class AutoCleanCacheGCMTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        // The work runs on a separate thread, so 0 is returned at once. A tag that is not a
        // decimal int throws on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CleanCacheController.onGcmTaskRun(AutoCleanCacheGCMTaskService.this, Integer.parseInt(taskParams.getTag()));
            }
        }).start();
        return 0;
    }
}
