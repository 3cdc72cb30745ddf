/*
 * Checks UpdateRequest. buildUrl adds appCode=4 and the given params, URL-encoded, to
 * CdnConfig.UPDATE_URL and stops at the first value of the wrong type. parse reads the data object
 * into a VersionInfo, where sType chooses which text groups fill the title, summary, detail, popup
 * and button fields.
 */
package com.game.modifier.logic.manager.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.game.modifier.config.CdnConfig;
import com.game.modifier.update.VersionInfo;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update query and the popup texts that sType selects. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRequestTest {
    /**
     * Each JSON field holds a short tag, so the assertions show which field landed in which
     * getter.
     */
    private static final String ALL_TEXTS = "\"bTitle\":\"bt\",\"bSmallTips\":\"bs\",\"bPopText\":\"bp\","
            + "\"ptTitle\":\"pt\",\"ptPopText\":\"pp\",\"ptlBtnText\":\"pl\",\"ptrBtnText\":\"pr\",\"prlBtnText\":\"rl\","
            + "\"mtTitle\":\"mt\",\"mtPopText\":\"mp\",\"mutTitle\":\"ut\",\"mutPopText\":\"up\"";

    /**
     * Wraps ALL_TEXTS in a data object with version 2.0, code 2 and upForce 1, so only sType
     * changes between calls.
     */
    private static VersionInfo parse(int sType) {
        String json = "{\"data\":{\"versionName\":\"2.0\",\"versionCode\":2,\"upForce\":1,\"sType\":" + sType + "," + ALL_TEXTS + "}}";
        return (VersionInfo) new UpdateRequest(0, 1, null).parse(json);
    }

    @Test
    public void queryCarriesParamsUntilABadValue() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", "a b");
        params.put("vCode", 5);
        params.put("cCode", "CN");
        params.put("vType", 0);
        params.put("reqType", 1);
        // Params come out in the fixed order id, vCode, cCode, vType, reqType whatever the HashMap
        // order, and the space in "a b" becomes +.
        assertEquals(CdnConfig.UPDATE_URL + "?appCode=4&id=a+b&vCode=5&cCode=CN&vType=0&reqType=1",
                new UpdateRequest(0, 1, params).buildUrl());
        // With vCode as a String instead of an Integer, the query stops after id.
        params.put("vCode", "5");
        assertEquals(CdnConfig.UPDATE_URL + "?appCode=4&id=a+b", new UpdateRequest(0, 3, params).buildUrl());
        // With 4 as the second constructor argument, buildUrl returns null, while 1 and 3 build a
        // URL.
        assertNull(new UpdateRequest(0, 4, params).buildUrl());
    }

    @Test
    public void sTypeSelectsTextGroups() {
        // sType 1 takes title and summary from the b group and leaves the detail null.
        VersionInfo first = parse(1);
        assertEquals("bt", first.getTitle());
        assertEquals("bs", first.getSummary());
        assertNull(first.getDetailText());
        // sType 2 takes detail and popup text from the pt group, the cancel button from prlBtnText
        // and the update button from ptrBtnText; sType 3 fills both groups.
        VersionInfo second = parse(2);
        assertNull(second.getTitle());
        assertEquals("pt", second.getDetailText());
        assertEquals("pp", second.getPopText());
        assertEquals("rl", second.getCancelButtonText());
        assertEquals("pr", second.getUpdateButtonText());
        VersionInfo both = parse(3);
        assertEquals("bt", both.getTitle());
        assertEquals("pt", both.getDetailText());
        // sType 13 takes its popup text from mtPopText and 12 from mutPopText.
        assertEquals("mp", parse(13).getPopText());
        assertEquals("up", parse(12).getPopText());
        // sType 0 leaves every text null but still reads versionCode and upForce.
        VersionInfo none = parse(0);
        assertNull(none.getTitle());
        assertNull(none.getPopText());
        assertEquals(2, none.getVersionCode());
        assertEquals(1, none.getUpForce());
    }
}
