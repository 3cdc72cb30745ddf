/*
 * Writes byte arrays to AppHarness.gameFile() and runs PetInfoPatcher.patchPetInfo on them.
 * Too-short, truncated or negative-length input must return false, and so must a missing file,
 * null stats or a blank game name. The bundled PetInfo.bin must patch successfully, and the
 * truncated case shows that records before the cut are already written back.
 */
package com.game.modifier.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.modifier.AppHarness;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PetInfoPatcher's reading of the game file's layout. */
@RunWith(RobolectricTestRunner.class)
public class PetInfoPatcherTest {
    /**
     * These stats are passed to every patch; dashTime is set to 7 so that its written value can be
     * found in the file.
     */
    private final PetStats stats = new PetStats();

    /**
     * Creates the parent directories, overwrites the game file with content, and returns the patch
     * result with false as the first argument.
     */
    private boolean patch(byte[] content) throws Exception {
        File file = AppHarness.gameFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return new PetInfoPatcher(AppHarness.GAME).patchPetInfo(false, stats);
    }

    @Test
    public void shortOrMalformedFileReportsFalse() throws Exception {
        byte[] bundled = Files.readAllBytes(Paths.get("src/main/assets/PetInfo.bin"));
        stats.dashTime = 7;
        // Two bytes are too few to hold even a header.
        assertFalse(patch(new byte[] {2, 0}));
        // The header promises two records; the second is cut short, after the first was written.
        byte[] cut = Arrays.copyOf(bundled, 500);
        assertFalse(patch(cut));
        // The little-endian float at byte 38 of the file left behind must now equal the 7 from
        // dashTime.
        assertEquals(7f, ByteBuffer.wrap(Files.readAllBytes(AppHarness.gameFile().toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).getFloat(38), 0f);
        // A negative class-name length.
        byte[] negative = bundled.clone();
        // Overwrites four bytes at offset 78 with -1 in little-endian order.
        ByteBuffer.wrap(negative).order(ByteOrder.LITTLE_ENDIAN).putInt(78, -1);
        assertFalse(patch(negative));
        // The untouched bundled file patches, so each earlier failure comes from its own change
        // alone.
        assertTrue(patch(bundled));
    }

    @Test
    public void missingFileOrStatsReportFalse() throws Exception {
        AppHarness.gameFile().delete();
        assertFalse(new PetInfoPatcher(AppHarness.GAME).patchPetInfo(false, stats));
        assertFalse(new PetInfoPatcher(AppHarness.GAME).patchPetInfo(false, null));
        // A blank game name fails even with true as the first argument.
        assertFalse(new PetInfoPatcher(" ").patchPetInfo(true, null));
    }
}
