/*
 * Polls the running task list once a second for a RunningAppMonitor and starts a restore task for
 * each watched package once it has left the foreground. Each pass holds the monitor's watchLock,
 * so watchApp cannot change watchedApps in the middle of a pass. A pass first refreshes every
 * entry's foreground flag and then walks the list. A package must be seen in the foreground in one
 * pass and out of it in a later pass before MonitorManager.startTask runs for it, and it is then
 * removed. The thread keeps owner.running true while it loops and clears it when the list becomes
 * empty.
 */
package com.game.modifier.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.game.modifier.dialog.Logger;
import com.game.modifier.logic.manager.MonitorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控线程
 */
final class MonitorThread extends Thread {
    /**
     * 所在监控器
     */
    final RunningAppMonitor owner;

    /**
     * 构造方法
     *
     * @param owner 所在监控器
     */
    MonitorThread(RunningAppMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Set here as well as in watchApp, so the flag stays true for as long as this loop runs.
        owner.running = true;
        // The size is checked without the lock. A package that is never seen in the foreground is
        // never removed, so it keeps this loop alive.
        while (owner.watchedApps.size() > 0) {
            owner.watchLock.lock();
            try {
                Logger.info("Monitor", "monitor running..");
                updateForegroundState(owner);
                ArrayList<WatchedApp> removes = new ArrayList<>();
                for (int i = 0; i < owner.watchedApps.size(); i++) {
                    WatchedApp app = owner.watchedApps.get(i);
                    // restorePending marks that a package was in the foreground. Trace: in pass 1
                    // the app is foreground, so the flag is set. In pass 2 it is not foreground
                    // and the flag is still true, so the restore starts and the entry is queued
                    // for removal.
                    if (app.foreground) {
                        app.restorePending = true;
                    }
                    // 如果当前不是前台并且需要恢复
                    if (!app.foreground && app.restorePending) {
                        Logger.info("Monitor", "检查到需要还原!");
                        MonitorManager.getInstance().startTask(app.packageName);
                        removes.add(app);
                    }
                    if (!app.foreground) {
                        app.restorePending = false;
                    }
                }
                // Entries are removed after the indexed walk ends, so the walk never skips an
                // entry because of a removal.
                owner.watchedApps.removeAll(removes);
            } finally {
                owner.watchLock.unlock();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        owner.running = false;
    }

    /**
     * 更新前台状态
     *
     * @param owner 所在的监控器
     */
    private static void updateForegroundState(RunningAppMonitor owner) {
        try {
            try {
                // Every flag is cleared before the task list is read, so a package that is missing
                // from that list ends the pass with foreground false.
                if (owner.watchedApps.size() > 0) {
                    for (WatchedApp app : owner.watchedApps) {
                        app.foreground = false;
                    }
                    ActivityManager activityManager = (ActivityManager) owner.context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks for at most 25 tasks. Only the package of each task's base activity is
                    // compared.
                    List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(5 * 5);

                    if (taskList != null && taskList.size() > 0) {
                        for (ActivityManager.RunningTaskInfo task : taskList) {
                            if (task == null || task.baseActivity == null) {
                                continue;
                            }
                            boolean found = false;
                            for (int i = 0; i < owner.watchedApps.size(); i++) {
                                WatchedApp app = owner.watchedApps.get(i);
                                if (task.baseActivity.getPackageName().equals(app.packageName)) {
                                    app.foreground = true;
                                    found = true;
                                    break;
                                }
                            }
                            // Returns at the first task whose package is watched. At most one
                            // entry is marked foreground per pass: the one that matches earliest
                            // in the order the platform returns.
                            if (found) {
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure after the flags were cleared leaves them all false, and the caller
                // then treats every watched package as having left the foreground.
                Logger.warn("Monitor", "getRunApps:" + e.getMessage());
            }
        } catch (OutOfMemoryError e) {

        }
    }
}
