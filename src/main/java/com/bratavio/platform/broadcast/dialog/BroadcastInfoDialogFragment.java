/*
 * Shows one broadcast message in a dialog and acts on it when the positive button is pressed.
 * onCreate fills the title, description and icon from the "BroadcastInfo" argument, and replaces
 * the texts of a failed "Update License" message with resource strings. onCreateView picks the
 * positive-button label by message type and stores that type in messageType, which onPositive
 * branches on. For "Upgrade" and "Download", the download starts right away only if storage
 * permissions are already granted. Otherwise a permission wizard opens, and onActivityResult
 * starts the download once every permission comes back granted.
 */
package com.bratavio.platform.broadcast.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.broadcast.backend.controller.BroadcastMessageController;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.antitheft.util.PermissionUtil;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

import java.util.ArrayList;

/**
 * Dialog to show/manage broadcast messages received
 */
public class BroadcastInfoDialogFragment extends BaseDialogFragment implements BaseDialogFragment.ButtonCallback {

    /**
     * Read from the arguments in onCreate and null when "BroadcastInfo" is absent; onCreateView
     * then sets no positive button.
     */
    private BroadcastMessageInfo messageInfo;

    /**
     * Copied from messageInfo in onCreateView, so it is null until the view exists; in that case
     * onPositive matches no branch and just returns true.
     */
    private String messageType;

