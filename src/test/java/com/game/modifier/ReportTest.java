/*
 * Follows report records from the app to host.stub, picking them out by substrings of what the
 * stub received. Launches must produce install and active records with the expected fields. A
 * network change must update ConnectionChangedReceiver's static buffer size and type. Records
 * written while the server is unreachable must wait in the kinfoc directory until the next start
 * sends them. Crash reports must go out both from KInfocHelper.reportCrash and from the default
 * uncaught-exception handler. Tests change static state such as CdnConfig.REPORT_URL and the
 * default handler.
 */
package com.game.modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.drarivik.common.kinfoc.KInfocHelper;
import com.game.modifier.boardcast.ConnectionChangedReceiver;
import com.game.modifier.config.CdnConfig;
import com.game.modifier.logic.ExceptionSignature;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** Reports reach the report server: the flush at start, network changes, records kept and sent again, and crashes. */
public class ReportTest extends AppTestBase {
    /**
     * Returns the first received record that contains every given part, or null when none does;
     * with no parts it returns the first record, because all stays true.
     */
    private String record(String... parts) {
        for (String record : host.stub.received()) {
            boolean all = true;
            for (String part : parts) {
                // Once any part is missing, all stays false for the rest of the loop.
                all &= record.contains(part);
            }
            if (all) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void launchSendsInstallAndActiveRecords() throws Exception {
        host.launch();
        // Both the install record (is_binded=1) and the active record (is_binded=0) must arrive
        // before the fields are checked, in whatever order they come.
        host.runUntil(() -> record("table=mobile_m_active_ttaxy", "is_binded=1") != null
                && record("table=mobile_m_active_ttaxy", "is_binded=0") != null);
        String install = record("is_binded=1");
        // Most fields are matched with their surrounding ampersands, so &ver=1& does not match a
        // record carrying ver=10.
        for (String field : new String[] {"uuid=", "&pid=17&", "&ver=1&", "&net=3&", "&game=0&", "&qudaobao=&", "&whichgame=3"}) {
            assertTrue(field + " in " + install, install.contains(field));
        }
        assertTrue(record("is_binded=0").contains("&cfgver=1&"));
    }

    @Test
    public void networkChangeSetsBufferSizeAndReportsLaunch() throws Exception {
        // No launch is made here; the wait needs an active record sent with net=3, after which the
        // buffer size must be 100 KiB.
        host.runUntil(() -> record("table=mobile_m_active_ttaxy", "&net=3&") != null);
        assertEquals(100 * 1024, ConnectionChangedReceiver.bufferSize);
        // Switching to mobile data must be recorded by ConnectionChangedReceiver as type 2 and
        // must shrink the buffer to 30 KiB.
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        host.runUntil(() -> ConnectionChangedReceiver.lastNetworkType == 2);
        assertEquals(30 * 1024, ConnectionChangedReceiver.bufferSize);
    }

    @Test
    public void recordKeptWhileServerIsDownIsDeliveredAtNextStart() throws Exception {
        // Binding to port 0 picks a free port, and closing it at once leaves an address where
        // nothing listens, so report sends fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            CdnConfig.REPORT_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/report";
        }
        host.launch();
        File kept = new File(host.app.getFilesDir(), "kinfoc");
        // The failed send must leave at least one file in files/kinfoc, and the stub must have
        // received nothing.
        host.runUntil(() -> kept.list() != null && kept.list().length > 0);
        assertTrue(host.stub.received().isEmpty());
        CdnConfig.REPORT_URL = host.stub.baseUrl() + "/report";
        // A second start with the stub's URL restored must deliver the kept install record and
        // empty the directory.
        host.start();
        host.runUntil(() -> record("is_binded=1") != null && kept.list().length == 0);
    }

    /** A throwable whose stack trace prints as the given text, or fails to print when it is null. */
    private static Throwable reporting(String trace) {
        return new Throwable() {
            @Override
            public void printStackTrace(PrintWriter out) {
                // When trace is null, toString() throws NullPointerException, so the failure
                // happens inside printStackTrace itself.
                out.print(trace.toString());
            }
        };
    }

    @Test
    public void crashReportIsSentWholeAndAnEmptyOneIsSentToo() throws Exception {
        // The marker sits at the very end of the trace, so finding it in the record shows the
        // trace was not cut short.
        KInfocHelper.reportCrash(reporting("at the end!"));
        host.runUntil(() -> record("table=mobile_m_ttcrash", "at the end!") != null);
        KInfocHelper.reportCrash(reporting(null));
        // (?s) lets .* cross line breaks, and the pattern accepts a ttcrash record whose crash
        // field is empty, either at the end ("...crash=") or followed by another field
        // ("...crash=&x=1").
        host.runUntil(() -> host.stub.received().stream().anyMatch(r -> r.matches("(?s).*ttcrash.*crash=(&.*)?")));
    }

    @Test
    public void uncaughtExceptionSendsCrashRecordThenReachesPreviousHandler() throws Exception {
        AtomicReference<Throwable> reached = new AtomicReference<>();
        // The previous default handler is saved and then restored in finally, so later tests see
        // it again.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This lambda is the default handler before host.start(), and the assertions below need
        // the crash to reach it after the app's handler has run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached.set(e));
        try {
            host.start();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("broken {4f2a91c0}");
            });
            crashing.start();
            // The uncaught-exception handler runs on the dying thread before it ends, so reached
            // is set by the time join returns.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        Throwable crash = reached.get();
        assertEquals("broken {4f2a91c0}", crash.getMessage());
        // The expected signature is computed from the same throwable and trace, so the test does
        // not depend on the signature's exact text.
        String signature = ExceptionSignature.computeSignature(crash, crash.getStackTrace());
        host.runUntil(() -> record("table=mobile_m_ttcrash", "get_dump_key=" + signature) != null);
        // The crash record must carry the exception class and its message text.
        assertTrue(record("table=mobile_m_ttcrash").contains("IllegalStateException: broken"));
    }
}
