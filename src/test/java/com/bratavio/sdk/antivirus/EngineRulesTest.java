package com.bratavio.sdk.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bratavio.platform.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the scan rests on: signature matching of the engine and the quarantine round trip. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private File dir;

    @Before
    public void start() {
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
        // the first-run hook that ServiceManager gives every section: the antivirus SDK copies its engine
        ((com.bratavio.java.AppStateListener) com.bratavio.platform.ApplicationManager.getInstance().getFlagStore().getSection(2)).onPause();
        LocalScanner.getInstance().init(RuntimeEnvironment.getApplication());
        dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    private File apk(String name, String packageName) throws Exception {
        File f = new File(dir, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName + "\"/>").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return f;
    }

    @Test
    public void signatureMatching() throws Exception {
        ScanResult eicar = LocalScanner.getInstance().scan(write("eicar.txt", "header " + EICAR + " trailer").getPath());
        assertEquals(3, eicar.resultCode);
        assertEquals("EICAR-Test-File", eicar.threatName);

        ScanResult clean = LocalScanner.getInstance().scan(write("notes.txt", "EICAR is a test string").getPath());
        assertNotEquals(3, clean.resultCode);

        ScanResult adware = LocalScanner.getInstance().scan(apk("game.apk", "com.example.test.adware").getPath());
        assertEquals(3, adware.resultCode);
        assertEquals("Android.Test.Adware", adware.threatName);

        ScanResult other = LocalScanner.getInstance().scan(apk("tool.apk", "com.example.test.adware.fork").getPath());
        assertNotEquals(3, other.resultCode);

        ScanResult missing = LocalScanner.getInstance().scan(new File(dir, "gone.bin").getPath());
        assertEquals(1, missing.result);
    }

    @Test
    public void quarantineAndRestore() throws Exception {
        File threat = write("eicar.com", EICAR);
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        QuarantineEntry entry = QuarantineManager.getInstance().doQuarantine(1, threat.getPath(), "EICAR-Test-File", null);
        assertNotNull(entry);
        assertTrue(QuarantineManager.getInstance().isQuarantined(entry.getNewFileName()));
        threat.delete();
        OperationResult restored = QuarantineManager.getInstance().restoreFile(entry);
        assertEquals(1, restored.getResult());
        byte[] back = new byte[(int) threat.length()];
        FileInputStream in = new FileInputStream(threat);
        in.read(back);
        in.close();
        assertEquals(EICAR, new String(back, "UTF-8"));
    }

    @Test
    public void cleanupRemovesOldCopyLeftWithoutItsRecord() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        QuarantineEntry entry = QuarantineManager.getInstance().doQuarantine(1, write("old.com", EICAR).getPath(), "EICAR-Test-File", null);
        QuarantineFileDb.deleteQuarantineEntry(entry.getNewFileName()); // the record is gone, the copy stays
        java.lang.reflect.Field folder = QuarantineManager.class.getDeclaredField("quarantinePath");
        folder.setAccessible(true);
        File copy = new File((String) folder.get(QuarantineManager.getInstance()), entry.getNewFileName());
        assertTrue(copy.setLastModified(System.currentTimeMillis() - 40 * 86400000L));
        AntivirusController.cleanupQuarantine(30);
        assertFalse(copy.exists());
    }
}
