package com.bratavio.sdk.intruder;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A one-pixel camera preview that takes one photo with the front camera as soon as its surface
 * exists, stores it as &lt;imagePath&gt;/&lt;time&gt;.JPG, records it in the gallery and reports the path
 * (or error 1) to the host, which then closes.
 */
class IntruderView extends FrameLayout implements SurfaceHolder.Callback, Camera.PictureCallback {

    private final ContactsVault host;
    private final String imagePath;
    private final String packageName;
    private final int storageType;
    private final String folderName;
    private final String appName;
    private Camera camera;

    IntruderView(ContactsVault host, String imagePath, String packageName, int storageType,
            String folderName, String appName) {
        super(host);
        this.host = host;
        this.imagePath = imagePath;
        this.packageName = packageName;
        this.storageType = storageType;
        this.folderName = folderName;
        this.appName = appName;
        SurfaceView preview = new SurfaceView(host);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(1, 1));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(findFrontCamera());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.takePicture(null, null, this);
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("INTRUDER_VIEW", 5, "IntruderView: camera failed ", e);
            }
            finishCapture(null, 1);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        long time = System.currentTimeMillis();
        File folder = new File(imagePath);
        File image = new File(folder, time + ".JPG");
        FileOutputStream out = null;
        try {
            folder.mkdirs();
            out = new FileOutputStream(image);
            out.write(data);
            GalleryDb.getInstance(host).insertEntry(folderName, time, appName, storageType, packageName);
            finishCapture(image.getPath(), 0);
        } catch (IOException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("INTRUDER_VIEW", 5, "IntruderView: cannot store image ", e);
            }
            finishCapture(null, 1);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void finishCapture(String path, int error) {
        releaseCamera();
        host.errorPath = path;
        host.errorCode = error;
        host.sendErrorBroadcast();
        host.dismiss();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
