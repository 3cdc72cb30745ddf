package com.game.modifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.paoku.R;
import com.game.modifier.service.MonitorService;
import com.game.modifier.ui.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The durations, starting the game, the restore, and the no-game dialog. */
public class GameTest extends AppTestBase {
    /** Where the three floats of each record of the bundled PetInfo.bin (two records) start. */
    private static final int[] FLOATS_AT = {38, 417};

    private static byte[] bundled() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/assets/PetInfo.bin"));
    }

    private static void putGameFile() throws Exception {
        File file = AppHarness.gameFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bundled());
    }

    private static boolean patchedTo(float dash, float giant, float magnet) throws Exception {
        File file = AppHarness.gameFile();
        if (!file.exists()) {
            return false;
        }
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        for (int at : FLOATS_AT) {
            if (data.getFloat(at) != dash || data.getFloat(at + 4) != giant || data.getFloat(at + 8) != magnet) {
                return false;
            }
        }
        return true;
    }

    private static boolean restored() throws Exception {
        try {
            return java.util.Arrays.equals(bundled(), Files.readAllBytes(AppHarness.gameFile().toPath()));
        } catch (java.nio.file.NoSuchFileException e) {
            // The restore deletes the file before it writes the bundled copy.
            return false;
        }
    }

    private MainActivity main() throws Exception {
        return (MainActivity) host.launch(new Intent(host.app, MainActivity.class));
    }

    private static void click(MainActivity main, int id, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(id).performClick();
        }
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Starts the game from the main screen with dash 11, giant 9 and magnet 10 seconds. */
    private void startGame() throws Exception {
        MainActivity main = main();
        click(main, R.id.increase_btn_1, 1);
        click(main, R.id.reduce_btn_2, 1);
        click(main, R.id.start_game_btn, 1);
        host.runUntil(() -> !host.otherStarts.isEmpty());
        assertEquals(AppHarness.GAME, host.otherStarts.get(0).getComponent().getPackageName());
        assertTrue(host.services.get(0) instanceof MonitorService);
    }

    /** Puts the game's task in front, as the system lists running tasks; returns the list's owner. */
    private ShadowActivityManager gameInFront() {
        ActivityManager.RunningTaskInfo inFront = new ActivityManager.RunningTaskInfo();
        inFront.baseActivity = new ComponentName(AppHarness.GAME, AppHarness.GAME + ".MainActivity");
        ShadowActivityManager activities = shadowOf(host.app.getSystemService(ActivityManager.class));
        activities.setTasks(Collections.singletonList(inFront));
        return activities;
    }

    @Test
    public void durationsStayWithinZeroAndTwentyAndAreKept() throws Exception {
        host.installGame();
        MainActivity main = main();
        assertEquals("10.0秒", shown(main, R.id.time1));
        click(main, R.id.increase_btn_1, 11);
        click(main, R.id.reduce_btn_3, 11);
        click(main, R.id.reduce_btn_2, 1);
        assertEquals("20.0秒", shown(main, R.id.time1));
        assertEquals("9.0秒", shown(main, R.id.time2));
        assertEquals("0.0秒", shown(main, R.id.time3));
        host.start();
        MainActivity again = main();
        assertEquals("20.0秒", shown(again, R.id.time1));
        assertEquals("9.0秒", shown(again, R.id.time2));
        assertEquals("0.0秒", shown(again, R.id.time3));
    }

    @Test
    public void startGamePatchesPresentFileAndLaunchesGame() throws Exception {
        host.installGame();
        putGameFile();
        startGame();
        assertTrue(patchedTo(11, 9, 10));
    }

    @Test
    public void startGamePatchesFileOnceItAppears() throws Exception {
        host.installGame();
        startGame();
        putGameFile();
        host.runUntil(() -> patchedTo(11, 9, 10));
    }

    @Test
    public void gameLeavingFrontGetsBundledFileBack() throws Exception {
        host.installGame();
        putGameFile();
        startGame();
        ShadowActivityManager activities = gameInFront();
        host.runFor(1500);
        assertTrue(patchedTo(11, 9, 10));
        activities.setTasks(Collections.emptyList());
        host.runUntil(GameTest::restored);
    }

    @Test
    public void gameWatchedBesideAnotherGetsBundledFileBackWhenItLeavesFront() throws Exception {
        host.installGame();
        putGameFile();
        startGame();
        host.services.get(0).onStartCommand(new Intent().putExtra("pkname", "com.other.game"), 0, 2);
        ShadowActivityManager activities = gameInFront();
        host.runFor(1500);
        activities.setTasks(Collections.emptyList());
        host.runUntil(GameTest::restored);
    }

    @Test
    public void lowMemoryRestoresAndStopsMonitor() throws Exception {
        host.installGame();
        putGameFile();
        startGame();
        host.app.onLowMemory();
        assertTrue(restored());
        assertEquals(MonitorService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noGameConfirmOpensDownloadUrlInBrowser() throws Exception {
        MainActivity main = main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_btn).performClick();
        host.runUntil(() -> !host.otherStarts.isEmpty());
        Intent browser = host.otherStarts.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://download.example/games/pao.apk"), browser.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noGameUnknownToServerShowsFailureToast() throws Exception {
        host.stub.cdn.clear();
        main();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        host.runUntil(() -> "获取下载地址失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.otherStarts.isEmpty());
    }

    @Test
    public void noGameCancelClosesApp() throws Exception {
        MainActivity main = main();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(main.isFinishing());
    }
}
