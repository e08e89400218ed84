/*
 * Robolectric tests of the JS bridge, driven through run's call and line helpers and the activity
 * inherited from LaunchedGame. Each test plays the game's side: it sends runtime_asyncCall
 * messages or engine interface lines. It then checks the answers, events, toasts, logs, started
 * intents and requested orientation the app produces.
 */
package org.egret.launcher.king4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import cn.m4399.operate.OperateCenter;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends LaunchedGame {
    @Test
    public void callsAreAnsweredWithTheirIdTypeAndResultOrAnError() throws Exception {
        JSONObject answer = run.call("getSystemInfo", null);
        assertEquals("getSystemInfo", answer.getString("type"));
        // A successful call answers with an empty err, not a missing one.
        assertEquals("", answer.getString("err"));
        assertEquals("org.egret.launcher.king4399", answer.getJSONObject("data").getString("apk_pkgname"));
        // An unknown type answers with an err naming the jscall_ method it looked for. A toast
        // without data fails inside jscall_toast and answers with that method's error prefix.
        assertEquals("不存在方法:jscall_nothing", run.call("nothing", "1").getString("err"));
        assertTrue(run.call("toast", null).getString("err").startsWith("调用方法jscall_toast错误:"));
        // The data is JSON text, so the toast call receives an object and answers data true once
        // the toast is shown.
        assertEquals(true, run.call("toast", "{\"content\":\"hi\",\"duration\":0}").get("data"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineInterfaces() throws Exception {
        // hideLoadingView2 leaves the engine's root layout with no children, the same check
        // report() uses to print "hidden".
        run.line("hideLoadingView2 {}");
        assertEquals(0, run.engine.getRootFrameLayout().getChildCount());
        run.line("sendToNative ping");
        String[] last = run.engine.sentToJs.get(run.engine.sentToJs.size() - 1);
        // The native side echoes sendToNative back through sendToJS with a prefix added to the
        // message.
        assertEquals("sendToJS Native get message: ping", last[0] + " " + last[1]);
        run.line("@onState {\"state\":\"starting\"}");
        run.line("@onState {bad");
        StringBuilder logs = new StringBuilder();
        // Log messages are joined with '|', so each contains check below matches whole messages in
        // sequence rather than fragments of one.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MainActivity")) logs.append(log.msg).append('|');
        assertTrue(logs.toString(), logs.toString().contains("|stateEngineStarted|"));
        // Malformed onState JSON logs the failure first and then the raw message.
        assertTrue(logs.toString(), logs.toString().contains("| onState message failed to analyze|Native get onState message: {bad|"));
    }

    @Test
    public void keysAndLifecycleReachTheGameAndTheEngine() throws Exception {
        run.call("pt_init", "{\"cbData\":{}}");
        run.line("key " + KeyEvent.KEYCODE_VOLUME_UP);
        // Keys other than back reach the game as key_down events carrying the key code.
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, run.event("key_down").getJSONObject("data").getIntValue("keyCode"));
        run.line("key " + KeyEvent.KEYCODE_BACK);
        // Back raises back_keydown and opens the quit dialog. Cancel must leave the activity
        // running, and ok on a second back must finish it.
        assertTrue(run.event("back_keydown") != null);
        run.line("tap cancel");
        assertFalse(activity.isFinishing());
        run.line("key " + KeyEvent.KEYCODE_BACK);
        run.line("tap ok");
        assertTrue(activity.isFinishing());
        // Pausing and resuming the activity pauses and resumes the engine.
        run.controller.pause();
        assertFalse(run.engine.isRunning());
        run.controller.resume();
        assertTrue(run.engine.isRunning());
        // Destroying the activity sends app_stop, clears the OperateCenter config, drops the
        // orientation listener and unregisters every sensor listener.
        run.line("stop");
        assertTrue(run.event("app_stop") != null);
        assertNull(OperateCenter.getInstance().getConfig());
        assertNull(Utils.curOrientoinListener);
        assertTrue(shadowOf((SensorManager) activity.getSystemService(SensorManager.class)).getListeners().isEmpty());
    }

    @Test
    public void openWebStartsAViewIntent() throws Exception {
        // The URL is sent as a JSON string, hence the inner quotes.
        run.call("openWeb", "\"https://www.example.com/a?b=1\"");
        // started holds the intents that report() drained from the activity, oldest first.
        Intent it = run.started.get(0);
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://www.example.com/a?b=1", it.getDataString());
    }

    @Test
    public void theDeviceTurnsTheGameOnlyWhileAutoRotationIsOn() throws Exception {
        // Auto-rotation starts off, so turning the device upside down keeps portrait.
        run.line("rotate 180");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        run.call("switchAutoRotate", "\"on\"");
        // 175 falls in the 135 to 225 band, so the game turns to reverse portrait.
        run.line("rotate 175");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        run.call("setAutoRotation", "false");
        // With setAutoRotation false, turning back to 0 changes nothing.
        run.line("rotate 0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        run.call("setAutoRotation", "true");
        run.line("rotate 10");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // 90 lies between the bands, so the last orientation, portrait, stays.
        run.line("rotate 90");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        run.call("switchAutoRotate", "\"off\"");
        run.line("rotate 180");
        // switchAutoRotate off disables it again, so 180 leaves portrait in place.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void theInputDialogAnswersWhatWasTypedOnOkOnly() throws Exception {
        run.call("pt_openInputDialog", "{\"defInput\":\"abc\",\"onInputSuccess\":\"in1\"}");
        // The dialog opens with defInput already filled in.
        assertEquals("abc", GameRun.editText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
        run.line("type 玩家");
        run.line("tap ok");
        JSONObject data = run.answer("in1").getJSONObject("data");
        assertEquals(true, data.get("isOk"));
        assertEquals("玩家", data.get("input"));
        run.call("pt_openInputDialog", "{\"defInput\":\"\",\"onInputSuccess\":\"in2\"}");
        // Cancel sends no answer at all for in2, rather than one with isOk false.
        run.line("tap cancel");
        assertNull(run.answer("in2"));
    }

    @Test
    public void configParamsCarrySystemInfoAndCallersOverride() {
        // The trailing argument has no value and is dropped. The caller's os overrides the system
        // value, and mode is form-encoded: a space becomes + and & becomes %26.
        String params = Utils.getConfigUrlParams(activity, Utils.createMap("os", "ios", "mode", "a b&c", "trailing"));
        // Wrapping the string in & makes the check match a whole parameter, so a key such as
        // xos=ios would not pass.
        assertTrue(params, ("&" + params + "&").contains("&os=ios&"));
        assertTrue(params, params.contains("mode=a+b%26c"));
        assertTrue(params, params.contains("phone_model=") && params.contains("rand_=") && !params.contains("trailing"));
        // createMap skips pairs with a null value, so a is dropped and b is kept.
        Map<String, Object> map = Utils.createMap("a", null, "b", 1);
        assertEquals(1, map.size());
        assertTrue(Utils.getNetworkIsAvailable(activity));
    }
}
