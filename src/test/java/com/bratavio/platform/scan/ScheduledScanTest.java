package com.bratavio.platform.scan;

import static com.bratavio.platform.scan.ThreatActionTest.EICAR;
import static com.bratavio.platform.scan.ThreatActionTest.click;
import static com.bratavio.platform.scan.ThreatActionTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;

import com.bratavio.java.status.Section;
import com.bratavio.platform.scan.database.schedule.ScanSchedule;
import com.bratavio.platform.scan.database.schedule.ScheduleScanController;
import com.bratavio.platform.scan.services.ScanJobSchedulerService;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.QuarantineEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** A stored custom-folder schedule: the scan section registers its job, the alarm runs the scan, the threats are quarantined and then restored or deleted from the threat list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {

    /** The next case runs on a new application: the antivirus controller's receiver stays with this one. */
    @After
    public void forgetController() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.bratavio.sdk.antivirus.AntivirusController"), "_instance", null);
    }

    @Test
    public void scheduledScanQuarantinesThenRestoreOrDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        File restored = ThreatActionTest.write("restore.com", EICAR.getBytes("US-ASCII"));
        File deleted = ThreatActionTest.write("delete.com", EICAR.getBytes("US-ASCII"));

        Section scan = ThreatActionTest.firstRun();
        ScanSchedule schedule = new ScanSchedule();
        schedule.setStatus(1); // once a day
        schedule.setAttempts(3); // at 03:00
        schedule.setScanType(4); // custom folders
        schedule.setDataNames(new ArrayList<String>(java.util.Collections.singletonList(restored.getParent())));
        ScheduleScanController.addSchedule(schedule);
        ThreatActionTest.start(scan);

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(530);
        assertEquals(ScanJobSchedulerService.class.getName(), job.getService().getClassName());
        assertTrue(job.getMinLatencyMillis() > 0 && job.getMinLatencyMillis() <= 86400000L);

        ScheduleScanController.getScanPendingIntent().send(); // the alarm
        for (int i = 0; i < 900 && (restored.exists() || AntivirusSdk.getErrorCode() != 10); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ThreatActionTest.awaitScanEnd();
        assertFalse(restored.exists());
        assertFalse(deleted.exists());
        assertEquals(2, AntivirusSdk.getList(2).size());

        ScrAVScanNow list = Robolectric.buildActivity(ScrAVScanNow.class,
                AvScanNowFragment.createThreatListIntent(app)).setup().get();
        click(list, "restore.com", PrivacyTypes.ViewIds.btnPositive); // restore
        byte[] back = new byte[(int) restored.length()];
        FileInputStream in = new FileInputStream(restored);
        in.read(back);
        in.close();
        assertEquals(EICAR, new String(back, "US-ASCII"));
        click(list, "delete.com", PrivacyTypes.ViewIds.btnNegative); // delete the quarantined copy
        assertNull(row(list, "restore.com"));
        assertNull(row(list, "delete.com"));
        assertNull(AntivirusSdk.getList(2)); // no quarantined file left
        assertFalse(deleted.exists());
    }

    /** A folder scan asked for while another one runs waits in the queue, then runs through and quarantines its threat. */
    @Test
    public void queuedScanRunsAfterTheRunningOne() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        File first = ThreatActionTest.write("first/notes.txt", "notes".getBytes("US-ASCII"));
        File queued = ThreatActionTest.write("queued/eicar.com", EICAR.getBytes("US-ASCII"));
        ThreatActionTest.start(ThreatActionTest.firstRun());

        AntivirusSdk.scanPaths(4, 0, true, first.getParent());
        AntivirusSdk.scanPaths(4, 0, true, queued.getParent()); // the scanner is busy: queued
        for (int i = 0; i < 900 && (queued.exists() || AntivirusSdk.getErrorCode() != 10); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(queued.exists());
        AntivirusSdk.restoreQuarantine((QuarantineEntry) AntivirusSdk.getList(2).get(0)); // the other case counts the quarantine
    }
}
