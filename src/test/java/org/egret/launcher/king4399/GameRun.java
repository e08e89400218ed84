/*
 * Launches the app under Robolectric against a local config server and plays it from a script of
 * lines, printing what changed after each line. launch starts the server, resets FileProvider's
 * root cache, routes CrashReport to a loopback address and adds an accelerometer. It then sets the
 * activity up and idles until the engine has a URL or a toast appears. line acts on keys, dialogs,
 * sensors or the engine, and report prints what is new by keeping a counter per source. call,
 * answer and event build and look up bridge messages in the engine's sentToJs list.
 */
package org.egret.launcher.king4399;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

import configserver.ConfigServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on Robolectric, the device: the config server stand-in, then MainActivity
 * created, started, resumed and shown. play() then reads the file named by -Dcalls line by line as
 * the game and the person would, and prints after each line what reached the game and what the
 * screen showed. Lines: "<interface> <message>", "key <code>", "type <text>", "tap ok|cancel|unconfirmed",
 * "rotate <degrees>", "stop"; blank lines and "#" comments are skipped. The tests drive the app
 * through the same launch and lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRun {
    /**
     * Absent after launch(null); play stops it at the end.
     */
    ConfigServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    EgretNativeAndroid engine;
    private Sensor accelerometer;
    /**
     * Every intent report() took from the activity, kept so tests can inspect them after they are
     * printed.
     */
    final List<Intent> started = new ArrayList<Intent>();
    private String seenBugly;
    /**
     * Counts of the messages, logs, toasts and dialogs already printed. seenOrientation starts at
     * -2 so the first report prints whatever orientation the app has requested.
     */
    private int seenLogs, seenMessages, seenToasts, seenDialogs, seenOrientation = -2;

    @Test
    public void play() throws Exception {
        // stubs/config.json is the body the config server returns to the app.
        launch(new File("stubs/config.json"));
        System.out.println("config query: " + server.lastQuery);
        System.out.println("engine URL: " + engine.getUrl());
        // what the engine and the game left behind, for the cache-cleaning calls ("ls" lists it)
        for (String path : new String[]{"games/demo/res/a.json", "games/b.js", "saves/slot1.dat"}) {
            touch(new File(activity.getFilesDir(), path));
        }
        touch(new File(activity.getCacheDir(), "web/page.tmp"));
        System.out.print(report());
        // The script path comes from -Dcalls; without that property Paths.get throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(line(line));
        }
        server.stop();
    }

    /** Starts the config server on config (none when null) and the activity, and lets the start finish. */
    MainActivity launch(File config) throws Exception {
        // Refuses to run unless the build points the config URL at loopback.
        if (!BuildConfig.EGRET_CFG_URL.startsWith("http://127.0.0.1:"))
            throw new IllegalStateException("build with -Degret.cfg.url=http://127.0.0.1:<port>/...: no run calls the real config server");
        // launch(null) starts no server, leaving the config address unanswered.
        if (config != null) server = new ConfigServer(BuildConfig.EGRET_CFG_URL, config);
        // each launch is a new process: FileProvider's cached roots from a test before are gone
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Points CrashReport at a loopback port before the activity starts.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before setup, so listeners the activity creates can find
        // it. rotate feeds it later.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Toasts shown before this launch are counted, so only a new one ends the wait below.
        int toasts = toasts().size();
        // setup creates, starts and resumes the activity and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The engine is read from MainActivity's private nativeAndroid field.
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        engine = (EgretNativeAndroid) field.get(activity);
        // Polls for up to 15 s, idling the main looper every 20 ms. It stops once the engine has a
        // URL, meaning the config loaded, or a new toast reports a failure.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (engine.getUrl() != null || toasts().size() > toasts) break;
        }
        // Three more seconds of looper time run delayed posts left from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Plays one line and answers what it brought. */
    String line(String line) throws Exception {
        // Splits at the first space only, so the message may itself contain spaces: "type 玩家 a"
        // types "玩家 a".
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        // Taken before acting, so type and tap work on the dialog already open. tap ok presses the
        // positive button, cancel the negative, and any other word the neutral one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (w[0].equals("key")) {
            int code = Integer.parseInt(arg);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (w[0].equals("type")) {
            editText(dialog.getWindow().getDecorView()).setText(arg);
        } else if (w[0].equals("tap")) {
            ((AlertDialog) dialog).getButton(arg.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                    : arg.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
        } else if (w[0].equals("rotate")) {
            double rad = Math.toRadians(Double.parseDouble(arg));
            // Gravity as the accelerometer sees it with the device turned by that angle in the
            // screen plane. 0 gives (0, 9.81, 0), upright; 180 gives about (0, -9.81, 0), upside
            // down; 90 gives (-9.81, 0, 0).
            float[] gravity = {(float) (-9.81 * Math.sin(rad)), (float) (9.81 * Math.cos(rad)), 0};
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
        } else if (w[0].equals("ls")) {
            return list(activity.getFilesDir(), "files/") + list(activity.getCacheDir(), "cache/")
                    + list(activity.getExternalFilesDir(null), "external/") + report();
        } else if (w[0].equals("stop")) {
            // The full teardown from pause through destroy, as when the system ends the activity.
            controller.pause().stop().destroy();
        } else {
            // Any other first word is an engine interface name, and the rest of the line is its
            // message.
            engine.jsCall(w[0], arg);
        }
        // Runs whatever the line posted to the main thread before the report is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return report();
    }

    /** The game's runtime_asyncCall of type with data (JSON, or none when null), and the bridge's answer. */
    JSONObject call(String type, String data) throws Exception {
        // The id is the number of messages sent to the game so far, so t0 on a fresh engine. data
        // is inserted unquoted, so it must already be JSON text, and a string needs its own
        // quotes.
        String id = "t" + engine.sentToJs.size();
        line("runtime_asyncCall {\"type\":\"" + type + "\",\"callbackId\":\"" + id + "\"" + (data == null ? "}" : ",\"data\":" + data + "}"));
        return answer(id);
    }

    /** The last answer on runtime_asyncCallBack to callbackId, or null. */
    JSONObject answer(String callbackId) {
        return last("runtime_asyncCallBack", "callbackId", callbackId);
    }

    /** The last runtime_dispathEvent of that type the game got, or null. */
    JSONObject event(String type) {
        return last("runtime_dispathEvent", "type", type);
    }

    private JSONObject last(String iface, String key, String value) {
        JSONObject found = null;
        for (String[] m : engine.sentToJs) {
            // Every message on that interface is parsed as a JSON object, and the loop keeps the
            // latest match.
            if (m[0].equals(iface) && value.equals(JSON.parseObject(m[1]).getString(key)))
                found = JSON.parseObject(m[1]);
        }
        return found;
    }

    String report() throws Exception {
        StringBuilder out = new StringBuilder();
        // Each counter resumes where the previous report stopped, so a report shows only what is
        // new.
        for (; seenMessages < engine.sentToJs.size(); seenMessages++) {
            String[] m = engine.sentToJs.get(seenMessages);
            out.append("  to game: ").append(m[0]).append(' ').append(m[1]).append('\n');
        }
        List<Toast> toasts = toasts();
        for (; seenToasts < toasts.size(); seenToasts++) {
            // The toast text is read from ShadowToast's private text field.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            out.append("  toast: ").append(text.get(Shadow.extract(toasts.get(seenToasts)))).append('\n');
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; seenLogs < logs.size(); seenLogs++) {
            ShadowLog.LogItem log = logs.get(seenLogs);
            if (log.tag.equals("MainActivity"))
                out.append("  log: ").append(log.msg).append('\n');
        }
        StringBuilder bugly = new StringBuilder("user id " + CrashReport.getUserId() + ", scene tag " + CrashReport.getUserSceneTagId(activity));
        // Keys are sorted for a stable line, which is printed only when it differs from the last
        // one.
        for (String key : new TreeSet<String>(CrashReport.getAllUserDataKeys(activity))) {
            bugly.append(", ").append(key).append('=').append(CrashReport.getUserData(activity, key));
        }
        if (!bugly.toString().equals(seenBugly)) out.append("  bugly: ").append(seenBugly = bugly.toString()).append('\n');
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; seenDialogs < dialogs.size(); seenDialogs++) {
            // Only AlertDialogs are expected here, since title and message are read through the
            // AlertDialog shadow.
            AlertDialog d = (AlertDialog) dialogs.get(seenDialogs);
            out.append("  dialog: ").append(shadowOf(d).getTitle()).append(" / ").append(shadowOf(d).getMessage()).append('\n');
        }
        // Drains the activity's started intents, keeping each one in started.
        for (Intent it; (it = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(it);
            out.append("  started: ").append(describe(it)).append('\n');
        }
        if (activity.getRequestedOrientation() != seenOrientation) {
            seenOrientation = activity.getRequestedOrientation();
            // 1 and 9 are ActivityInfo's portrait and reverse portrait constants. Any other value
            // prints as a number.
            out.append("  orientation: ").append(seenOrientation == 1 ? "portrait" : seenOrientation == 9 ? "reverse portrait" : "" + seenOrientation).append('\n');
        }
        // The loading view counts as shown while the engine's root layout has any child.
        out.append("  loading view: ").append(engine.getRootFrameLayout().getChildCount() > 0 ? "shown" : "hidden");
        return out.append(activity.isFinishing() ? ", finishing\n" : "\n").toString();
    }

    /** Action, data, type, package or component, and extras; a shared stream is read back as an image. */
    String describe(Intent it) throws Exception {
        StringBuilder s = new StringBuilder(it.getAction() + " data=" + it.getData() + " type=" + it.getType());
        if (it.getComponent() != null) s.append(" component=").append(it.getComponent().flattenToShortString());
        if (it.getPackage() != null) s.append(" package=").append(it.getPackage());
        Bundle extras = it.getExtras();
        if (extras == null) return s.toString();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            s.append(" ").append(key).append("=");
            // A chooser carries the wrapped share intent as an extra, which is described
            // recursively inside brackets.
            if (value instanceof Intent) {
                s.append("[").append(describe((Intent) value)).append("]");
            } else if (value instanceof Uri) {
                // A shared content URI is opened through the content resolver, which reaches the
                // app's FileProvider. It is then decoded to print the image size, or "no image"
                // when decoding fails.
                InputStream in = activity.getContentResolver().openInputStream((Uri) value);
                Bitmap image = BitmapFactory.decodeStream(in);
                in.close();
                s.append(value).append(image == null ? " (no image)" : " (image " + image.getWidth() + "x" + image.getHeight() + ")");
            } else {
                s.append(value);
            }
        }
        return s.toString();
    }

    static void touch(File file) throws Exception {
        // Creates any missing parent folders, then an empty file if none exists yet.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** The app's files below dir, a line each. */
    static String list(File dir, String prefix) {
        StringBuilder out = new StringBuilder();
        // listFiles is null for a missing folder, which then lists nothing.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String path = prefix + files[i].getName();
            // Folders are walked recursively, with the folder name added to the path prefix.
            out.append(files[i].isDirectory() ? list(files[i], path + "/") : "  file: " + path + "\n");
        }
        return out.toString();
    }

    static List<Toast> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    }

    static EditText editText(View view) {
        // A depth-first search of the view tree. The first EditText found wins, and the result is
        // null when there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
