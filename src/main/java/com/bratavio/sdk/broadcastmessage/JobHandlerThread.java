/*
 * Runs one scheduled job on its own thread and then notifies the optional callback. Job id 1001 is
 * the daily job, which cancels itself once no broadcasts remain. Any other id is looked up as a
 * stored broadcast. That broadcast is validated, given its image if it lacks one, and sent to the
 * application as an Intent carrying a BroadcastMessageInfo. Depending on its type, repetition and
 * network conditions, it is then marked cancelled, rescheduled or removed. The database and
 * scheduling work goes through BroadcastMessageController and BroadcastMessageDbController.
 */
package com.bratavio.sdk.broadcastmessage;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.datetime.StringUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.net.NetworkUtil;

/**
 * Runs a scheduled broadcast job: either the daily job or the job of a single
 * broadcast message, which is validated and sent to the application.
 */
class JobHandlerThread extends Thread {

    private final Context context;
    private int jobId;
    private BroadcastMessageCallback callback;

    /**
     * onFinished is called at the end of run(), once the job's work is done.
     */
    public JobHandlerThread(Context context, int jobId, BroadcastMessageCallback callback) {
        this.context = context;
        this.jobId = jobId;
        this.callback = callback;
        if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: executeJob jobId" + jobId);}
    }

