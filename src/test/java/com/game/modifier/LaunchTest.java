package com.game.modifier;

import com.game.modifier.ui.MainActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void noNewerVersionOpensMainActivity() throws Exception {
        host.launch();
        host.runUntil(() -> host.current instanceof MainActivity);
    }
}
