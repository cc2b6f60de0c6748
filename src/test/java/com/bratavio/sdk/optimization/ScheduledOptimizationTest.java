package com.bratavio.sdk.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bratavio.platform.dashboard.cards.DashboardCardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class ScheduledOptimizationTest {

    /** The parameters the system hands a job: only the id is set. */
    public static JobParameters jobParameters(int jobId) throws Exception {
        Constructor<?> constructor = JobParameters.class.getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false : null;
        }
        JobParameters params = (JobParameters) constructor.newInstance(args);
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }

    /** Waits up to five seconds for the service's worker to report its job finished. */
    public static boolean jobFinishedInTime(JobService service) throws InterruptedException {
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        return shadowOf(service).getIsJobFinished();
    }

    /** Starts the job while its work waits for the card list, then lets it go: true if it is reported finished only after that work. */
    public static boolean jobFinishedOnlyAfterItsWork(JobService service, int jobId) throws Exception {
        synchronized (DashboardCardManager.class) { // the job's work waits here for the card list
            assertTrue(service.onStartJob(jobParameters(jobId)));
            assertFalse(shadowOf(service).getIsJobFinished());
        }
        return jobFinishedInTime(service);
    }

    @Test
    public void screenOffSchedulesTheOptimizationJobWhichStopsRunningApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a normal permission, granted at install on a device
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(game);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(JobScheduler.class);

        OptimizeApi.scheduleOptimization(app, 1, 0, 5000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        JobInfo job = null;
        for (int i = 0; i < 3000 && job == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            job = scheduler.getPendingJob(381);
        }
        assertNotNull(job);
        assertEquals(5000, job.getMinLatencyMillis());
        assertEquals(OptimizeJobSchedulerService.class.getName(), job.getService().getClassName());

        ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
        assertNull(shadowOf(am).getBackgroundPackage());
        Robolectric.buildService(OptimizeJobSchedulerService.class).create().get().onStartJob(jobParameters(381));
        for (int i = 0; i < 100 && shadowOf(am).getBackgroundPackage() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        // once stopped, a screen event schedules nothing
        OptimizeApi.stopScreenOptimization(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertNull(scheduler.getPendingJob(381));
    }

    @Test
    public void optimizationJobStaysRunningUntilItsThreadIsDone() throws Exception {
        OptimizeJobSchedulerService service = Robolectric.buildService(OptimizeJobSchedulerService.class).create().get();
        assertTrue(service.onStartJob(jobParameters(381))); // the work goes on on the job's thread
        assertTrue(jobFinishedInTime(service));
    }
}
