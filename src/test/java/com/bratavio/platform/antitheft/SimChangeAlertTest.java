package com.bratavio.platform.antitheft;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bratavio.platform.antitheft.backend.settings.AntitheftSettings;
import com.bratavio.platform.antitheft.util.AntitheftUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemoteCommandTest.SingleSimSms.class)
public class SimChangeAlertTest {

    @Test
    public void untrustedNewSimBlocksThePhone() throws Exception {
        RemoteCommandTest.setUpAntitheft();
        AntitheftSettings.getInstance().setBlockOnSimChange(true);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setSubscriberId("310260000000042");

        // What the SIM change monitor runs once the anti-theft service is up (the licence-gated part).
        new Thread(new Runnable() {
            public void run() {
                AntitheftUtil.initAntitheft();
            }
        }).start();

        for (int i = 0; i < 600 && !AntitheftSettings.getInstance().isPhoneBlocked(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(150);
        }
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        assertTrue(AntitheftSettings.getInstance().isSim1Changed());
    }
}