    @Override
    public void run() {
        // 1001 marks the daily job; every other id names the row of one broadcast.
        if (1001 == jobId) {
            BroadcastMessageController.getLastScheduleTime(context);
            int rowAffected = BroadcastMessageController.getBroadcastCount(context);
            // With no broadcasts left the daily job has nothing to drive, so it is cancelled.
            if (rowAffected <= 0) {
                BroadcastMessageController.cancelDailyJob(context);
            }
        } else {
            BroadcastMessageData bcastMessageData = BroadcastMessageController.getBroadcastInfo(context, jobId);
            if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: executeJob messageData: " + bcastMessageData);}
            processBroadcast(bcastMessageData);
        }
        // Reached after either branch, including when processBroadcast returns early, because that
        // return only leaves processBroadcast.
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * processes the broadcast message data of a fired job
     */
    private final void processBroadcast(BroadcastMessageData bcastMsgData) {
        if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "Process broadcast");}
        if (bcastMsgData != null) {
            // validate broadcast message
            if (BroadcastMessageController.validateBroadcastMessage(bcastMsgData, BroadcastMessageController.getDeviceLanguageName(context), BroadcastMessageController.getCountryCode(context, "91"))) {
                // Only the first message in the data is processed.
                if ((bcastMsgData.getInfos() != null) && (bcastMsgData.getInfos().size() > 0)) {
                    BroadcastMessage bcastMessage = bcastMsgData.getInfos().get(0);
                    if (null != bcastMessage) {
                        // A message that is not valid for execution is deleted instead of sent.
                        if (BroadcastMessageController.validForExecution(context, bcastMessage)) {
                            String imageLink = bcastMessage.getImageLink();
                            // The image is fetched only when a link exists and no bytes are held
                            // yet, so a message that already has its image is not downloaded
                            // again.
                            if ((!StringUtils.isBlank(imageLink)) && (null == bcastMessage.getImage())) {
                                byte[] imageBuffer = DownloadUtil.getImageFromURL(context, imageLink);
                                if (imageBuffer != null) {
                                    bcastMessage.setImage(imageBuffer);
                                    // The stored record is deleted only after a download that
                                    // returned bytes.
                                    BroadcastMessageDbController.getInstance().deleteMessage(context, bcastMsgData);
                                }
                            }
                            if ("Update License".equalsIgnoreCase(bcastMessage.getType())) {
                                // License updates are sent only when the connectivity status is 0
                                // and either the job prefers the secondary scheduler mode or the
                                // active network is unmetered. When the status is not 0, nothing
                                // is sent, but the repeat check below still runs.
                                if (NetworkUtil.getConnectivityStatus(context) == 0) {
                                    if ((JobSchedulerCompat.SCHEDULER_MODE_SECONDARY == bcastMsgData.getPrefNetwork()
                                            || !NetworkUtil.isActiveNetworkMetered(context))) {
                                        if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: processBroadcast update license result " + 1);}
                                        //send broadcast to notify application
                                        sendBroadcast(bcastMsgData.getRowId(), bcastMessage, bcastMsgData.getPrefNetwork(), true);
                                        if (bcastMessage.isNoRepeat()) {
                                            // Mark broadcast as completed
                                            BroadcastMessageController.markBroadcastCancelled(context, bcastMsgData.getRowId());
                                            bcastMessage.setStatus(4);
                                        }
                                    } else {
                                        // Returning here skips the rescheduling below, so this run
                                        // does not reschedule a license update held back by a
                                        // metered network.
                                        return;
                                    }
                                }
                            } else {
                                //send broadcast
                                sendBroadcast(bcastMsgData.getRowId(), bcastMessage, bcastMsgData.getPrefNetwork(), true);
                                // Only Alert and News messages are marked done here after one
                                // send; other non-repeating types are simply not rescheduled by
                                // the check below.
                                if (("Alert".equalsIgnoreCase(bcastMessage.getType()) || "News".equalsIgnoreCase(bcastMessage.getType())) && bcastMessage.isNoRepeat()) {
                                    BroadcastMessageController.markBroadcastCancelled(context, bcastMsgData.getRowId());
                                    bcastMessage.setStatus(4);
                                }
                            }
                            // Status 4 is set when a message is marked cancelled, and it blocks
                            // rescheduling; otherwise a repeating message gets its next job
                            // scheduled.
                            if (!bcastMessage.isNoRepeat() && 4 != bcastMessage.getStatus()) {
                                if (LogHelper.enabled){LogHelper.logMessage("BROADCAST_MESSAGE_JAR", 1, "JobServiceHandler:: processBroadcast rescheduling job: " + bcastMessage.getId());}
                                BroadcastMessageController.scheduleBroadcastJob(context, bcastMsgData, false);
                            }
                        } else {
                            BroadcastMessageController.removeBroadcastMessage(context, bcastMsgData.getRowId());
                        }
                    }
                }
            } else {
                // remove messages that fail validation
                BroadcastMessageController.removeBroadcastMessage(context, bcastMsgData.getRowId());
            }
        }
    }

    /**
     * success is true at every call in this class, so the result sent is always 1.
     */
    private void sendBroadcast(int id, BroadcastMessage bcastMessage, int jobNetwork, boolean success) {
        // For an UpgradeBroadcastInfo the action is the link of the next upgrade item. For any
        // other message it is the link.
        String action = bcastMessage instanceof UpgradeBroadcastInfo ? BroadcastMessageController.getNextUpgradeItem(context, (UpgradeBroadcastInfo) bcastMessage).getLink() : bcastMessage.getLink();

        BroadcastMessageInfo broadcastInfo = new BroadcastMessageInfo();
        // The info carries the database row id, not the message id.
        broadcastInfo.setId(id);
        broadcastInfo.setImage(bcastMessage.getImage());
        broadcastInfo.setPriority(bcastMessage.getPriority());
        broadcastInfo.setDescription(bcastMessage.getDescription());
        broadcastInfo.setAction(action);
        broadcastInfo.setTitle(bcastMessage.getTitle());
        broadcastInfo.setType(bcastMessage.getType());
        broadcastInfo.setResult(success ? 1 : 0);
        broadcastInfo.setPrefNetwork(jobNetwork);
        broadcastInfo.setDownloadRef(bcastMessage.getDownloadRef());
        // The info travels as the BroadcastInfo extra of this action, for receivers registered for
        // it.
        Intent intent = new Intent("com.qh.broadcast.ACTION_GET_BROADCAST");
        intent.putExtra("BroadcastInfo", broadcastInfo);
        context.sendBroadcast(intent);
    }
}
