package com.bratavio.platform.movetosdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.ui.movedata.MovePhotosToSdCardFragment;
import com.bratavio.platform.services.MoveToSdCardService;
import com.bratavio.platform.storage.backend.Observers.StorageJobSchedulerService;
import com.bratavio.sdk.optimization.ScheduledOptimizationTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LowStorageAlertTest {

    private Application app;
    private File phone;
    private long photoSize;

    /** A phone and an SD card the app may write to (the system's folder picker), photos of the given share of the phone. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phone = new File(app.getCacheDir(), "phone");
        File sd = Environment.getExternalStorageDirectory();
        assertTrue(phone.mkdirs() && (sd.isDirectory() || sd.mkdirs()));
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("phone", phone, "Phone", Process.myUserHandle(), "mounted").build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD card", Process.myUserHandle(), "mounted")
                .setIsRemovable(true).build());
        app.getContentResolver().takePersistableUriPermission(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                RoboCursor cursor = new RoboCursor();
                cursor.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATA));
                // the photos older than a week, a month, a year (what the card offers to move) fit on any SD card
                long size = s.contains(MediaStore.MediaColumns.DATE_MODIFIED) ? 1024 : photoSize;
                cursor.setResults(new Object[][] {{size, phone.getPath() + "/DCIM/holiday.jpg"}});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // the move-data section is licence-gated: this is the start hook ServiceManager calls on it
        new MoveToSdCardService().onExit();
    }

    /** Photos now take the given percent of the phone; the photo job (Android calls it on a new picture) runs. */
    private boolean photoJobRaisesCard(int percent) throws Exception {
        photoSize = phone.getTotalSpace() * percent / 100;
        DashboardCardManager.getInstance().removeCard(22);
        Robolectric.buildService(StorageJobSchedulerService.class).create().get().onStartJob(ScheduledOptimizationTest.jobParameters(826));
        return DashboardCardManager.getInstance().containsCard(22);
    }

    /** When photos fill over 35% of the phone's storage, the photo job puts the move-photos card on the dashboard. */
    @Test
    public void photosFillingThePhoneRaiseTheMovePhotosCard() throws Exception {
        assertTrue(photoJobRaisesCard(40));
        int index = DashboardCardManager.getInstance().indexOfCard(22);
        assertEquals(MovePhotosToSdCardFragment.class, DashboardCardManager.getInstance().getCard(index).getCardClass());
    }

    /** Photos at 35% or less raise no card; once shown, the card is not raised again the same day. */
    @Test
    public void photoCardNeedsOver35PercentAndShowsOnceADay() throws Exception {
        assertFalse(photoJobRaisesCard(35));
        assertTrue(photoJobRaisesCard(40));
        assertFalse(photoJobRaisesCard(40));
    }
}
