/*
 * Runs one APK download on its own thread and reports it to the AppUpgradeManager that owns it.
 * Start and finish callbacks are posted through MessageDispatcher, not called on this thread, and
 * the finish callback is posted whether or not the download succeeded. Each attempt calls
 * manager.downloadApk and then compares the manager's CRC with the CRC in its upgrade info.
 */
package com.game.modifier.logic.manager;

import com.game.modifier.ui.MessageDispatcher;

final class DownloadThread extends Thread
{
    final AppUpgradeManager manager;
    private String downloadUrl = null;

    public DownloadThread(AppUpgradeManager manager, String downloadUrl)
    {
        super();
        this.manager = manager;
        this.downloadUrl = downloadUrl;
    }

    public final void run()
    {
        MessageDispatcher.getInstance().post(new Runnable()
        {
            public final void run()
            {
                manager.onDownloadStart();
            }
        });
        int attempt = 0;
        String apkPath = null;
        // Up to three attempts; a download only counts once its CRC matches the upgrade info.
        do
        {
            if (attempt >= 3)
                break;
            apkPath = manager.downloadApk(downloadUrl);
            // A try counts as a success only when a path came back, upgrade info is present, and
            // the lowercase hex of crcValue (no leading zeros) equals getCrc().
            if (apkPath == null || manager.upgradeInfo == null || !Long.toHexString(manager.crcValue).equals(manager.upgradeInfo.getCrc()))
            {
                // After the third failed try the status is set to NONE and the loop ends. Earlier
                // failures wait 100 ms before the next try.
                if (attempt == 2)
                    manager.setStatus(AppUpgradeManager.DownLoadStatue.NONE);
                else
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Exception e)
                    {
                    }
            }
            else
            {
                manager.setStatus(AppUpgradeManager.DownLoadStatue.DOWNED);
                break;
            }
            ++attempt;
        }
        while (true);
        MessageDispatcher.getInstance().post(new Runnable()
        {
            public final void run()
            {
                manager.onDownloadFinish();
            }
        });
    }
}
