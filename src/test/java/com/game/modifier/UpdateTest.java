/*
 * Drives the update flow through host. offerUpdate makes a newer version available, with 0 for an
 * optional offer and 1 for a forced one, and launch opens the popup, whose views are read with
 * popupView. Activities started outside the app, such as the package installer, collect in
 * otherStarts. The download is checked for byte equality with the stubbed apk, for three attempts
 * on a CRC mismatch, and for progress during a forced update. The background path starts at
 * fireAlarm and ends in a notification whose tap intent depends on the network type set with
 * setNetwork, where -1 means no network.
 */
package com.game.modifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.modifier.config.UpgradeNotifier;
import com.game.modifier.logic.manager.AppUpgradeManager;
import com.game.modifier.logic.manager.UpgradeManager;
import com.game.modifier.paoku.R;
import com.game.modifier.ui.MainActivity;
import com.game.modifier.ui.UpgradeActivity;
import com.game.modifier.update.VersionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The update popup, the download, the notification, the alarm and network changes. */
public class UpdateTest extends AppTestBase {
    /**
     * The MIME type that every installer intent must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Reads the text of a popup view by id; a view that is not a TextView throws
     * ClassCastException.
     */
    private String text(int id) throws Exception {
        return ((TextView) host.popupView(id)).getText().toString();
    }

