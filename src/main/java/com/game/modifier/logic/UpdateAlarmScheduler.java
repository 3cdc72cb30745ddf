/*
 * Schedules the self-update check as a broadcast alarm and handles the result of the upgrade
 * request. scheduleUpdateCheck looks at when the last request was recorded. If it falls inside
 * today's window, the next check goes to tomorrow. Otherwise it asks UpgradeManager for version
 * info, registers this object as the listener, and picks tomorrow or a random time later today
 * depending on whether the request was sent. Alarm times are 09:00 plus a random whole number of
 * hours, plus random jitter of under one hour. When the answer arrives, onUpgradeStateChanged
 * upgrades at once on Wi-Fi or posts a notification otherwise.
 */
package com.game.modifier.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.game.modifier.DaemonApplication;
import com.game.modifier.boardcast.AlarmUpdateReceiver;
import com.game.modifier.config.UpgradeNotifier;
import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.dialog.NetUtil;
import com.game.modifier.logic.manager.UpgradeListener;
import com.game.modifier.logic.manager.UpgradeManager;
import com.game.modifier.update.VersionInfo;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class UpdateAlarmScheduler implements UpgradeListener {
    private static UpdateAlarmScheduler instance = null;

    private Context appContext = null;

    /**
     * 获取实例
     */
    public static UpdateAlarmScheduler getInstance() {
        // Double-checked creation. The constructor reads DaemonApplication.appContext, so that
        // value must be set before the first call.
        if (instance == null) {
            synchronized (UpdateAlarmScheduler.class) {
                if (instance == null)
                    instance = new UpdateAlarmScheduler();
            }
        }
        return instance;
    }

    /**
     * 私有构造方法
     */
    private UpdateAlarmScheduler() {
        appContext = DaemonApplication.appContext;
    }


    /**
     * 一般更新检查
     */
    public final void scheduleUpdateCheck() {
        if (isWithinActiveHours()) {
            scheduleAlarm(appContext, false);
        } else {
            if (UpgradeManager.getInstance().canUpgrade(3)) {
                UpgradeManager.setListener(this);
                boolean requested = UpgradeManager.getInstance().requestUpgradeInfo(3);
                if (requested) {
                    // The time is recorded only after a request was sent. The next
                    // isWithinActiveHours call then returns true for the rest of today's window.
                    AppPreferences.setTimeSelfUpdateTime(System.currentTimeMillis());
                    scheduleAlarm(appContext, false);
                    return;
                }
            }
            // Reached when an upgrade is not allowed or the request was not sent, so another
            // attempt is scheduled for later today.
            scheduleAlarm(appContext, true);
        }
    }
    /**
     * 触发下一次定时器
     */
    public final void scheduleNextAlarm() {
        // Same choice as scheduleUpdateCheck, but without sending a request.
        if (isWithinActiveHours()) {
            scheduleAlarm(appContext, false);
        } else {
            scheduleAlarm(appContext, true);
        }
    }

    private void scheduleAlarm(Context context, boolean withinToday) {
        if (context == null) {
            return;
        }
        try {
            Intent alarmIntent = new Intent(context, AlarmUpdateReceiver.class);
            alarmIntent.setAction("com.action.selfupgrade.alarm");
            // Request code 0 with the same action and receiver gives the same PendingIntent each
            // time, so the cancel below removes any alarm set earlier.
            PendingIntent pendingAlarm = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            if (pendingAlarm == null) {
                return;
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            alarmManager.cancel(pendingAlarm);
            long triggerAt = System.currentTimeMillis();
            if (withinToday) {
                int offset = 0;
                int times = 2;
                Calendar startCal = Calendar.getInstance(Locale.CHINESE);
                startCal.setTimeInMillis(triggerAt);
                startCal.set(Calendar.HOUR_OF_DAY, 9);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);
                startCal.set(Calendar.MILLISECOND, 0);
                Calendar endCal = Calendar.getInstance(Locale.CHINESE);
                endCal.setTimeInMillis(triggerAt);
                endCal.set(Calendar.HOUR_OF_DAY, 22);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                endCal.set(Calendar.MILLISECOND, 0);
                long startTime = startCal.getTimeInMillis();
                long endTime = endCal.getTimeInMillis();
                if (triggerAt >= startTime && triggerAt <= endTime) {
                    // Counts whole hours left before 22:00. Example: at 15:20 there are 6h40m
                    // left, so lastHours is 6 and offset is 0 to 5. The latest result is 15:20 +
                    // 5h + under 1h, which is before 21:20.
                    int lastHours = (int) ((endTime - triggerAt) / (60 * 60 * 1000));
                    if (lastHours > 1) {
                        offset = randomBelow(lastHours);
                    } else if (lastHours == 0) {
                        times = 1;
                    }
                } else if (triggerAt < startTime) {
                    triggerAt = startTime;
                    offset = randomBelow(13);
                } else {
                    startCal.set(Calendar.DATE, startCal.get(Calendar.DATE) + 1);
                    triggerAt = startCal.getTimeInMillis();
                    offset = randomBelow(13);
                }
                triggerAt = randomizedTime(triggerAt, offset, times);
            } else {
                Calendar nextTime = Calendar.getInstance(Locale.CHINESE);
                nextTime.setTimeInMillis(triggerAt);
                nextTime.set(Calendar.HOUR_OF_DAY, 9);
                nextTime.set(Calendar.MINUTE, 0);
                nextTime.set(Calendar.SECOND, 0);
                nextTime.set(Calendar.MILLISECOND, 0);
                // Setting DATE past the month's end rolls over into the next month because
                // Calendar is lenient by default.
                nextTime.set(Calendar.DATE, nextTime.get(Calendar.DATE) + 1);
                triggerAt = nextTime.getTimeInMillis();
                // The result is tomorrow between 09:00 and just before 22:00, since the offset is
                // at most 12 hours plus under one hour of jitter.
                triggerAt = randomizedTime(triggerAt, randomBelow(13), 2);
            }
            // The RTC alarm type fires at wall-clock time and does not wake the device.
            alarmManager.set(AlarmManager.RTC, triggerAt, pendingAlarm);
        } catch (Exception e) {

        }
    }

    private static int randomBelow(int bound) {
        // bound must be positive or nextInt throws. The callers pass 13, or lastHours only when it
        // is above 1.
        return new Random().nextInt(bound);
    }

    private static long randomizedTime(long timeAt, int offsetHours, int offsetAdd) {
        // interval is offsetAdd half-hours in milliseconds: 2 gives 3,600,000 ms.
        // interval*offsetHours is int arithmetic, and 3,600,000*12 = 43,200,000 fits in an int.
        int interval = (offsetAdd * 30 * 60 * 1000);
        long jitter = 0L;
        try {
            Random random = new Random();
            jitter = random.nextInt(interval);
        } catch (Exception e) {
            jitter = (long) (interval * 0.8);
        } catch (NoSuchMethodError e) {
            jitter = (long) (interval * 0.5);
        }
        // Clamps the jitter to 1 through interval-1 ms, so the result always lands strictly after
        // timeAt + interval*offsetHours and before the next interval.
        if (jitter <= 0L) {
            jitter = 1L;
        } else if (jitter >= interval) {
            jitter = interval - 1;
        }
        return jitter + interval * offsetHours + timeAt;
    }

    /**
     * 判断上次更新时间是否在今天的激活时间段内
     * @return true 在激活时间段内 false 不在激活时间段内
     */
    private static boolean isWithinActiveHours() {
        boolean within = false;
        long lastUpdateTime = AppPreferences.getTimeSelfUpdateTime();
        long currentTimeMillis = System.currentTimeMillis();
        Calendar tmpStart = Calendar.getInstance(Locale.CHINESE);
        tmpStart.setTimeInMillis(currentTimeMillis);
        tmpStart.set(Calendar.HOUR_OF_DAY, 9);
        tmpStart.set(Calendar.MINUTE, 0);
        tmpStart.set(Calendar.SECOND, 0);
        tmpStart.set(Calendar.MILLISECOND, 0);

        Calendar tmpEnd = Calendar.getInstance(Locale.CHINESE);
        tmpEnd.setTimeInMillis(currentTimeMillis);
        tmpEnd.set(Calendar.HOUR_OF_DAY, 22);
        tmpEnd.set(Calendar.MINUTE, 31);
        tmpEnd.set(Calendar.SECOND, 0);
        tmpEnd.set(Calendar.MILLISECOND, 0);
        long tmpStartTime = tmpStart.getTimeInMillis();
        long tmpEndTime = tmpEnd.getTimeInMillis();

        // The window is today's 09:00 minus 30 minutes to 22:31 plus 30 minutes, that is 08:30 to
        // 23:01 local time. A timestamp recorded on another day never falls inside it.
        if ((lastUpdateTime >= (tmpStartTime - 1800000L))
                && (lastUpdateTime <= (tmpEndTime + 1800000L))) {
            within = true;
        }
        return within;
    }

    @Override
    public final void onUpgradeStateChanged(int stateId, VersionInfo info) {
        switch (stateId) {
            case 2:
                UpgradeManager.removeListener(this);
                // Acts only when the info is present, its update flags are nonzero and its version
                // code is higher than the installed one. The listener has already been removed, so
                // the result is handled once.
                if (info != null && info.getUpdateFlags() != 0) {
                    if (info.getVersionCode() > AppInfo.getPackageInfo(appContext).versionCode) {
                        if (NetUtil.isWifi(DaemonApplication.appContext)) {
                            UpgradeManager.getInstance().upgrade(false);
                        } else {
                            UpgradeNotifier.postNotification(UpgradeNotifier.buildUpgradeNotification(info));
                        }
                    }
                }
                break;
            // These states only remove the listener. The state constants are passed through to
            // UpgradeManager as they stand.
            case 3:
            case 8:
                UpgradeManager.removeListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public final int getCurrentState() {
        return 3;
    }
}
