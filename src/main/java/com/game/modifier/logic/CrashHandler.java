/*
 * Acts as the process-wide uncaught-exception handler: it reports each crash, logs its message,
 * pauses two seconds, then forwards to the default handler that was in place before it. install
 * registers it once, and the static installed flag makes later calls do nothing. A null previous
 * handler means forwarding is skipped.
 */
package com.game.modifier.logic;

import com.game.modifier.dialog.Logger;
import com.drarivik.common.kinfoc.KInfocHelper;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected static CrashHandler instance = null;
    protected static boolean installed = false;
    protected Thread.UncaughtExceptionHandler previousHandler = null;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    CrashHandler() {
    }

    public final void install() {
        if (!installed) {
            installed = true;
            try {
                this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        KInfocHelper.reportCrash(e);
        Logger.info("CrashLog", "" + e.getMessage());
        try {
            // An interrupted pause is ignored and forwarding still follows.
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
        }
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(t, e);
        }
    }
}
