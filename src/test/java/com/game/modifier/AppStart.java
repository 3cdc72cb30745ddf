package com.game.modifier;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host, Robolectric, from the launcher activity, and prints what each screen
 * shows as the app moves on. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness host = new AppHarness();
        System.out.println("stand-in servers at " + host.stub.baseUrl());
        host.launch();
        Activity shown = null;
        List<String> texts = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 4000) {
            List<String> now = host.screenTexts();
            if (host.current != shown || !now.equals(texts)) {
                shown = host.current;
                texts = now;
                quietSince = System.currentTimeMillis();
                System.out.println("== " + shown.getClass().getSimpleName() + ": " + String.join(" | ", texts));
            }
            host.runFor(50);
        }
        System.out.println("reports received: " + host.stub.received().size());
        host.stop();
    }
}
