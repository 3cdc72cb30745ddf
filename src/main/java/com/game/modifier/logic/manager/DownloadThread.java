package com.game.modifier.logic.manager;

import com.game.modifier.ui.MessageDispatcher;

final class DownloadThread extends Thread
{
    final AppUpgradeManager manager;
    private String downloadUrl = null;

    public DownloadThread(AppUpgradeManager manager, String str)
    {
        super();
        this.manager = manager;
        this.downloadUrl = str;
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
        int i = 0;
        String str = null;
        // Up to three attempts; a download only counts once its CRC matches the upgrade info.
        do
        {
            if (i >= 3)
                break;
            str = manager.downloadApk(downloadUrl);
            if (str == null || manager.upgradeInfo == null || !Long.toHexString(manager.crcValue).equals(manager.upgradeInfo.getCrc()))
            {
                if (i == 2)
                    manager.setStatus(AppUpgradeManager.DownLoadStatue.NONE);
                else
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Exception localException)
                    {
                    }
            }
            else
            {
                manager.setStatus(AppUpgradeManager.DownLoadStatue.DOWNED);
                break;
            }
            ++i;
        }
        while (true);
        final String apkPath = str;
        MessageDispatcher.getInstance().post(new Runnable()
        {
            public final void run()
            {
                AppUpgradeManager localAppUpgradeManager = manager;
                String str = apkPath;
                localAppUpgradeManager.onDownloadFinish();
            }
        });
    }
}
