package com.game.modifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.config.CdnConfig;
import com.game.modifier.config.StoragePaths;
import com.game.modifier.logic.CrashHandler;
import com.game.modifier.logic.manager.AppUpgradeManager;
import com.game.modifier.stubs.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of a run, as a phone and its system would do it: the stand-in servers with the
 * settings pointed at them, external storage mounted, the network up, a fresh start of the app,
 * and every activity and service that the app starts, started in turn.
 */
public final class AppHarness {
    /** Each class's static fields that hold per-process state, cleared as a new process would have them. */
    private static final String[][] PROCESS_STATE = {
        {"com.game.modifier.logic.manager.UpgradeManager", "instance", "listener"},
        {"com.game.modifier.logic.manager.AppUpgradeManager", "instance"},
        {"com.game.modifier.logic.manager.RequestManager", "instance"},
        {"com.game.modifier.logic.manager.MonitorManager", "instance"},
        {"com.game.modifier.logic.UpdateAlarmScheduler", "instance"},
        {"com.game.modifier.ui.MessageDispatcher", "instance"},
        {"com.game.modifier.ui.UpgradeActivity", "sharedToast"},
        {"com.drarivik.common.kinfoc.KInfocClient", "sInstance"},
        {"com.game.modifier.logic.CrashHandler", "instance", "installed"},
    };

    public static final String GAME = "com.tencent.pao";

    /** What a run waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public final StandInServer stub;
    public final DaemonApplication app;
    public Activity current;
    /** Intents the app started for other apps: the installer, the browser, the game. */
    public final List<Intent> otherStarts = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private ActivityController<? extends Activity> controller;

    public AppHarness() throws Exception {
        stub = StandInServer.start();
        app = (DaemonApplication) RuntimeEnvironment.getApplication();
        CdnConfig.UPDATE_URL = stub.baseUrl() + "/app/api/autoUpdate.json";
        CdnConfig.CDN_BASE_URL = stub.baseUrl() + "/app/api/cdn/";
        CdnConfig.REPORT_URL = stub.baseUrl() + "/report";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(AppUpgradeManager.getApkPath()).delete();
        start();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /** Has the update stand-in offer the build of stubs/apk, versionCode 2. */
    public void offerUpdate(int upForce) {
        stub.release.setProperty("versionCode", "2");
        stub.release.setProperty("versionName", "2.0");
        stub.release.setProperty("upForce", String.valueOf(upForce));
    }

    /** Installs the game, with its launcher activity, as the package manager would list it. */
    public void installGame() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        pm.installPackage(game);
        ComponentName launcher = new ComponentName(GAME, GAME + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** The game's PetInfo.bin on external storage. */
    public static File gameFile() {
        return new File(StoragePaths.ANDROID_DATA_DIR + GAME + "/files/Library/Caches/NetConfig/PetInfo.bin");
    }

    /** A view of the update popup, once it shows. */
    public View popupView(int id) throws Exception {
        runUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The upgrade notification that the app shows, or null. */
    public Notification upgradeNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(18);
    }

    /** Fires the app's pending alarm, as the alarm manager does at its time. */
    public void fireAlarm() throws Exception {
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
    }

    /** A new process: the last one's crash handler and static state gone, then the application's onCreate. */
    public void start() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof CrashHandler) {
            Field previous = CrashHandler.class.getDeclaredField("previousHandler");
            previous.setAccessible(true);
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(handler));
        }
        for (String[] entry : PROCESS_STATE) {
            Class<?> owner = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = owner.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        Field listeners = ConnectionChangedReceiver.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        ConnectionChangedReceiver.lastNetworkType = 4;
        app.onCreate();
    }

    /** The active network, a ConnectivityManager type or -1 for none, and the broadcast of the change. */
    public void setNetwork(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 13, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public Activity launch() throws Exception {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) throws Exception {
        if (controller != null && !current.isFinishing()) {
            controller.pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        return current;
    }

    /** Runs the main looper, and starts what the app starts, until the condition holds. */
    public void runUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen shows " + screenTexts());
            }
            step();
        }
    }

    /** Runs the main looper and the app's starts for a while of real time. */
    public void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                otherStarts.add(next);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, next).create().startCommand(0, services.size() + 1).get());
        }
        if (current != null && current.isFinishing() && !current.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Thread.sleep(20);
    }

    /** The texts a person sees: the current activity, then a showing popup or dialog. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        if (current != null && !current.isFinishing()) {
            collect(current.getWindow().getDecorView(), texts);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), texts);
        }
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public void stop() {
        stub.stop();
    }
}
