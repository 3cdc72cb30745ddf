/*
 * Checks what the app does at start through the host from AppTestBase. The bundled config files
 * must be copied byte for byte into the files directory, a CrashHandler must become the default
 * uncaught-exception handler, and exactly one alarm aimed at AlarmUpdateReceiver must be set
 * between 9 and 22 o'clock. A launch with no newer version on offer must end in MainActivity.
 */
package com.game.modifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.game.modifier.boardcast.AlarmUpdateReceiver;
import com.game.modifier.logic.CrashHandler;
import com.game.modifier.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start, and the launch when nothing newer is offered. */
public class LaunchTest extends AppTestBase {
    @Test
    public void startCopiesConfigInstallsCrashHandlerAndSetsAlarm() throws Exception {
        // Each asset under src/main/assets must match its copy in getFilesDir(), so a partial or
        // altered copy fails here.
        for (String name : new String[] {"kfmt.dat", "kctrl.dat"}) {
            assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", name)),
                    Files.readAllBytes(new File(host.app.getFilesDir(), name).toPath()));
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // A start that scheduled a second alarm would fail this count.
        assertEquals(1, alarms.size());
        assertEquals(AlarmUpdateReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        // Both hour bounds are inclusive, so a trigger at 22:59 still passes because its
        // HOUR_OF_DAY is 22.
        assertTrue(at.get(Calendar.HOUR_OF_DAY) >= 9 && at.get(Calendar.HOUR_OF_DAY) <= 22);
    }

    @Test
    public void noNewerVersionOpensMainActivity() throws Exception {
        host.launch();
        host.runUntil(() -> host.current instanceof MainActivity);
    }
}
