/*
 * Derives a numeric crash signature from a throwable. computeSignature matches the throwable's
 * text against two lists of class names. For the first list it fingerprints the throwable's own
 * string; for the second it fingerprints the top stack frame. In both cases normalizeTrace first
 * strips addresses and line numbers. The result is the decimal sum of two CRC32 values, or an
 * empty string when nothing matches.
 */
package com.game.modifier.logic;

import java.util.zip.CRC32;

public final class ExceptionSignature {
    // Replaces object addresses with a placeholder and drops the trailing line number.
    private static String normalizeTrace(String trace) {
        // The text from the first { through the first } becomes -ADDR-, and every recurrence of
        // that exact text is replaced too.
        int start = trace.indexOf("{");
        int end = trace.indexOf("}");
        if (start != -1 && end != -1) {
            int length = trace.length();
            int spanEnd = end + 1;
            if (spanEnd <= length) {
                length = spanEnd;
            }
            trace = trace.replace(trace.substring(start, length), " -ADDR- ").trim();
        }
        int at = trace.indexOf("@");
        if (at != -1) {
            int length = trace.length();
            // An @ and the eight characters after it are treated as an address, clipped at the
            // string end, so "Foo@1a2b3c4d x" becomes "Foo -ADDR-  x".
            int addressEnd = at + 9;
            if (addressEnd <= length) {
                length = addressEnd;
            }
            trace = trace.replace(trace.substring(at, length), " -ADDR- ").trim();
        }
        // Only text containing ( is cut at its last colon, so a.B.c(B.java:42) becomes
        // a.B.c(B.java.
        if (trace.indexOf("(") != -1) {
            int colon = trace.lastIndexOf(":");
            if (colon != -1) {
                return trace.substring(0, colon).trim();
            }
        }
        return trace;
    }

    public static String computeSignature(Throwable throwable, StackTraceElement[] trace) {
        // Null inputs or an empty trace give an empty string, as does a throwable whose text
        // matches neither list.
        if (throwable == null || trace == null || trace.length == 0) {
            return "";
        }
        String stringException = throwable.toString();
        // Matching is by substring of toString, which also includes the message, so a listed name
        // that appears in the message matches as well. The first hit wins and hashes the
        // normalized toString.
        for (String name : new String[]{"java.lang.RuntimeException", "java.lang.UnsatisfiedLinkError", "java.lang.IllegalArgumentException", "java.lang.AssertionError", "java.lang.SecurityException", "java.lang.UnsupportedOperationException", "android.database.sqlite.SQLiteException", "java.lang.NoClassDefFoundError", "android.content.ActivityNotFoundException", "android.app.RemoteServiceException", "java.lang.IllegalStateException", "java.lang.IncompatibleClassChangeError", "android.view.WindowManager$BadTokenException", "android.database.CursorWindowAllocationException", "android.database.sqlite.SQLiteDiskIOException", "android.database.sqlite.SQLiteDatabaseLockedException", "android.content.res.Resources$NotFoundException", "android.database.sqlite.SQLiteDatabaseCorruptException", "android.database.sqlite.SQLiteCantOpenDatabaseException", "android.view.ViewRootImpl$CalledFromWrongThreadException"}) {
            if (stringException.indexOf(name) != -1) {
                String normalized = normalizeTrace(stringException);
                CRC32 traceCrc = new CRC32();
                traceCrc.update(normalized.getBytes());
                CRC32 nameCrc = new CRC32();
                nameCrc.update(name.getBytes());
                // Each CRC32 value is below 2^32, so the long sum cannot overflow; for example,
                // 4000000000 + 300000000 gives 4300000000.
                return Long.toString(traceCrc.getValue() + nameCrc.getValue());
            }
        }
        // IllegalArgumentException also appears in the first list and is always caught there.
        // Names here hash trace[0], the top frame, instead of the message.
        for (String name : new String[]{"java.lang.OutOfMemoryError", "java.lang.NullPointerException", "java.lang.IllegalArgumentException", "java.util.NoSuchElementException", "java.util.ConcurrentModificationException", "java.lang.IndexOutOfBoundsException", "java.lang.ArrayIndexOutOfBoundsException", "java.util.NoSuchElementException", "java.lang.StackOverflowError", "java.lang.ExceptionInInitializerError", "android.database.CursorIndexOutOfBoundsException", "java.lang.NoSuchMethodError", "java.lang.NumberFormatException"}) {
            if (stringException.indexOf(name) != -1) {
                String normalized = normalizeTrace(trace[0].toString());
                CRC32 traceCrc = new CRC32();
                traceCrc.update(normalized.getBytes());
                CRC32 nameCrc = new CRC32();
                nameCrc.update(name.getBytes());
                return Long.toString(traceCrc.getValue() + nameCrc.getValue());
            }
        }
        return "";
    }
}
