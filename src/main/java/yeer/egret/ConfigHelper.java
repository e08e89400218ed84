/*
 * Loads a JSON config from an HTTP address on a worker thread, picks out its gameUrl field and
 * hands the result back on the UI thread through a ComCallBack. init must run before start,
 * because start uses the activity and preferences that init sets. A fetch whose body has a gameUrl
 * is saved whole and later serves as the fallback. Any failure, a non-200 status included, falls
 * back to that saved body.
 */
package yeer.egret;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Fetches the game's config off the main thread and calls back on it with cfg_gameUrl set. The last
 * good answer is kept under the helper's name and used when a fetch fails; with neither, a toast
 * says so and there is no call back.
 */
public class ConfigHelper {
    private static final String TAG = "ConfigHelper";
    private static final String KEY = "config";
    public String cfg_gameUrl;
    private Activity activity;
    private SharedPreferences prefs;

    public void init(String name, Activity activity, EgretNativeAndroid nativeAndroid) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void start(final String api, final ComCallBack<ConfigHelper> callBack) {
        final ConfigHelper that = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gameUrl = null;
                try {
                    String body = fetch(api);
                    gameUrl = gameUrlOf(body);
                    // Only a body that yields a gameUrl is stored, so a reply without one never
                    // overwrites the last good config.
                    if (gameUrl != null) prefs.edit().putString(KEY, body).apply();
                } catch (Exception e) {
                    Log.w(TAG, "config fetch failed: " + e);
                }
                // Reached both when the fetch threw and when it returned a body without a gameUrl.
                if (gameUrl == null) gameUrl = gameUrlOf(prefs.getString(KEY, null));
                final String url = gameUrl;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            Toast.makeText(activity, "游戏配置加载失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Set on the UI thread just before the callback, so the callback reads it
                        // from the helper it is given.
                        cfg_gameUrl = url;
                        callBack.CallBack(that);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String api) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(api).openConnection();
        // Connect and read each get 10000 ms, so an unresponsive server holds the worker for at
        // most about that long per phase before the fallback runs.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** The config's game URL, or null when the body is no config. */
    private static String gameUrlOf(String body) {
        try {
            // Valid JSON without a gameUrl gives null from getString. Text that is not a JSON
            // object throws and lands in the catch, which also answers null.
            return body == null ? null : JSON.parseObject(body).getString("gameUrl");
        } catch (Exception e) {
            Log.w(TAG, "bad config: " + e);
            return null;
        }
    }
}
