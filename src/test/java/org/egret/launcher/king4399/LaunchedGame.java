/*
 * Base for tests that need the game running: before each test it launches MainActivity through
 * GameRun with StartTest's config file, and after each test it stops the config server that launch
 * started.
 */
package org.egret.launcher.king4399;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Tests that start with the app launched on the config stand-in, as GameRun launches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LaunchedGame {
    GameRun run = new GameRun();
    MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = run.launch(StartTest.CONFIG);
    }

    @After
    public void stopServer() {
        run.server.stop();
    }
}
