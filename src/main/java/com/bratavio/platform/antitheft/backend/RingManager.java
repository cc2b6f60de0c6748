package com.bratavio.platform.antitheft.backend;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.ui.sim.RingAlarmDialog;
import com.bratavio.platform.activities.ScrDialogTransperantActivity;

/**
 * Rings the alarm of the remote "ring" command at full alarm volume, even in silent mode.
 */
public class RingManager {

    private static RingManager instance;
    private MediaPlayer player;
    private int savedVolume = -1;

    public static synchronized RingManager getInstance() {
        if (instance == null) {
            instance = new RingManager();
        }
        return instance;
    }

    /** Opens the ring screen, which rings until it is stopped or a minute has passed. */
    public void start(String source, String sender) {
        if (LogHelper.enabled) {
            LogHelper.logMessage("AT", 3, "RingManager: ring command from " + sender + " via " + source);
        }
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrDialogTransperantActivity.class);
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", RingAlarmDialog.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationManager.getAppContext().startActivity(intent);
    }

    public synchronized void startRing() {
        if (player != null) {
            return;
        }
        AudioManager audio = (AudioManager) ApplicationManager.getAppContext().getSystemService("audio");
        if (audio != null) {
            savedVolume = audio.getStreamVolume(AudioManager.STREAM_ALARM);
            audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        }
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (tone == null) {
            tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(ApplicationManager.getAppContext(), tone);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("AT", 5, "RingManager: cannot ring", e);
            }
        }
    }

    public synchronized void stopRing() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
        AudioManager audio = (AudioManager) ApplicationManager.getAppContext().getSystemService("audio");
        if (audio != null && savedVolume >= 0) {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            savedVolume = -1;
        }
    }
}