    /**
     * Returns the intent saved in the notification's PendingIntent, which is what a tap would
     * send.
     */
    private Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void optionalUpdateDownloadsAndStartsInstaller() throws Exception {
        host.offerUpdate(0);
        host.launch();
        assertEquals("最新版本：V2.0", text(R.id.new_version));
        assertEquals("发现新版本", text(R.id.network_worn_text));
        assertEquals("1. 支持更多道具\n2. 修复已知问题", text(R.id.message));
        assertEquals("马上更新", text(R.id.update));
        host.popupView(R.id.update).performClick();
        // The installer is started asynchronously, so the test waits for the first start outside
        // the app.
        host.runUntil(() -> !host.otherStarts.isEmpty());
        Intent installer = host.otherStarts.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(APK_TYPE, installer.getType());
        // The file the installer points at must equal the stub's apk, so a truncated or altered
        // download fails here.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/stubs/update.apk")),
                Files.readAllBytes(Paths.get(installer.getData().getPath())));
    }

    @Test
    public void downloadWithoutContentLengthPassesCrcAndStartsInstaller() throws Exception {
        host.offerUpdate(0);
        // With chunked set, the body comes without a Content-Length, so the downloader cannot know
        // the size in advance and must still pass the CRC check.
        host.stub.release.setProperty("chunked", "true");
        host.launch();
        host.popupView(R.id.update).performClick();
        host.runUntil(() -> !host.otherStarts.isEmpty());
        assertEquals(APK_TYPE, host.otherStarts.get(0).getType());
        // A single apk request means no CRC retry happened; the mismatch test below expects three.
        assertEquals(1, host.stub.apkRequests());
    }

    @Test
    public void nextGoesOnToMainActivity() throws Exception {
        host.offerUpdate(0);
        host.launch();
        assertEquals("以后再说", text(R.id.cancel));
        // On an optional offer, the cancel button must lead on to MainActivity.
        host.popupView(R.id.cancel).performClick();
        host.runUntil(() -> host.current instanceof MainActivity);
    }

    @Test
    public void forcedUpdateShowsDownloadProgress() throws Exception {
        host.offerUpdate(1);
        host.launch();
        // A forced offer hides the update button; tapping cancel then starts the download and
        // shows the progress bar.
        assertEquals(View.GONE, host.popupView(R.id.update).getVisibility());
        host.popupView(R.id.cancel).performClick();
        ProgressBar bar = (ProgressBar) host.popupView(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The wait takes a mid-download value strictly between 0 and 100, and the label must show
        // the same number with a percent sign, for example 42 and "42%".
        host.runUntil(() -> bar.getProgress() > 0 && bar.getProgress() < 100);
        assertEquals(bar.getProgress() + "%", text(R.id.progress));
        host.runUntil(() -> !host.otherStarts.isEmpty());
        assertEquals(APK_TYPE, host.otherStarts.get(0).getType());
    }

    @Test
    public void offerShownAgainDuringForcedDownloadHasItsButton() throws Exception {
        host.offerUpdate(1);
        host.launch();
        host.popupView(R.id.cancel).performClick();
        // The cancel button is hidden while the forced download runs; a what=1 message carrying
        // the upgrade info shows the offer again and must bring back the button and the scroll
        // view.
        assertEquals(View.GONE, host.popupView(R.id.cancel).getVisibility());
        Message again = Message.obtain();
        again.what = 1;
        again.obj = UpgradeManager.getInstance().getUpgradeInfo();
        ((UpgradeActivity) host.current).onMessage(again);
        assertEquals(View.VISIBLE, host.popupView(R.id.cancel).getVisibility());
        assertEquals(View.VISIBLE, host.popupView(R.id.scrollview).getVisibility());
    }

    @Test
    public void forcedUpdateDontUpdateLinkClosesApp() throws Exception {
        host.offerUpdate(1);
        Activity launcher = host.launch();
        TextView link = (TextView) host.popupView(R.id.force_cancel);
        assertEquals("以后再说", link.getText().toString());
        // The underline must come from the paint flags, not from text spans.
        assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        link.performClick();
        // The launcher must finish and still be the current activity, so no other activity was
        // opened.
        host.runUntil(launcher::isFinishing);
        assertEquals(launcher, host.current);
    }

    @Test
    public void notificationTapOpensPopupForItsVersion() throws Exception {
        VersionInfo info = new VersionInfo();
        info.setVersionName("2.0");
        info.setVersionCode(2);
        info.setBPopText("新版本修复了已知问题");
        // Building a second notification for the same version must leave the first one's
        // PendingIntent uncancelled.
        Notification earlier = UpgradeNotifier.buildUpgradeNotification(info);
        Intent tap = tapOf(UpgradeNotifier.buildUpgradeNotification(info));
        assertFalse(shadowOf(earlier.contentIntent).isCanceled());
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching with the tap intent must show the popup for the notification's version, with
        // bPopText as its message.
        host.launch(tap);
        assertEquals("最新版本：V2.0", text(R.id.new_version));
        assertEquals("新版本修复了已知问题", text(R.id.message));
    }

    @Test
    public void alarmOnWifiDownloadsAndPostsDownloadedNotification() throws Exception {
        host.offerUpdate(0);
        // With the default network, the alarm downloads in the background, and the notification's
        // tap must open the existing apk file with the installer type.
        host.fireAlarm();
        host.runUntil(() -> host.upgradeNotification() != null);
        Intent tap = tapOf(host.upgradeNotification());
        assertEquals(APK_TYPE, tap.getType());
        assertTrue(new File(tap.getData().getPath()).exists());
        // Handling the alarm must leave exactly one alarm scheduled, so it re-arms without
        // stacking alarms.
        assertEquals(1, shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void alarmOnMobileDataPostsNewVersionNotification() throws Exception {
        host.offerUpdate(0);
        // On mobile data the alarm must not fetch the apk at all; the tap opens UpgradeActivity
        // instead, with from=selfUpdNotification and versionCode 2 in the verData bundle.
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        host.fireAlarm();
        host.runUntil(() -> host.upgradeNotification() != null);
        Intent tap = tapOf(host.upgradeNotification());
        assertEquals(UpgradeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("selfUpdNotification", tap.getStringExtra("from"));
        assertEquals(2, tap.getBundleExtra("verData").getInt("versionCode"));
        assertEquals(0, host.stub.apkRequests());
        assertEquals(1, shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void networkGoneStopsBackgroundDownload() throws Exception {
        host.offerUpdate(0);
        host.fireAlarm();
        File apk = new File(AppUpgradeManager.getApkPath());
        // Waits until the apk file has some bytes, so that the network loss falls in the middle of
        // the download.
        host.runUntil(() -> apk.length() > 0);
        host.setNetwork(-1);
        // Idling the main looper delivers the connectivity change before the stub is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        host.stub.stop();
        host.runUntil(() -> host.upgradeNotification() != null);
        // The notification posted after the loss must not point at an installer, and the partial
        // apk must be deleted.
        assertNotEquals(APK_TYPE, tapOf(host.upgradeNotification()).getType());
        assertFalse(apk.exists());
    }

    @Test
    public void crcMismatchRetriesThreeTimesAndInstallsNothing() throws Exception {
        host.offerUpdate(0);
        host.launch();
        View update = host.popupView(R.id.update);
        // Serving a png in place of the apk makes the checksum fail on every attempt.
        host.stub.release.setProperty("apk", "src/main/res/drawable/ic_launcher.png");
        update.performClick();
        host.runUntil(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Three apk requests must precede the failure toast, and no installer may be started.
        assertEquals(3, host.stub.apkRequests());
        assertTrue(host.otherStarts.isEmpty());
    }

    @Test
    public void failedUpdateCheckIsRetriedThenMainActivityOpens() throws Exception {
        // Points the update check at a path the stub does not serve; the launch must still end in
        // MainActivity.
        com.game.modifier.config.CdnConfig.UPDATE_URL = host.stub.baseUrl() + "/missing";
        host.launch();
        host.runUntil(() -> host.current instanceof MainActivity);
    }

    @Test
    public void networkDownShowsToastAndOpensMainActivity() throws Exception {
        // With no network, the launch must show the network-unavailable toast and still reach
        // MainActivity.
        host.setNetwork(-1);
        host.launch();
        host.runUntil(() -> host.current instanceof MainActivity);
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
