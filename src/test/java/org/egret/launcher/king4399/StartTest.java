/*
 * Launches MainActivity through GameRun against a config file served over HTTP, and checks what
 * the start does. That covers the engine URL built from the config's gameUrl plus the screen size,
 * the query sent to the config server and the engine's view placed in the activity. It also covers
 * the toasts shown when the config or the engine fails.
 */
package org.egret.launcher.king4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    static final File CONFIG = new File("stubs/config.json");
    static final String GAME_URL = "https://game.example/king4399/index.html?channel=pt&ver=1002";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    GameRun run = new GameRun();

    @After
    public void stopServer() {
        if (run.server != null) run.server.stop();
    }

    @Test
    public void startsTheEngineOnTheConfigsGameUrlAndAnswersTheGame() throws Exception {
        MainActivity activity = run.launch(CONFIG);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(GAME_URL + "&platformType=hykb&native_width=" + dm.widthPixels + "&native_height=" + dm.heightPixels
                + "&native_version=1002", run.engine.getUrl());
        // Wrapping the query in & makes each part match whole parameters: in &a=1&mode=0& the part
        // &mode=0& is found, while mode=01 would not match; rand_ is checked for presence only.
        String query = "&" + run.server.lastQuery + "&";
        for (String part : new String[]{"&channelSdk=pt&", "&mode=0&", "&os=android&", "&rand_=", "&apk_pkgname=org.egret.launcher.king4399&"}) {
            assertTrue(query, query.contains(part));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout is the first child of the content view and holds exactly one
        // child.
        assertEquals(run.engine.getRootFrameLayout(), content.getChildAt(0));
        assertEquals(1, run.engine.getRootFrameLayout().getChildCount());
        assertEquals("org.egret.launcher.king4399", run.call("getApkPkgName", null).getString("data"));
    }

    @Test
    public void configServerDownShowsAToastAndStartsNoEngine() throws Exception {
        run.launch(null);
        assertEquals("游戏配置加载失败", ShadowToast.getTextOfLatestToast());
        // No engine URL and no answer from the bridge show that the game never started.
        assertNull(run.engine.getUrl());
        assertNull(run.call("getApkPkgName", null));
    }

    @Test
    public void theLastGoodConfigServesWhenTheServerIsDown() throws Exception {
        // The first good launch leaves its config in the app's state for the rest of this test.
        // Each later run must stop the previous server itself, because @After stops only the last
        // one.
        run.launch(CONFIG);
        run.server.stop();
        File bad = tmp.newFile();
        Files.write(bad.toPath(), "not json".getBytes());
        // A file that is not JSON is expected to fall back to that config.
        run = new GameRun();
        run.launch(bad);
        assertTrue(run.engine.getUrl().startsWith(GAME_URL + "&platformType=hykb"));
        run.server.stop();
        // So is launching with no config file at all.
        run = new GameRun();
        run.launch(null);
        assertTrue(run.engine.getUrl().startsWith(GAME_URL + "&platformType=hykb"));
    }

    @Test
    public void anEngineThatFailsToStartIsToldByAToast() throws Exception {
        File config = tmp.newFile();
        // An empty gameUrl is expected to make the engine fail to start and to leave the bridge
        // unanswered.
        Files.write(config.toPath(), "{\"gameUrl\":\"\"}".getBytes());
        run.launch(config);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNull(run.call("getApkPkgName", null));
    }
}
