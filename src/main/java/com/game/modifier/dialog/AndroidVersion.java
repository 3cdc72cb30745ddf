/*
 * Maps the device's API level to a fixed release string and also returns the raw level, with a
 * fallback value if reading the level throws.
 */
package com.game.modifier.dialog;

import android.os.Build;

public final class AndroidVersion {
    public static String getVersionName() {
        try {
            // Only levels 7 through 18 have their own string; any other level, lower or higher,
            // takes the default, so level 6 also yields moreHighLevel.
            switch (Build.VERSION.SDK_INT) {
                case 7:
                    return "2.1";
                case 8:
                    return "2.2";
                case 9:
                    return "2.3";
                case 10:
                    return "2.3.3";
                case 11:
                    return "3.0";
                case 12:
                    return "3.1";
                case 13:
                    return "3.2";
                case 14:
                    return "4.0";
                case 15:
                    return "4.0.3";
                case 16:
                    return "4.1.2";
                case 17:
                    return "4.2.2";
                case 18:
                    return "4.3";
                default:
                    return "moreHighLevel";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSdkVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            // A failed read gives 0, which is below every real level.
            return 0;
        }
    }
}
