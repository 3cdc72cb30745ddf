/*
 * Writes a game's PetInfo.bin under the user directory in one of two modes. Restore mode replaces
 * the file with the copy bundled in the app's assets. Patch mode opens the existing file for
 * in-place writing and walks its records. Each record uses 4-byte length prefixes that say how
 * many bytes to skip, and three 4-byte floats in each record are overwritten with the values from
 * PetStats. startWatching hands the same PetStats to a PetInfoWatcher thread, which calls patch
 * mode once the file appears.
 */
package com.game.modifier.logic;

import com.game.modifier.DaemonApplication;
import com.game.modifier.config.StoragePaths;
import com.game.modifier.dialog.ByteUtil;
import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class PetInfoPatcher {
    /**
     * Holds at most one live watcher reference. startWatching cancels the previous watcher before
     * replacing it.
     */
    private PetInfoWatcher watcher;
    /**
     * Read directly by PetInfoWatcher to build the same path. A blank value makes patchPetInfo
     * return false in both modes.
     */
    String userDirectory;

    public PetInfoPatcher(String userDirectory) {
        this.userDirectory = userDirectory;
    }

    /**
     * Restore mode returns false when the copy fails, after logging the failure. Patch
     * mode returns false for a blank directory, a missing file, null stats or any parse error.
     */
    public final boolean patchPetInfo(boolean isRestore, PetStats petStats) {
        if (StringUtil.isBlank(userDirectory)) {
            return false;
        }
        // The same directory is built in PetInfoWatcher.run, so the two strings must stay
        // identical or the watcher waits for a file that is never patched.
        StringBuilder path = new StringBuilder(StoragePaths.ANDROID_DATA_DIR).append(userDirectory)
                .append("/files/Library/Caches/NetConfig/");
        File petInfoFile = new File(path.toString() + "PetInfo.bin");
        if(isRestore) {
            Logger.info("DataModifier", "开始还原!");
            InputStream assets = null;
            OutputStream output = null;
            try {
                if (petInfoFile.exists()) {
                    // The old file is deleted and recreated, so the asset copy starts from an
                    // empty file.
                    petInfoFile.delete();
                }
                petInfoFile.createNewFile();
                assets = DaemonApplication.appContext.getAssets().open("PetInfo.bin");
                output = new FileOutputStream(petInfoFile);
                byte[] buffer = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read returns -1. An asset of any
                // length is copied whole.
                while (true) {
                    int length = assets.read(buffer, 0, buffer.length);
                    if (length == -1) break;
                    output.write(buffer, 0, length);
                }
                output.flush();
                Logger.info("DataModifier", "还原成功!");
            }catch (Exception e) {
                Logger.error("DataModifier", e.getMessage());
                Logger.info("DataModifier", "还原失败!");
                return false;
            } finally {
                // Close errors are only printed. They never change the result, which the try block
                // has already decided.
                try {
                    if (output != null) output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (assets != null) {
                    try { assets.close(); } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        if (!petInfoFile.exists() || petStats == null) {
            return false;
        }
        RandomAccessFile f = null;
        try {
            byte[] bytes = new byte[1024];
            // Opened in "rw" mode so that bytes can be overwritten in place. Every write replaces
            // exactly 4 bytes that were just read, so the file length never changes.
            f = new RandomAccessFile(petInfoFile, "rw");
            // totalcount is the absolute offset of the next unread byte. Every seek uses it, so
            // each skip must add to it exactly what it moves the file pointer.
            long totalcount = 0;

            // The first 4 bytes hold the record count. If that count is zero or negative, the loop
            // does not run and the method reports success without writing anything.
            int length = f.read(bytes, 0, 4);
            if (length < 4) {
                throw new Exception();
            }
            totalcount = totalcount + length;
            final int msglistcount = ByteUtil.bytesToInt(0, bytes);
            for (int i=0;i<msglistcount;i++) {
                // Each record starts with a 12-byte head whose int at offset 8 gives a length. The
                // head is followed by 16 fixed bytes plus that many bytes. Example: for the first
                // record at offset 4 with propcount 10, the head ends at 16 and the seek goes to
                // 16+16+10 = 42.
                length = f.read(bytes, 0, 12);
                if (length != 12) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int propcount = ByteUtil.bytesToInt(8, bytes);
                f.seek(totalcount + 4 + 4 + 4 + 4 + propcount);
                totalcount = totalcount + 4 + 4 + 4 + 4 + propcount;
                //petStats.dashTime
                length = f.read(bytes, 0, 4);
                // The read only proves that 4 bytes exist. The pointer then goes back to their
                // start so the float overwrites them, and afterwards returns to totalcount.
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                f.seek(totalcount-length);
                f.skipBytes(4);
                f.seek(totalcount-length);
                f.write(ByteUtil.floatToBytes(petStats.dashTime));
                f.seek(totalcount);
                //petStats.giantTime
                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;

                f.seek(totalcount-length);
                f.skipBytes(4);
                f.seek(totalcount-length);
                f.write(ByteUtil.floatToBytes(petStats.giantTime));
                f.seek(totalcount);
                //petStats.magnetTime
                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                f.seek(totalcount-length);
                f.skipBytes(4);
                f.seek(totalcount-length);
                f.write(ByteUtil.floatToBytes(petStats.magnetTime));
                f.seek(totalcount);

                // A fixed 28-byte block is skipped without being read.
                totalcount = totalcount + 28;
                f.seek(totalcount);

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                // The bytes are read only to move past them. A negative count throws when the
                // array is created, and that lands in the catch below as a failure.
                int PropClasscount = ByteUtil.bytesToInt(0, bytes);
                byte[] PropClass=new byte[PropClasscount];
                length = f.read(PropClass, 0, PropClasscount);
                if (length != PropClasscount) {
                    throw new Exception();
                }
                totalcount = totalcount + length;

                // The seven fields that follow share one pattern: a 4-byte length n, then a skip
                // of a fixed size plus n. The fixed sizes are 8, 8, 48, 64, 48, 72 and 4. Seeking
                // past the end does not fail by itself; the next 4-byte read comes up short and
                // throws.
                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int PettingTimescount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 8 +PettingTimescount);
                totalcount = totalcount + 8 +PettingTimescount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int arrayHasBeenKaidantimescount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 8 +arrayHasBeenKaidantimescount);
                totalcount = totalcount + 8 +arrayHasBeenKaidantimescount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int monthcount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 48 +monthcount);
                totalcount = totalcount + 48 +monthcount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int daycount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 64 +daycount);
                totalcount = totalcount + 64 +daycount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int dayLeftcount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 48 +dayLeftcount);
                totalcount = totalcount + 48 +dayLeftcount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int clientIndexcount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 72 +clientIndexcount);
                totalcount = totalcount + 72 +clientIndexcount;

                length = f.read(bytes, 0, 4);
                if (length != 4) {
                    throw new Exception();
                }
                totalcount = totalcount + length;
                int clientcan_feedcount = ByteUtil.bytesToInt(0, bytes);
                f.seek(totalcount + 4 +clientcan_feedcount);
                // After the last skip, totalcount points at the head of the next record.
                totalcount = totalcount + 4 +clientcan_feedcount;
            }



            // Success is reported only after every record has been walked. A failure partway
            // through keeps any floats already written to earlier records.
            Logger.info("DataModifier", "修改成功!");
            return true;
        } catch (Exception e) {
            Logger.error("DataModifier", e.getMessage());
            Logger.info("DataModifier", "修改失败!");
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only through the catch block.
        return false;
    }



    /**
     * 开始监视
     */
    public final void startWatching(PetStats petStats) {
        if (watcher != null) {
            // cancel only sets a flag. The old thread stops at its next check, within one 200 ms
            // sleep.
            watcher.cancel();
        }
        watcher = new PetInfoWatcher(this, petStats);
        watcher.start();
    }

    /**
     * 取消监视
     */
    public final void stopWatching() {
        if (watcher != null) {
            // The reference is kept after cancelling. A later startWatching replaces it with a new
            // thread.
            watcher.cancel();
        }
    }
}
