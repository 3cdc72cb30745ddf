/*
 * Static entry points that turn app events into analytics records for launches, installs and
 * crashes, and that flush queued data. Launch and crash reports use the shared KInfocClient, while
 * reportInstall builds a separate client of its own. reportLaunch checks AppPreferences and sends
 * an activity record only when reporting is not throttled or the main version code has changed,
 * and then records that it reported. reportCrash combines an exception signature, a text report of
 * device details and stack traces cut to length, and the current time into one query string for
 * the crash table.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.game.modifier.DaemonApplication;
import com.game.modifier.dialog.AndroidVersion;
import com.game.modifier.dialog.AppInfo;
import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.NetUtil;
import com.game.modifier.dialog.StringUtil;
import com.game.modifier.logic.ExceptionSignature;
import com.game.modifier.root.RootChecker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class KInfocHelper
{
    public static void flushClient(Context context)
    {
        if (context != null) {
            KInfocClient kinfocClient = KInfocClient.getInstance(context);
            // A delayed flush is scheduled with argument 5, and then an immediate flush is
            // requested.
            kinfocClient.scheduleFlush();
            kinfocClient.flush();
        }
    }

    public static void reportLaunch() {
        boolean vChanged = false;
        String mobile_version = KInfocUtils.getVersion(DaemonApplication.appContext);
        if ((mobile_version != null) && (mobile_version.length() > 0)) {
            // The version string is parsed as an integer code and saved whenever it differs from
            // the stored main version.
            int vcode = Integer.valueOf(mobile_version);
            vChanged = AppPreferences.isMainVersionChanged(vcode);
            if (vChanged) {
                AppPreferences.setMainVersion(vcode);
            }

        }

        // A version change forces the report even when throttled; recordAcReport runs after
        // sending so the next throttle check sees this report.
        if ((!AppPreferences.isReportThrottled()) || (vChanged)) {
            KInfocClient ttkclient = KInfocClient.getInstance(DaemonApplication.appContext);
            ttkclient.resetCounter();
            ttkclient.reportActive();
            AppPreferences.recordAcReport();
        }
    }

    public static void reportInstall(int isGame, String channelFrom)
    {
        int netType = NetUtil.getNetworkType(DaemonApplication.appContext);
        final StringBuilder text = new StringBuilder();
        long installDay = AppPreferences.getLongValue("fisrt_install_day");
        long now = System.currentTimeMillis();
        text.append("survival=").append(String.valueOf((now - installDay)/1000/60/60/24));
        text.append("&net=").append(String.valueOf(netType)); // 网络
        // Unlike reportActive, activetime here is whole seconds.
        text.append("&activetime=").append(BigDecimal.valueOf(now/1000)); // 活跃时间
        text.append("&osversion=").append(AndroidVersion.getVersionName());// osversion
        text.append("&model=").append(Build.MODEL); // model
        text.append("&brand=").append(Build.BRAND); // 品牌
        text.append("&is_binded=").append("1"); // 是否绑定
        text.append("&root=");
        RootChecker.getInstance();
        if (RootChecker.isRooted())
        {
            text.append("1");
        } else
        {
            text.append("0");
        }
        text.append("&cmpy_version=").append("1"); // 默认1
        text.append("&game=").append(String.valueOf(isGame));
        text.append("&installtime=").append(String.valueOf(installDay/1000)); // 第一次安装时间
        // qudaobao is left empty when channelFrom is blank.
        text.append("&qudaobao=");
        if (!StringUtil.isBlank(channelFrom))
            text.append(channelFrom);
        text.append("&whichgame=").append("3");

        Logger.debug("Kinfoc", text.toString());
        // A new client is built here instead of the shared instance, so it rebuilds the public
        // data and creates its own DataSender and ConfigStore.
        KInfocClient ttwlclient = new KInfocClient(DaemonApplication.appContext);
        ttwlclient.reportData("mobile_m_active_ttaxy", text.toString(), true);
    }

    private static String buildCrashReport(Throwable throwable)
    {
        String report = "";

        // A null throwable yields an empty report.
        if (throwable == null) 
        {
            return report;
        }
        
        try
        {
            String crashTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
            AppInfo appInfo = KInfocUtils.getAppInfo(DaemonApplication.appContext);
            StringWriter stringWriter = new StringWriter();
            stringWriter.write("--------Mobile Infomation--------\r\n");
            stringWriter.write("VersionCode=" + appInfo.versionCode + "\r\nCurrentActivity=" + "null" + "\r\nVersionName=" + appInfo.versionName + "\r\nCrashTime=" + crashTime + "\r\nChannel=" + appInfo.channel + "\r\nAppFlags=" + appInfo.appFlags + "\r\nDebug=" + appInfo.debug + "\r\nImei=" + appInfo.imei + "\r\nBoard=" + appInfo.board + "\r\nBootLoader=" + appInfo.bootLoader + "\r\nBrand=" + appInfo.brand + "\r\nCpuAbi=" + appInfo.cpuAbi + "\r\nCpuAbi2=" + appInfo.cpuAbi2 + "\r\nDevice=" + appInfo.device + "\r\nDisplay=" + appInfo.display + "\r\nFingerPrint=" + appInfo.fingerPrint + "\r\nHardware=" + appInfo.hardware + "\r\nHost=" + appInfo.host + "\r\nNid=" + appInfo.nid + "\r\nManufacturer=" + appInfo.manufacturer + "\r\nModel=" + appInfo.model + "\r\nProduct=" + appInfo.product + "\r\nRadio=" + appInfo.radio + "\r\nTags=" + appInfo.tags + "\r\nType=" + appInfo.type + "\r\nUser=" + appInfo.user + "\r\nCodeName=" + appInfo.codeName + "\r\nIncremental=" + appInfo.incremental + "\r\nRelease=" + appInfo.release + "\r\nSdk=" + appInfo.sdk + "\r\nSdkInt=" + appInfo.sdkInt + "\r\n");
            stringWriter.write("\r\n\r\n--------Exception Localize Message--------\r\n");
            String localizedMessage = throwable.getLocalizedMessage();
            if (localizedMessage != null) 
            {
                stringWriter.write(localizedMessage);
            }
            stringWriter.write("\r\n\r\n--------Exception Stack Trace--------\r\n");
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // Walks the cause chain and prints each throwable's trace in turn; flush pushes
            // buffered PrintWriter output into the StringWriter before each print.
            while (throwable != null) 
            {
                printWriter.flush();
                throwable.printStackTrace(printWriter);
                throwable = throwable.getCause();
            }
            printWriter.close();
            report = stringWriter.toString();
            stringWriter.close();
            return report;
        }
        catch (Exception ignored) 
        {
        }
        // Reached only after a failure while building; report is still empty because it is
        // assigned only once everything is written, so partial output is discarded.
        return report;
    }

    public static void reportCrash(Throwable ex)
    {
        if (ex == null) 
        {
            return;
        }

        // The signature from ExceptionSignature is sent as get_dump_key.
        String dumpKey = ExceptionSignature.computeSignature(ex, ex.getStackTrace());
        String crash = buildCrashReport(ex);

        HashMap<String, String> query = new HashMap<String, String>();
        // Reports of 4000 characters or more are cut to their first 3999, so a 5000-character
        // report becomes 3999 characters, while one of 3999 is kept whole.
        query.put("crash", crash.substring(0, crash.length() >= 4000 ?  3999
                : crash.length()));
        query.put("get_dump_key", dumpKey);
        query.put("activetime", String.valueOf(System.currentTimeMillis() / 1000));
        Logger.debug("KInfocHelper", "reportCarsh:" + joinQuery(query));

        KInfocClient ttwlclient = KInfocClient.getInstance(DaemonApplication.appContext);
        // Crash records are sent with isImportant false.
        ttwlclient.reportData("mobile_m_ttcrash", joinQuery(query), false);
    }

    private static String joinQuery(Map<String, String> q)
    {
        if (q != null) {
            StringBuilder query = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = q.entrySet();

            // Entries are joined as key=value& in HashMap iteration order, which is unspecified,
            // so parameter order can vary.
            for (Map.Entry<String, String> entry : entrySet) {
                query.append(entry.getKey()).append("=")
                        .append(entry.getValue()).append("&");
            }

            // Drops the trailing "&"; an empty map yields an empty string, and a null map yields
            // the text "null".
            if (query.length() > 1) {
                query.deleteCharAt(query.length() - 1);
            }

            return query.toString();
        }
        return "null";
    }
}
