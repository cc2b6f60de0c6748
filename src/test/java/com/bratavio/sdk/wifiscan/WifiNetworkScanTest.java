package com.bratavio.sdk.wifiscan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.bratavio.platform.safebox.backend.SafeBoxController;
import com.bratavio.platform.safebox.backend.SafeBoxPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Wi-Fi security scan: the safe box's network scan reads the current network's security. */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworkScanTest {

    private Application app;
    private WifiManager wifi;

    @Before
    public void connectToWifi() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void joinNetwork(int keyManagement, String wepKey) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = "\"Cafe\"";
        network.allowedKeyManagement.set(keyManagement);
        network.wepKeys[0] = wepKey;
        int id = wifi.addNetwork(network);
        for (WifiConfiguration configured : wifi.getConfiguredNetworks()) {
            if (configured.networkId == id) {
                configured.status = WifiConfiguration.Status.CURRENT;
            }
        }
    }

    private WifiScanResult scan() throws InterruptedException {
        final WifiScanResult[] result = new WifiScanResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        WifiScanner.start(app, new ResultCallback() {
            @Override
            public void onResult(WifiScanResult wifiScanResult) {
                result[0] = wifiScanResult;
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void safeBoxNetworkScanMarksAnOpenNetworkUnsafe() throws Exception {
        joinNetwork(WifiConfiguration.KeyMgmt.NONE, null);
        assertTrue(SafeBoxPreferences.isNetworkScanResult());

        SafeBoxController.scanNetwork(app);
        for (int i = 0; i < 300 && SafeBoxPreferences.isNetworkScanResult(); i++) {
            Thread.sleep(100);
        }
        assertFalse(SafeBoxPreferences.isNetworkScanResult());
    }

    @Test
    public void wepNetworksAreReportedAsWepBeforeTheOpenCheck() throws Exception {
        joinNetwork(WifiConfiguration.KeyMgmt.NONE, "\"0123456789\"");
        WifiScanResult result = scan();
        assertFalse(result.isSafe());
        assertTrue(result.toString().contains("statusCode=303"));
    }
}
