/*
 * Runs optimization work when Google Play services' GCM Network Manager fires a scheduled task or
 * asks for tasks to be set up again. Both callbacks first check that index 14 of
 * ApplicationManager is enabled. They then fetch the OptimizationService from the flag store
 * section with that same index and hand off to it. A fired task becomes onAlarmEvent, with the
 * task tag parsed as the algorithm id, and re-initialization becomes scheduleAllAlgorithms.
 */
package com.bratavio.platform.optimization.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.services.OptimizationService;

public class OptimizationGcmTaskService extends GcmTaskService {
	@Override
	public int onRunTask(TaskParams taskParams) {
		try {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationGcmTaskService: Received job event with id : " + taskParams.getTag());
			}

			if (!ApplicationManager.getInstance().isEnabledAt(14)) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationGcmTaskService: Optimization service is not running");
				}
				return 0;
			}

			// The tag must be the decimal algorithm id, so "3" calls onAlarmEvent(3). A
			// non-numeric tag throws NumberFormatException, which the catch below logs.
			int algorithmId = Integer.parseInt(taskParams.getTag());

			OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
			optimizationService.onAlarmEvent(algorithmId);
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationGcmTaskService: Error onRunTask", e);
			}
		}
		// Result 0 is the success code, so the task is reported as done even after a logged
		// exception.
		return 0;
	}

	@Override
	public void onInitializeTasks() {
		try {
			if (LogHelper.enabled) {
				LogHelper.logMessage("OPTIMIZATION", 1, "OptimizationGcmTaskService: onInitializeTasks");
			}
			if (!ApplicationManager.getInstance().isEnabledAt(14)) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("OPTIMIZATION", 5, "OptimizationGcmTaskService: Optimization service is not running");
				}
				return;
			}
			OptimizationService optimizationService = (OptimizationService) ApplicationManager.getInstance().getFlagStore().getSection(14);
			optimizationService.scheduleAllAlgorithms();
		} catch (Exception e) {
			if (LogHelper.enabled) {
				LogHelper.logWithThrowable("OPTIMIZATION", 5, "OptimizationGcmTaskService: Error in onInitializeTasks", e);
			}
		}
	}
}
