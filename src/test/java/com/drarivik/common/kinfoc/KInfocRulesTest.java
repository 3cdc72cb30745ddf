package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the report pipeline rests on: the server's answer and the record encoding. */
@RunWith(RobolectricTestRunner.class)
public class KInfocRulesTest {
    @Test
    public void postResultParsesServerAnswer() {
        PostResult ok = PostResult.parse("[common]\r\nresult=1\r\ntime=42\r\n");
        assertEquals(1, ok.result);
        assertEquals(42L, ok.time);
        assertEquals(0, PostResult.parse("[common]\r\nresult=1").result);
        assertEquals(0, PostResult.parse("[common]\r\nresult=x\r\ntime=42").result);
        assertNull(PostResult.parse("[other]\r\nresult=1\r\ntime=42"));
        assertNull(PostResult.parse("[common]\r\nresult=1\r\nwhen=42"));
        assertNull(PostResult.parse(""));
    }

    @Test
    public void getDataEncodesOnlyTablesThatKfmtLists() {
        String files = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        KInfocClientNative encoder = new KInfocClientNative();
        byte[] record = encoder.getData("mobile_m_ttcrash", "crash=x", "uuid=u", 3, files);
        assertEquals("table=mobile_m_ttcrash&cfgver=3&uuid=u&crash=x", new String(record, StandardCharsets.UTF_8));
        assertNull(encoder.getData("mobile_m_other", "a=1", "uuid=u", 3, files));
        assertNull(encoder.getData("mobile_m_ttcrash", "crash=x", "uuid=u", 3, files + "/missing"));
    }
}
