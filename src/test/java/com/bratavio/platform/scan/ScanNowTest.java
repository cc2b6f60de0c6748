package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.java.AppStateListener;
import com.bratavio.java.SizeListener;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.util.ScanUtil;
import com.bratavio.platform.scan.antivirus.settings.AntivirusPrefs;
import com.bratavio.platform.scan.database.store.ScanDbController;
import com.bratavio.platform.scan.ui.activities.ScrAVScanNow;
import com.bratavio.platform.scan.ui.activities.ScrAVUpdateTransparentActivity;
import com.bratavio.platform.scan.ui.activities.ScrScanSettings;
import com.bratavio.platform.scan.ui.vulnerability.AvScanNowFragment;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/** Scan now and scan settings as the unlicensed app runs them after its first start, and the engine update. */
@RunWith(RobolectricTestRunner.class)
public class ScanNowTest {

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Before
    public void firstStart() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // the first-run hook that ServiceManager gives every section, licensed or not
        ((AppStateListener) ApplicationManager.getInstance().getFlagStore().getSection(2)).onPause();
    }

    @Test
    public void scanNowRunsAndShowsResult() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/eicar.com");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(EICAR.getBytes("US-ASCII"));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrAVScanNow.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", AvScanNowFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SCAN_TYPE", 1);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        ScrAVScanNow activity = Robolectric.buildActivity(ScrAVScanNow.class, intent).setup().get();
        for (int i = 0; i < 300 && AntivirusSdk.getStatus().scanPercentage < 100; i++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The scan section is not started without a licence: the engine is not loaded, so the scan
        // ends without a threat and the screen says so.
        assertEquals(100, AntivirusSdk.getStatus().scanPercentage);
        assertEquals(10, AntivirusSdk.getErrorCode());
        assertTrue(AntivirusSdk.getList(0).isEmpty());
        TextView count = (TextView) activity.findViewById(PrivacyTypes.ViewIds.tvFileCount);
        assertEquals(activity.getString(PrivacyTypes.Strings.msg_scan_no_risk), count.getText().toString());
    }

    @Test
    public void settingsSwitchStoresVulnerabilityScan() {
        boolean before = AntivirusPrefs.isVulnerabilityScanEnabled();
        ScrScanSettings activity = Robolectric.buildActivity(ScrScanSettings.class).setup().get();
        RecyclerView list = find(activity.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(before, AntivirusPrefs.isVulnerabilityScanEnabled());
    }

    /**
     * The about screen's engine update against the update server (this machine): the served database is fetched and
     * applied ("updated"), the next update finds it current ("up to date"), and a scan then finds an app named only in it.
     */
    @Test
    public void engineUpdateAppliesServedDatabase() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ThreatActionTest.start(ApplicationManager.getInstance().getFlagStore().getSection(2));
        final String newThreat = "com.example.test.newthreat";
        final byte[] ver = "version=1.1\n".getBytes("UTF-8");
        final byte[] sig = ("version=1.1\ndate=2026-12-10 00:00:00\npkg|" + newThreat + "|1|0|Android.Test.New\n").getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestURI().getPath().endsWith("qhvdb.ver") ? ver : sig;
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        System.setProperty(LinkInfo.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertEquals(RuntimeEnvironment.getApplication().getString(PrivacyTypes.Strings.STATUS_UPDATE_SUCCESSFULL), runUpdate());
            assertEquals(RuntimeEnvironment.getApplication().getString(PrivacyTypes.Strings.STATUS_UP_TO_DATE), runUpdate());
        } finally {
            server.stop(0);
            System.clearProperty(LinkInfo.SERVER_URL_PROPERTY);
        }

        ThreatActionTest.install(newThreat);
        ScrAVScanNow scan = ThreatActionTest.openScanScreen(1);
        ThreatActionTest.awaitScanEnd();
        assertNotNull(ThreatActionTest.row(scan, newThreat));
    }

    /** An upgrade from a version whose settings database holds scan summaries but no scan events carries the summaries over. */
    @Test
    public void upgradeCopiesScanSummariesWithoutScanEvents() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(ApplicationManager.getInstance().getDatabaseWrapper().getDatabaseName()), null);
        old.execSQL("create table ScanTypes (status NUMERIC,total_skipped NUMERIC,timeStamp NUMERIC,virusDatabase NUMERIC,version TEXT,end_time NUMERIC,scan_type NUMERIC,start_time NUMERIC,threats_detected NUMERIC,total_deleted NUMERIC,total_quarantined NUMERIC,total_repaired NUMERIC,total_scanned NUMERIC,eventId INTEGER PRIMARY KEY,eventSource int DEFAULT 0,isReportSentToServer int DEFAULT 0);");
        old.execSQL("insert into ScanTypes (eventId, scan_type, total_scanned) values (7, 1, 42)");
        old.close();
        ((SizeListener) ApplicationManager.getInstance().getFlagStore().getSection(2)).onSize(19, 20);
        Cursor cursor = ScanDbController.getDatabase().rawQuery("select total_scanned from ScanTypes where eventId = 7");
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getInt(0));
        } finally {
            cursor.close();
        }
    }

    /** Opens the update dialog as the about screen does and returns the outcome it shows. */
    private static String runUpdate() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ScanUtil.startUpdateDatabase();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ScrAVUpdateTransparentActivity host = Robolectric.buildActivity(ScrAVUpdateTransparentActivity.class, started).setup().get();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.tvDescription);
        String waiting = host.getString(PrivacyTypes.Strings.lbl_av_update_desc);
        for (int i = 0; i < 600 && waiting.equals(text.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if ("UpdateEngineThread".equals(thread.getName()))
                thread.join(60000); // the update is over before the next one starts
        return text.getText().toString();
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
