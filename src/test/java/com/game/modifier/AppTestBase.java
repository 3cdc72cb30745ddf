package com.game.modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs on a host of its own: fresh stand-ins, settings and app start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppHarness host;

    @Before
    public void startHost() throws Exception {
        host = new AppHarness();
    }

    @After
    public void stopHost() {
        host.stop();
    }
}
