package com.bratavio.platform.battery.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Invisible screen that applies a newly written brightness (the "BRIGHTNESS" extra, in percent) to
 * its window so that the display takes it at once, then closes.
 */
public class ScrRefreshScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int brightness = getIntent().getIntExtra("BRIGHTNESS", -1);
        if (brightness >= 0) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = brightness / 100f;
            getWindow().setAttributes(params);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
