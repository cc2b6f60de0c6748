package com.bratavio.lib.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bratavio.lib.background.DefaultBackgroundHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    @Test
    public void writesEnabledLevelsToTheLogFileAndDropsTheOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "logs");
        LogConfig config = new LogConfig();
        config.enabled = true;
        config.logDirectory = dir.getAbsolutePath();
        config.debugEnabled = false;
        FileLogger.getInstance().init(context, config);

        LogHelper.logMessage("SCAN", 1, "debug line");
        LogHelper.logMessage("SCAN", 3, "info line");
        LogHelper.logWithThrowable("SCAN", 5, "failed", new IllegalStateException("boom"));
        shadowOf(DefaultBackgroundHandler.getInstance().getLooper()).idle();

        List<String> lines = Files.readAllLines(new File(dir, "Mobsec.log").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("[SCAN] [I] info line"));
        assertTrue(lines.get(1).endsWith("[SCAN] [E] failed [java.lang.IllegalStateException: boom]"));
    }
}
