package com.bratavio.platform.movetosdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.format.size.ByteSizes;
import com.bratavio.platform.AppInitializer;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.backend.AppsToMoveFinder;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveAppsFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LowStorageAlertTest {

    private Application app;
    private File phone;
    private long photoSize;
    private SQLiteDatabase media;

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
                cursor.setColumnNames(Arrays.asList(p));
                // the photos older than a week, a month, a year (what the card offers to move) fit on any SD card
                long size = s.contains(MediaStore.MediaColumns.DATE_MODIFIED) ? 1024 : photoSize;
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    row[i] = MediaStore.MediaColumns.DATA.equals(p[i]) ? phone.getPath() + "/DCIM/holiday.jpg" : (Object) size;
                }
                cursor.setResults(new Object[][] {row});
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

    /** On the dashboard's move-photos card, "move" takes the photo (older than a year) to the SD card and tells the size moved. */
    @Test
    public void movePhotosCardMovesThePhotoToTheSdCardAndShowsTheResult() throws Exception {
        assertTrue(photoJobRaisesCard(40));
        File photo = new File(phone, "DCIM/holiday.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        Files.write(photo.toPath(), new byte[1024]);
        ScrDashboard dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        View card = dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MovePhotosToSdCardFragment).findFirst().get().getView();
        assertTrue(card.findViewById(R.id.btnAction).performClick());
        TextView result = (TextView) card.findViewById(R.id.tvActionDesc);
        String moved = app.getString(R.string.msg_photos_move_success, ByteSizes.formatBytesShort(1024));
        for (int i = 0; i < 900 && !moved.equals(result.getText().toString()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the card's closing animation
            Thread.sleep(100);
        }
        assertEquals(moved, result.getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/holiday.jpg").isFile());
        assertFalse(photo.exists());
    }

    /** With three user apps on the phone the move-apps card is added; the dashboard shows it with the free percent, and moving a chosen app opens its system page. */
    @Test
    public void moveAppsCardShowsOnTheDashboardAndOpensTheMoveScreen() throws Exception {
        String[] apps = {"org.example.maps", "org.example.game", "org.example.music"};
        for (int i = 0; i < apps.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = apps[i];
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            info.applicationInfo.sourceDir = Files.write(new File(phone, apps[i] + ".apk").toPath(), new byte[1024]).toString();
            info.applicationInfo.uid = 10100 + i;
            info.applicationInfo.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
            PackageStats stats = new PackageStats(apps[i]);
            stats.codeSize = 1024 * (i + 1);
            shadowOf(app.getPackageManager()).addPackage(info, stats);
        }
        // what the service's storage check runs when the phone has under 35% free (the host's real disk decides that)
        AppsToMoveFinder.getInstance().findAppsToMove();
        for (int i = 0; i < 600 && !DashboardCardManager.getInstance().containsCard(24); i++) {
            ShadowLooper.idleMainLooper(); // the package sizes come back on the main thread
            Thread.sleep(100);
        }
        assertTrue(DashboardCardManager.getInstance().containsCard(24));

        ScrDashboard dashboard = Robolectric.buildActivity(ScrDashboard.class).setup().get();
        View card = dashboard.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoveAppsFragment).findFirst().get().getView();
        assertTrue(((TextView) card.findViewById(R.id.tvSubText)).getText().toString().matches("\\d+% left"));
        ViewGroup shown = (ViewGroup) card.findViewById(R.id.llAppList);
        assertEquals(3, shown.getChildCount());
        shown.getChildAt(0).performClick();
        assertTrue(card.findViewById(R.id.btnAction).performClick());
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("org.example.music", opened.getData().getSchemeSpecificPart()); // the largest comes first
    }

    /** With a second SD card (after the first), moving photos to the phone takes the photo on that card too. */
    @Test
    public void movingPhotosInTakesThoseOfTheSecondSdCard() throws Exception {
        File usb = new File(app.getCacheDir(), "usb");
        File photo = new File(usb, "DCIM/trip.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        Files.write(photo.toPath(), new byte[1024]);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        MoveDataManager manager = servePhoto(photo);
        assertTrue(manager.moveDataFiles(new boolean[] {true, false, false, false, false}, 1, null));
        waitForMove(manager);
        assertTrue(new File(phone, "DCIM/trip.jpg").isFile());
        assertFalse(photo.exists());
    }

    /** With a second phone storage (after the first), moving photos older than a year puts one of its photos in the same folder on the SD card. */
    @Test
    public void movingOldPhotosOutKeepsTheFolderOfTheSecondPhoneStorage() throws Exception {
        File emmc = new File(app.getCacheDir(), "emmc");
        File photo = new File(emmc, "DCIM/old.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        Files.write(photo.toPath(), new byte[1024]);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emmc", emmc, "Phone 2", Process.myUserHandle(), "mounted").build());
        MoveDataManager manager = servePhoto(photo);
        assertTrue(manager.startMoveBeforeDate(manager.getLastYearDate(), null));
        waitForMove(manager);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/old.jpg").isFile());
        assertFalse(photo.exists());
    }

    /** A media table holding the photo (last changed in 1970) that answers each query as asked. */
    private MoveDataManager servePhoto(File photo) {
        media = SQLiteDatabase.create(null);
        media.execSQL("create table images (_data text, _size integer, date_modified integer)");
        media.execSQL("insert into images values (?, 1024, 0)", new Object[] {photo.getPath()});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                return media.query("images", p, s, a, null, null, o);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return MoveDataManager.getInstance();
    }

    /** Waits until the move is done, then closes the media table. */
    private void waitForMove(MoveDataManager manager) throws InterruptedException {
        for (int i = 0; i < 300 && manager.getStatus() != 1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        media.close();
    }

    /** Photos at 35% or less raise no card; once shown, the card is not raised again the same day. */
    @Test
    public void photoCardNeedsOver35PercentAndShowsOnceADay() throws Exception {
        assertFalse(photoJobRaisesCard(35));
        assertTrue(photoJobRaisesCard(40));
        assertFalse(photoJobRaisesCard(40));
    }
}
