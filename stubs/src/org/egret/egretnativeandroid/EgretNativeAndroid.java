/*
 * Stand-in for the Egret native engine (a renderer: not rebuilt here). It draws nothing and runs
 * no JavaScript; it keeps the URL it was started on and joins the launcher's external interfaces
 * to the game's side: jsCall is what the game's JS calls, sentToJs is what reached the game.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Records instead of rendering: initialize keeps an http(s) URL and sets running,
 * callExternalInterface appends to sentToJs, and jsCall hands the game's messages to callbacks
 * that setExternalInterface registered, logging any unknown name.
 */
public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();
    /** Each message that callExternalInterface sent, oldest first, as {interface, message}. */
    public final List<String[]> sentToJs = new ArrayList<String[]>();
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private final FrameLayout rootLayout;
    private String url;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        // the engine loads only an http(s) address
        if (url == null || !url.matches("https?://.+")) return false;
        this.url = url;
        running = true;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return running;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        sentToJs.add(new String[]{name, message});
    }

    /** The game's JS calling a native interface by name; an unknown name is logged. */
    public void jsCall(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.w("EgretNativeAndroid", "no external interface " + name);
            return;
        }
        callback.callback(message);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = url != null;
    }
}
