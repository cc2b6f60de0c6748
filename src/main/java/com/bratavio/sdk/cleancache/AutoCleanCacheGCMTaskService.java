package com.bratavio.sdk.cleancache;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

public class AutoCleanCacheGCMTaskService extends GcmTaskService {

    @Override
    public int onRunTask(final TaskParams taskParams) {
        // The work runs on the calling thread, so success is returned after it. A tag that is not a
        // decimal int throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CleanCacheController.onGcmTaskRun(AutoCleanCacheGCMTaskService.this, Integer.parseInt(taskParams.getTag()));
            }
        }).run();
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
