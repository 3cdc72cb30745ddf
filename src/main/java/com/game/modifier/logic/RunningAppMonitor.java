/*
 * Keeps the set of package names that MonitorThread watches, guarded by watchLock, which the
 * thread also takes for each pass. watchApp adds a name once and starts the thread when none is
 * running. The thread empties the list as it restores packages and then stops by itself. A later
 * watchApp call starts a new thread.
 */
package com.game.modifier.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 监控进程
 */
public final class RunningAppMonitor {
    /**
     * 上下文
     */
    Context context;
    /**
     * 关注的进程列表
     */
    ArrayList<WatchedApp> watchedApps;
    /**
     * 同步锁
     */
    Lock watchLock;
    /**
     * 监控线程
     */
    private MonitorThread monitorThread;
    /**
     * 是否正在运行
     */
    public boolean running;

    /**
     * 构造方法
     *
     * @param context 构造一个监控进程
     */
    public RunningAppMonitor(Context context) {
        running = false;
        watchedApps = new ArrayList<>();
        watchLock = new ReentrantLock();
        this.context = context;
    }

    /**
     * 监控进程
     *
     * @param packageName 包名
     */
    public final void watchApp(String packageName) {
        watchLock.lock();
        try {
            for (int i = 0; i < watchedApps.size(); i++) {
                WatchedApp app = watchedApps.get(i);
                // A duplicate name returns from inside the try block. The finally still unlocks,
                // but the thread start check below is skipped for that call.
                if (app.packageName.equals(packageName)) {
                    return;
                }
            }
            WatchedApp app = new WatchedApp(this);
            app.restorePending = false;
            app.foreground = false;
            app.packageName = packageName;
            // New entries go first; updateForegroundState clears every entry's foreground flag
            // before each pass.
            watchedApps.add(0, app);
        } finally {
            watchLock.unlock();
        }
        // running is set to true before start, so an immediate second call does not start another
        // thread. The isAlive check prevents a second thread while an old one is still finishing
        // its last pass.
        if (!running) {
            running = true;
            if (monitorThread == null || !monitorThread.isAlive()) {
                monitorThread = new MonitorThread(this);
                monitorThread.start();
            }
        } else {
            running = true;
        }
    }
}
