/*
 * Runs the scheduled news task through NewsController when the GCM network manager fires it.
 */
package com.bratavio.platform.news.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.news.items.NewsController;

public class NewsGCMTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams params) {
        NewsController.runNewsTaskFromGcm();
        // Zero reports success, so no retry is asked for.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }
}
