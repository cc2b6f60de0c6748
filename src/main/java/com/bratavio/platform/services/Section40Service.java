package com.bratavio.platform.services;

import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.status.Section;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.floatingwindow.ui.homescreen.HomescreenDisplay;

public class Section40Service implements Section {

    public void onExit()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("FLOATING_WINDOW", 1, "Starting Floating Window Service");
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper 700 ms later. Feature 40 is checked when the runnable runs,
        // not when it is posted.
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if(ApplicationManager.getInstance().isEnabledAt(40))
                    HomescreenDisplay.start(ApplicationManager.getAppContext());
            }
        }, 700L);
    }

    public void onEnter()
    {
        if(LogHelper.enabled)
            LogHelper.logMessage("FLOATING_WINDOW", 1, "Stopping Floating Window Service");
        HomescreenDisplay.stop();
    }
}
