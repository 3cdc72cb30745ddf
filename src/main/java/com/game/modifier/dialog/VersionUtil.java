/*
 * Returns the device API level, or 0 if reading it throws.
 */
package com.game.modifier.dialog;

import android.os.Build;

public final class VersionUtil {
    public static int getSdkVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return 0;
        }
    }
}
