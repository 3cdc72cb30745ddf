/*
 * Waits on its own thread for PetInfo.bin to appear, then patches it once. It checks for the file
 * every 200 ms for at most two minutes (1000*60*2 = 120000 ms). cancel sets a volatile flag that
 * is checked at the top of each iteration, so a caller on another thread can stop the wait.
 */
package com.game.modifier.logic;

import com.game.modifier.config.StoragePaths;

import java.io.File;

final class PetInfoWatcher extends Thread {
    private volatile boolean stopped;
    final PetInfoPatcher owner;
    private PetStats stats;

    public PetInfoWatcher(PetInfoPatcher owner, PetStats stats) {
        stopped = false;
        this.owner = owner;
        this.stats = stats;
    }

    /**
     * 取消
     */
    public final void cancel() {
        stopped = true;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        StringBuilder path = new StringBuilder(StoragePaths.ANDROID_DATA_DIR).append(owner.userDirectory)
                .append("/files/Library/Caches/NetConfig/");
        File petInfoFile = new File(path.toString() + "PetInfo.bin");

        while (System.currentTimeMillis() - startTime < 1000 * 60 * 2) {
            if (stopped) {
                break;
            }
            if (petInfoFile.exists()) {
                // The result is ignored. The thread ends after this one attempt whether or not the
                // patch succeeded.
                owner.patchPetInfo(false, stats);
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
