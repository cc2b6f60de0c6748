package com.bratavio.platform.antitheft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.bratavio.platform.R;
import com.bratavio.platform.antitheft.backend.CameraCapture;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.platform.galleryintruder.ui.activities.ScrIntruderGalleryActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class IntruderGalleryTest {

    @Test
    public void intruderPhotoShowsInTheAntitheftGallery() throws Exception {
        RemoteCommandTest.setUpAntitheft();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000); // room for photos
        new File(storage, AppNames.appNameNoSpaces + "/.ATIntruder").mkdirs();

        CameraCapture.captureIntruder(); // what the block screen runs on the last wrong PIN
        ViewGroup capture = (ViewGroup) FullScreenBlockTest.awaitOverlayView(R.id.vw_intruder, true);
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.getChildAt(0)).getChildAt(0);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder()); // the camera preview is up: the photo is taken
        }

        ScrAntitheftUiActivity settings = Robolectric.buildActivity(ScrAntitheftUiActivity.class).setup().get();
        AntitheftSetupTest.clickRow(settings, 2); // "View intruder"
        Intent galleryIntent = shadowOf(settings).getNextStartedActivity();
        ScrIntruderGalleryActivity gallery =
                Robolectric.buildActivity(ScrIntruderGalleryActivity.class, galleryIntent).setup().get();
        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.lstIntruders);
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
