package com.bratavio.platform.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.platform.AppInitializer;
import com.bratavio.java.status.Section;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.news.NewsFeedTest;
import com.bratavio.platform.storage.receivers.StorageActionReceiver;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageSummaryTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize(); // what ScrInitialization runs on the first start
    }

    private File addVolume(String name, boolean removable) {
        File root = new File(app.getCacheDir(), name);
        assertTrue(root.mkdirs());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(name, root, name, Process.myUserHandle(), "mounted").setIsRemovable(removable).build());
        return root;
    }

    /** The view showing the given text, searched from the given view down. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view itself or its nearest parent that handles clicks. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The storage broadcast opens the storage screen; its summary shows the phone and SD card space. */
    @Test
    public void storageBroadcastOpensSummaryOfPhoneAndSdCard() {
        File phone = addVolume("phone", false);
        File sd = addVolume("sdcard", true);

        new StorageActionReceiver().onReceive(app, new Intent("com.bratavio.platform.ACTION_STORAGE"));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(ScrStorageSummary.class.getName(), screen.getComponent().getClassName());
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity settings = Robolectric.buildActivity(ScrStorageSummary.class, screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View summaryItem = findText(settings.getWindow().getDecorView(), app.getString(R.string.storage_summary));
        assertNotNull(summaryItem);
        clickable(summaryItem).performClick();
        Intent summaryIntent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(summaryIntent);

        assertEquals(BaseActionBarActivity.class.getName(), summaryIntent.getComponent().getClassName());
        Activity summary = Robolectric.buildActivity(BaseActionBarActivity.class, summaryIntent).setup().get();
        View root = summary.getWindow().getDecorView();
        assertEquals(app.getString(R.string.storage_title_internal_and_external),
                ((TextView) root.findViewById(R.id.tvTotal)).getText().toString());
        long phoneUsed = phone.getTotalSpace() - phone.getFreeSpace();
        assertEquals((int) (phoneUsed * 100 / phone.getTotalSpace()), ((ProgressBar) root.findViewById(R.id.pvInternal)).getProgress());
        assertEquals(View.VISIBLE, root.findViewById(R.id.pvExternal).getVisibility());
        assertTrue(((TextView) root.findViewById(R.id.tvTotalSd)).getText().length() > 0);
        assertTrue(sd.exists());
    }

    /** Without an SD card the summary shows the phone storage only. */
    @Test
    public void summaryWithoutSdCardHidesTheSdCardBar() {
        addVolume("phone", false);
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", com.bratavio.platform.storage.ui.settings.StorageSummaryFragment.class.getName());
        View root = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals(app.getString(R.string.storage_title_internal_only), ((TextView) root.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.pvExternal).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tvTotalSd).getVisibility());
    }

    /** The storage section (32) watches new photos through a content-trigger job until it is stopped. */
    @Test
    public void storageSectionWatchesPhotosUntilStopped() throws Exception {
        Section storage = NewsFeedTest.startSection(32);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                jobs.getPendingJob(826).getTriggerContentUris()[0].getUri());

        storage.onEnter(); // the section's stop
        assertNull(jobs.getPendingJob(826));
    }
}
