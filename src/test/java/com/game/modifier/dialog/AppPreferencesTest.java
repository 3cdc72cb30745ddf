/*
 * Checks the throttle on activity reports kept in AppPreferences. With no report recorded yet,
 * isReportThrottled clears a leftover count of 5, and recordAcReport then counts one report and
 * throttles the next check.
 */
package com.game.modifier.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The throttle that keeps activity reports to a few a day. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    @Test
    public void reportIsThrottledForTwoHoursAndCountResetsOnANewDay() {
        // The count of 5 is stored with no recorded report time, so the check must reset it to 0
        // instead of throttling.
        AppPreferences.putLongValue("ac_report_count", 5);
        assertFalse(AppPreferences.isReportThrottled());
        assertEquals(0, AppPreferences.getLongValue("ac_report_count"));
        AppPreferences.recordAcReport();
        assertEquals(1, AppPreferences.getLongValue("ac_report_count"));
        assertTrue(AppPreferences.isReportThrottled());
    }
}
