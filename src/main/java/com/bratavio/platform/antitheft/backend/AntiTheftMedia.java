/*
 * Picks where anti-theft captures (video, image, audio) are written by trying, in order, the
 * default storage path, the first external storage path and the app's private files directory,
 * moving on whenever a path is null or below the free-space threshold for the media type.
 * createMediaFile and resolveFilePath both run this fallback through hasInsufficientSpace and
 * return a StorageLocation with a storage type code and a file path. deleteAllAppFolders removes
 * the hidden media folders from every writable storage dir, and createShareIntent wraps one file
 * in a chooser intent. The static audio manager is fetched from the application context when the
 * class loads, so that context must already exist.
 */
package com.bratavio.platform.antitheft.backend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bratavio.java.common.PathNullException;
import com.bratavio.lib.exception.CodedException;
import com.bratavio.lib.exception.SecureFileDeleter;
import com.bratavio.lib.exception.util.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.device.SystemUtil;
import com.bratavio.lib.share.UiUtils;
import com.bratavio.lib.share.ShareInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.constants.AppNames;
import com.bratavio.platform.utils.NoMemoryException;
import com.bratavio.platform.utils.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The Class AntiTheftMedia.
 */
public class AntiTheftMedia {

    /** The Constant mediaProjection. */
    final public static String[] mediaProjection = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA

    };

    /** The Constant thumbnailProjection. */
    final public static String[] thumbnailProjection = new String[]{
            MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA

    };

    /** The Constant mediaFolderName. */
    private final static String mediaFolderName = AppNames.appNameNoSpaces;

    /** The audio manager. */
    private static AudioManager audioManager = (AudioManager) ApplicationManager.getAppContext()
            .getSystemService(Context.AUDIO_SERVICE);

    /**
     * Gets the antitheft media storage type.
     *
     * @return the antitheft media storage type
     */
    public static int getStorageType() {
        // Reports where media would go without checking free space: 2 when the default storage
        // path exists, 3 when only the first external path does, 0 when neither exists.
        String qhDir = StorageUtils.getDefaultStoragePath();
        int storageType;

        if (qhDir == null) {
            qhDir = getFirstExternalPath();
            storageType = 3;
        } else {
            storageType = 2;
        }

        // Only reachable from the fallback branch, because the else branch ran with a non-null
        // path; so a null default path plus an empty or null external list yields 0.
        if (qhDir == null) {
            storageType = 0;
        }
        return storageType;
    }

    /**
     * Gets the first external path.
     *
     * @return the first external path
     */
    private static String getFirstExternalPath() {
        // A null or empty list gives null, which callers treat the same as a missing default path.
        ArrayList<String> listPath = StorageUtils.getExternalStoragePathList(ApplicationManager.getAppContext());
        if (listPath != null && listPath.size() > 0) {
            return listPath.get(0);
        }
        return null;
    }

    /**
     * Checks for insufficient space.
     *
     * @param type the type
     * @param path the path
     * @return true, if successful
     */
    private static boolean hasInsufficientSpace(int type, String path) {
        // Thresholds in bytes by media type: 6 (video) needs 2,000,000, 5 (audio) needs 160,000,
        // and 4 (image) and 7 each need 40,000. For example, 150,000 free bytes is enough for an
        // image but too little for audio.
        boolean isInsufficientSpace = false;
        switch (type) {
            case 6:
                isInsufficientSpace = StorageUtils.getAvailableBytesOfPath(path) < 2000000L;
                break;

            case 5:
                isInsufficientSpace = StorageUtils.getAvailableBytesOfPath(path)
                        < 160000L;
                break;

            case 4:
                isInsufficientSpace = StorageUtils.getAvailableBytesOfPath(path) < 40000L;
                break;

            case 7:
                isInsufficientSpace = StorageUtils.getAvailableBytesOfPath(path) < 40000L;
                break;

            // Any other type code is never reported as short on space, so only the chosen path's
            // existence limits it.
            default:
                break;
        }
        if (isInsufficientSpace) {
            if (LogHelper.enabled) {
                LogHelper.logMessage("AT", 3, "memory insuffient");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the media file.
     *
     * @param mediaType the media type
     * @return the storage location
     * @throws PathNullException
     * the path null exception
     * @throws NoMemoryException the no memory exception
     */
    @SuppressLint("SimpleDateFormat")
    public static StorageLocation createMediaFile(int mediaType) throws PathNullException,
            NoMemoryException {
        // status and folderName are left at their defaults here; only storageType and filePath are
        // filled.
        StorageLocation storageLocation = new StorageLocation();

        String folder = StorageUtils.getDefaultStoragePath();

        storageLocation.storageType = 3;

        // The null check runs first, so hasInsufficientSpace never receives a null path.
        if (null == folder || hasInsufficientSpace(mediaType, folder)) {
            folder = getFirstExternalPath();

            storageLocation.storageType = 3;

            if (null == folder || hasInsufficientSpace(mediaType, folder)) {
                // Last fallback is internal app storage; if even that is short on space the caller
                // gets NoMemoryException rather than a path.
                folder = ApplicationManager.getAppContext().getFilesDir().getAbsolutePath();

                storageLocation.storageType = 2;

                if (null == folder) {
                    throw new PathNullException();
                } else if (hasInsufficientSpace(mediaType, folder)) {
                    throw new NoMemoryException();
                }
            }
        }

        // Resulting folder is <base>/<app name without spaces>/.ATMedia; the leading dot keeps it
        // hidden from most gallery scanners.
        folder = folder + SecureFileDeleter.QH_FILE_SEP + AntiTheftMedia.mediaFolderName
                + SecureFileDeleter.QH_FILE_SEP + ".ATMedia"; //MEDIA folder for atheft ops
        SecureFileDeleter mediaFile = new SecureFileDeleter(folder); //to save media file

        // An existing folder is reused; creation failure surfaces as PathNullException, the same
        // as having no path at all.
        if (!mediaFile.exists() && !mediaFile.mkdirs(ApplicationManager
                .getAppContext())) {
            throw new PathNullException();
        }

        // Names have second resolution, so two captures of the same type within one second get the
        // same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Type 6 becomes VID<stamp>.3gp, 4 becomes IMG<stamp>.webp and 5 becomes AUD<stamp>.3gp.
        if (mediaType == 6) {
            mediaFile = new SecureFileDeleter(mediaFile.getPath()
                    + SecureFileDeleter.QH_FILE_SEP + "VID" + timeStamp + ".3gp");
        } else if (mediaType == 4) {
            mediaFile = new SecureFileDeleter(mediaFile.getPath()
                    + SecureFileDeleter.QH_FILE_SEP + "IMG" + timeStamp + ".webp");
        } else if (mediaType == 5) {
            mediaFile = new SecureFileDeleter(mediaFile.getPath()
                    + SecureFileDeleter.QH_FILE_SEP + "AUD" + timeStamp + ".3gp");
        } else {
            // Type 7 passes the space check but has no file name here, so it ends as
            // PathNullException after the folder has already been created.
            throw new PathNullException();
        }
        storageLocation.filePath = mediaFile.getPath();
        return storageLocation;
    }

    /**
     * Resolve file path.
     *
     * @param folder the folder
     * @param pictureName the picture name
     * @return the storage location
     * @throws PathNullException
     * the path null exception
     * @throws NoMemoryException the no memory exception
     */
    public static StorageLocation resolveFilePath(String folder, String pictureName)
            throws PathNullException, NoMemoryException {
        StorageLocation storageLocation = new StorageLocation();
        // Same three-step fallback as createMediaFile, fixed to the image threshold (type 4,
        // 40,000 bytes).
        String qhDir = StorageUtils.getDefaultStoragePath();

        storageLocation.storageType = 3;
        if (null == qhDir || hasInsufficientSpace(4, qhDir)) {
            qhDir = getFirstExternalPath();

            storageLocation.storageType = 3;
            if (null == qhDir || hasInsufficientSpace(4, qhDir)) {
                qhDir = ApplicationManager.getAppContext().getFilesDir().getAbsolutePath();

                storageLocation.storageType = 2;
                if (null == qhDir) {
                    throw new PathNullException();
                } else if (hasInsufficientSpace(4, qhDir)) {
                    throw new NoMemoryException();
                }
            }
        }

        // The file goes under the caller's folder; the resolved directory above only sets
        // storageType and decides whether an exception is thrown.
        SecureFileDeleter mediaFile=new SecureFileDeleter(folder);
        if ((!mediaFile.exists()) && !mediaFile.mkdirs(ApplicationManager.getAppContext())) {
            throw new PathNullException();
        }
        // pictureName is appended as given, so the caller supplies any extension.
        mediaFile= new SecureFileDeleter(mediaFile.getPath()
                + SecureFileDeleter.QH_FILE_SEP + pictureName);
        storageLocation.filePath = mediaFile.getPath();
        return storageLocation;
    }

    /**
     * delete valuable app folders
     */
    public static void deleteAllAppFolders() {
        // Both hidden folders are removed beneath the app-named folder of each writable storage
        // dir.
        String[] appSubFolders = new String[]{".ATIntruder", ".ATMedia"};
        for (String folder : StorageUtils.getWritableStorageDirs()) {
            // A null entry is passed on unchanged to the SecureFileDeleter constructor.
            if (null != folder) {
                folder = folder + SecureFileDeleter.QH_FILE_SEP + AntiTheftMedia.mediaFolderName
                        + SecureFileDeleter.QH_FILE_SEP;
            }
            // The existence and directory checks only decide whether to log; delete runs for every
            // folder either way.
            for (String appSubFolder : appSubFolders) {
                SecureFileDeleter f = new SecureFileDeleter(folder, appSubFolder);
                if (f.exists()) {
                    if (f.isDirectory()) {
                        if (LogHelper.enabled) {
                            LogHelper.logMessage("AT", 1,
                                    "Antitheft deleteAllAppFolders " + appSubFolder);
                        }
                    }
                }
                // Failures are logged and the loop goes on, so one bad folder does not stop the
                // rest from being deleted.
                try {
                    f.delete(ApplicationManager.getAppContext());
                } catch (IOException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 5,
                                "Antitheft deleteAllAppFolders IOException");
                    }
                } catch (CodedException e) {
                    if (LogHelper.enabled) {
                        LogHelper.logMessage("AT", 5,
                                "Antitheft deleteAllAppFolders QhFileException");
                    }
                }
            }
        }
    }

    /**
     * Disable vibrate.
     */
    public static void disableVibrate() {
        // Turns ringer vibration off and sets screen brightness to 0 through SystemUtil, both via
        // the application context.
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        SystemUtil.setBrightness(ApplicationManager.getAppContext(), 0);
    }

    /**
     * Creates the intent for sharing a file.
     *
     * @param filePath the file path
     * @return the intent
     */
    public static Intent createShareIntent(String filePath) {
        Context ctx = ApplicationManager.getAppContext();
        // Collapses the status bar first so the chooser that follows is not hidden behind an open
        // notification shade.
        UiUtils.collapseStatusBar(ctx);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Uri uri;
        // Before N a raw file URI is shared. N and later go through FileProvider, whose
        // authority is the package name plus ".provider" and must match the provider declared for
        // the app.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri = Uri.parse("file://" + filePath);
        else
            uri = FileProvider.getUriForFile(ctx,
                    ctx.getPackageName() + ".provider", new File(filePath));
        // Only one URI is added, yet the action below is ACTION_SEND_MULTIPLE, so receivers get a
        // one-item list.
        uris.add(uri);

        ArrayList<String> exclusivePackageList = new ArrayList<String>();
        // Package prefix passed to the chooser builder as its exclusive filter list.
        exclusivePackageList.add("com.bratavio.");

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.subject = ResourceHelper.getStringResource(AntiTheftStrings.Messages.phone_title_found_intruder);
        shareInfo.title= ResourceHelper.getStringResource(AntiTheftStrings.Messages.msg_share_via);
        // The MIME type is fixed to images, so a .3gp path from createMediaFile is still offered
        // as an image.
        shareInfo.contentType="image/*";
        shareInfo.action= Intent.ACTION_SEND_MULTIPLE;
        shareInfo.exclusiveFilterList=exclusivePackageList;
        shareInfo.uris=uris;

        // The subject and title text come from string resources looked up on every call.
        return UiUtils.createChooserIntent(ctx, shareInfo);
    }

    /**
     * The Class StorageLocation.
     */
    public static class StorageLocation {

        /** The storage type. */
        public int storageType;

        /** The status. */
        public int status;

        /** The stotage folder. */
        public String folderName;

        /** The file path. */
        public String filePath;
    }
}