    /**
     * Taken from the "preOperationResult" argument and false when that argument is absent. For
     * "Update License", false means the failure texts and the Retry label.
     */
    private boolean preOperationResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null && args.containsKey("BroadcastInfo")) {
            messageInfo = args.getParcelable("BroadcastInfo");
            if (args.containsKey("preOperationResult"))
                preOperationResult = args.getBoolean("preOperationResult");

            if (messageInfo != null) {

                if (LogHelper.enabled)
                    LogHelper.logMessage("BROADCAST_MESSAGE", 1, "BroadcastDialog onCreate id: " + messageInfo.getId());
                // This overwrites the title and description on the message object itself, so the
                // dialog and any later use of messageInfo see the failure texts.
                if (("Update License".equalsIgnoreCase(messageInfo.
                        getType())) && !preOperationResult) {
                    // title and description when update operation fails.
                    messageInfo.setTitle(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.update_failed_title));
                    messageInfo.setDescription(ApplicationManager.getAppContext().getString(BroadcastResources.BroadcastStrings.update_failed_description));
                }
                setTitle((CharSequence) messageInfo.getTitle());

                String desc = messageInfo.getDescription();

                // Only "Alert" messages append their URL to the description, on a new line, where
                // the Linkify call in onCreateView can turn it into a link.
                if ("Alert".equalsIgnoreCase(messageInfo.getType())) {
                    if (messageInfo.getUrl() != null)
                        desc = desc + "\n" + messageInfo.getUrl();
                }

                if (LogHelper.enabled)
                    LogHelper.logMessage("BROADCAST_MESSAGE", 1, "BroadcastDialog onCreate desc: " + desc);

                setDescription(desc);
                // BitmapFactory returns null for bytes it cannot decode. In that case, as when
                // there is no image, the icon chosen by type and icon type is used.
                if (messageInfo.getImage() != null) {
                    Bitmap image = BitmapFactory.decodeByteArray(messageInfo.getImage(), 0, messageInfo.getImage().length);
                    if (image != null)
                        setIcon(image);
                    else
                        setIcon(BroadcastMessageController.getNotificationIcon(messageInfo.getType(), messageInfo.getIconType()));
                } else
                    setIcon(BroadcastMessageController.getNotificationIcon(messageInfo.getType(), messageInfo.getIconType()));


                // Touches outside the dialog do not dismiss it.
                setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super.onCreateView has built the view, so web URLs in the description
        // become tappable.
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
        if (messageInfo != null) {
            messageType = messageInfo.getType();

            // Maps the type to a button label: News, Upgrade and Download get their own labels.
            // "Update License" gets OK on success and Retry on failure, and any other type gets
            // OK.
            if ("News".equalsIgnoreCase(messageInfo.getType()))
                setPositiveButton(BroadcastResources.BroadcastStrings.btn_lbl_news, this);
            else if ("Upgrade".equalsIgnoreCase(messageInfo.getType()))
                setPositiveButton(BroadcastResources.BroadcastStrings.btn_lbl_upgrade, this);
            else if ("Download".equalsIgnoreCase(messageInfo.
                    getType())) {
                setPositiveButton(BroadcastResources.BroadcastStrings.btn_lbl_download, this);

            } else if ("Update License".equalsIgnoreCase(messageInfo
                    .getType())) {
                if (preOperationResult)
                    setPositiveButton(BroadcastResources.BroadcastStrings.btn_ok, this);

                else
                    setPositiveButton(BroadcastResources.BroadcastStrings.btn_lbl_retry, this);
            } else
                setPositiveButton(BroadcastResources.BroadcastStrings.btn_ok, this);
        }
        return view;
    }

    @Override
    public boolean onPositive(DialogFragment dialog) {
        String lbl_ok = ApplicationManager.getAppContext().getString(BroadcastResources.
                BroadcastStrings.app_name);
        // News with a URL opens it through ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed because
        // the activity is started from the application context, not from an activity.
        if ("News".equalsIgnoreCase(messageType)) {
            if (!TextUtils.isEmpty(messageInfo.getUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(messageInfo.getUrl()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A failure to start the activity, for example when no app handles the URL, is
                    // logged and does not stop the method from returning true.
                    ApplicationManager.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    if (LogHelper.enabled)
                        LogHelper.logWithThrowable("BROADCAST_MESSAGE", 5,
                                "Exception: ", e);
                }

            }
        } else if ("Update License".equalsIgnoreCase(messageType)) {
            if (!preOperationResult) {
            }
        } else if ("Upgrade".equalsIgnoreCase(messageType) || "Download".equalsIgnoreCase(messageType)) {
            try {

                // When a permission is missing, the wizard has already been launched and the
                // download is left for onActivityResult; false is returned instead of true.
                if (!ensureStoragePermissions()) {
                    return false;
                }
                BroadcastMessageController.initDownload(messageInfo);
            } catch (NullPointerException e) {
                if (LogHelper.enabled)
                    LogHelper.logWithThrowable("BROADCAST_MESSAGE", 5,
                            "Exception: ", e);
            }
        }

        return true;
    }


    /**
     * Make sure application has the storage permissions, launching the permission wizard if not.
     */
    public boolean ensureStoragePermissions() {
        boolean hasPermissions = false;

        String[] requiredPermissions = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "L_WRITE_SD_CARD"
        };

        // Permissions count as granted when PermissionUtil reports none denied; a null list is
        // treated the same as an empty one.
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions
                (getContext(),
                        requiredPermissions);
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            hasPermissions = true;

        } else {
            // Only the denied permissions go to the wizard, stored under REQUESTED_PERMISSIONS_KEY
            // inside the "EXTRA_FRAGMENT_ARGS" bundle.
            Intent intent = PermissionUtil.createWizardIntent(getContext());
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, deniedPermissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
            // Started from the fragment with request code 101, so the result comes back to this
            // fragment's onActivityResult, which checks for that code.
            startActivityForResult(intent, 101);
        }
        return hasPermissions;
    }

    @Override
    public boolean onNegative(DialogFragment dialog) {
        return true;
    }

    /**
     * Closing the dialog also finishes the activity hosting it, when there is one.
     */
    void dismissDialog() {
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every teardown of the view, including the one after dismiss() in
        // onActivityResult.
        dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes, and results without data, are ignored.
        if (requestCode == 101
                && data != null) {
            boolean[] results = data.getBooleanArrayExtra(
                    PermissionUtil.PERMISSION_STATUS_KEY);
            if (results != null) {
                // One false entry, or a missing status array, abandons the download; for example
                // [true, false, true] returns without starting it.
                for (boolean result : results) {
                    if (!result) {
                        return;
                    }
                }
            } else {
                return;
            }
            // Every permission was granted, so the download that onPositive deferred starts now
            // and the dialog closes.
            BroadcastMessageController.initDownload(messageInfo);
            dismiss();
        }
    }
}
