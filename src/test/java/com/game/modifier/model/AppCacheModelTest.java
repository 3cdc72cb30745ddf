/*
 * Builds a stored cache record by hand and reads it with AppCacheModel.readFrom, where a gzipped
 * payload must come back unpacked. The model is then saved with writeTo and read once more, and
 * that second read must give the same plain bytes.
 */
package com.game.modifier.model;

import static org.junit.Assert.assertArrayEquals;

import com.game.modifier.compression.GzipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cache record's stored layout, read, written back and read again. */
@RunWith(RobolectricTestRunner.class)
public class AppCacheModelTest {
    /**
     * Reads one record from the given bytes into a new model.
     */
    private static AppCacheModel read(byte[] stored) throws Exception {
        AppCacheModel model = new AppCacheModel();
        model.readFrom(new DataInputStream(new ByteArrayInputStream(stored)));
        return model;
    }

    @Test
    public void gzippedRecordReadsBackPlainAfterWriteBack() throws Exception {
        byte[] plain = "{\"data\":{}}".getBytes(StandardCharsets.UTF_8);
        byte[] gzip = GzipUtil.compress(plain, plain.length);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stored);
        // Record layout as written here: int key length 2, the key "e1", an int 0, a byte 1 that
        // goes with the gzipped payload, the payload length as an int, and then the payload.
        out.writeInt(2);
        out.write("e1".getBytes(StandardCharsets.UTF_8));
        out.writeInt(0);
        out.writeByte(1);
        out.writeInt(gzip.length);
        out.write(gzip);
        AppCacheModel first = read(stored.toByteArray());
        // readFrom must already have unpacked the payload.
        assertArrayEquals(plain, first.getPayload());
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        // The written copy must read back as the same plain bytes, however writeTo stores them.
        first.writeTo(new DataOutputStream(again));
        assertArrayEquals(plain, read(again.toByteArray()).getPayload());
    }
}
