/*
 * One watched package, created by RunningAppMonitor.watchApp. MonitorThread rewrites foreground on
 * every pass and sets or clears restorePending, all while holding the owner's watchLock.
 */
package com.game.modifier.logic;

/**
 * 进程
 */
final class WatchedApp {
    /**
     * 包名
     */
    public String packageName;
    /**
     * 进程所在的应用监控器
     */
    final RunningAppMonitor owner;
    /**
     * 是否在运行的任务中
     */
    public boolean foreground;
    /**
     * 是否需要还原
     */
    public boolean restorePending;

    /**
     * 构造方法
     *
     * @param owner 所在应用监控器
     */
    WatchedApp(RunningAppMonitor owner) {
        this.owner = owner;
        foreground = false;
        restorePending = false;
    }
}
