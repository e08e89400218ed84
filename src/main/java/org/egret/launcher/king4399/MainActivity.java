/*
 * Launches an Egret native game inside an Android activity. onCreate sets up crash reporting, the
 * native player, a loading/splash view and the JS bridge, then fetches a remote config. The config
 * callback builds the game URL with the screen size and passes it to startNativeLauncher, which
 * switches the content view to the native player's layout. Later lifecycle and key callbacks
 * forward pause/resume to the native player and send events to the game through jsproxy. onDestroy
 * tears down the operate-center SDK and the orientation listener.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Hashtable;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import yeer.egret.ComCallBack;
import yeer.egret.ConfigHelper;
import yeer.egret.LoadingViewHelper;
import yeer.share.ShareMgr;

public class MainActivity extends Activity {
    private String gameUrl;
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    LoadingViewHelper lh;
    FrameLayout rootView;

    private JsProxy jsproxy;

    /**
     * MultiDex is installed here, before onCreate, so classes in secondary dex files can be loaded
     * by everything that follows.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Crash reporting starts first, with its debug flag taken from the build type.
        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_APPID, BuildConfig.DEBUG);
        nativeAndroid = new EgretNativeAndroid(this);

        // Returning here leaves jsproxy, lh and rootView unset. This is why the key and stop
        // handlers check jsproxy for null.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        // The resolved package name only gates ShareMgr setup. If the own package lookup throws,
        // sharing is not initialized.
        String temppkg = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            temppkg = info.packageName;
        } catch (Exception e) {
            temppkg = null;
            e.printStackTrace();
        }
        if (temppkg != null) {
            // The file provider authority is the package name plus ".fileProvider", for example
            // "com.x.y.fileProvider".
            ShareMgr.ins.init(this, getPackageName() + ".fileProvider");
        }
        // These player options are set here, before nativeAndroid.initialize runs later in the
        // config callback.
        nativeAndroid.config.showFPS = true;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;

        // rootView hosts the loading view until startNativeLauncher replaces the content view.
        rootView = new FrameLayout(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(rootView);

        // This needs rootView to exist, because the view is handed to the loading helper.
        initLoadingView();

        // jsproxy is created here, so it already exists when startNativeLauncher sets
        // jsproxy.enabled.
        setExternalInterfaces();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same listener is also stored in Utils.curOrientoinListener, where onDestroy disables
        // it.
        orientoinListener = Utils.createAutoRotaion(this);

        final ConfigHelper cfg = new ConfigHelper();
        cfg.init("game_config", this, nativeAndroid);
        // The query combines system info, os, rand_ and the two entries given here, for example
        // "...&os=android&channelSdk=pt&mode=0".
        String params = Utils.getConfigUrlParams(this, Utils.createMap(new Object[]{
                "channelSdk", "pt",
                "mode", "0"
        }));
        final String api = BuildConfig.EGRET_CFG_URL + "?" + params;
        // The callback runs only after the config has loaded. It appends parameters with "&", so
        // cfg_gameUrl is expected to already carry a query. On a 1080x1920 display the suffix is
        // "&platformType=hykb&native_width=1080&native_height=1920&native_version=1002".
        cfg.start(api, new ComCallBack<ConfigHelper>() {
            @Override
            public void CallBack(ConfigHelper cfg) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int px_width = dm.widthPixels;
                int px_height = dm.heightPixels;
                gameUrl = cfg.cfg_gameUrl + "&platformType=hykb&native_width=" + px_width + "&native_height=" + px_height + "&native_version=1002";
                startNativeLauncher(gameUrl);
            }
        });
        // setSoftInputMode sets the whole mode value, so this call replaces the pan-adjust mode
        // set earlier.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Shows the loading view and a 3.0 splash over rootView, using lh, which later callbacks
     * reuse.
     */
    void initLoadingView() {
        lh = new LoadingViewHelper();
        lh.init(this, rootView);
        lh.showLoadingView(R.drawable.loading, "加载中...", "1.0.2:1002");
        lh.showSplash(R.drawable.splash, 3.0);
    }

    /**
     * If initialize fails, this returns early, leaving rootView and the loading view on screen and
     * jsproxy disabled.
     */
    void startNativeLauncher(String url) {
        if (url.isEmpty()) {
            Toast.makeText(this, "必须有游戏路径.", Toast.LENGTH_LONG).show();
        }
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        jsproxy.enabled = true;
        // After the switch, rootView is no longer the content view, so the loading helper is moved
        // onto the native root layout.
        setContentView(nativeAndroid.getRootFrameLayout());
        lh.changeParentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * Lets other code end the loading screen. The JS interface hideLoadingView2 does the same
     * through lh.
     */
    public void hideLoadingView() {
        lh.hideLoadingView();
    }



    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
    }

    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    /**
     * Every key is first reported to the game as key_down with its keyCode.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (jsproxy != null) {
            Map<String, Object> data = new Hashtable<String, Object>();
            data.put("keyCode", keyCode);
            jsproxy.dispathEvent("key_down", data);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // With the flag set, the SDK's quit prompt decides the exit; a confirmed quit
                // finishes the activity through PT.
                if (GameCfg.ins.useShowExitDialog) {
                    final MainActivity activity = this;
                    OperateCenter.getInstance().shouldQuitGame(this,
                            new OperateCenter.OnQuitGameListener() {
                                @Override
                                public void onQuitGame(boolean shouldQuitGame) {
                                    if (shouldQuitGame) {
                                        PT.ins.destoySDKandExitGame(activity);
                                    }
                                }
                            });
                }
            }
            // back_keydown is sent whether or not the prompt was shown. Returning true stops the
            // default back handling.
            if (jsproxy != null) {
                Map<String, Object> data1 = new Hashtable<String, Object>();
                jsproxy.dispathEvent("back_keydown", data1);
            }

            return true;
            default:
                // Keys other than back get the default activity handling.
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Null-guarded wrappers so code elsewhere in the package can emit events even when jsproxy was
     * never created.
     */
    void jsproxy_dispathEvent(String evName) {
        if (jsproxy != null) {
            this.jsproxy.dispathEvent(evName);
        }
    }

    void jsproxy_dispathEvent(String evName, Object data) {
        if (jsproxy != null) {
            this.jsproxy.dispathEvent(evName, data);
        }
    }

    /**
     * Registers the names the game's JS can call on the native side. JsProxy registers its own set
     * first.
     */
    private void setExternalInterfaces() {

        jsproxy = new JsProxy(this, nativeAndroid);
        jsproxy.regist();

        nativeAndroid.setExternalInterface("hideLoadingView2", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                lh.hideLoadingView();
                Log.d(TAG, "hideLoadingView2");
            }
        });
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                String m = "Native get message: " + message;
                Log.d(TAG, m);
                // Echoes the message back to JS through "sendToJS", prefixed with "Native get
                // message: ".
                nativeAndroid.callExternalInterface("sendToJS", m);
            }
        });
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    // Expects JSON such as {"state":"running"}. Malformed JSON or a missing
                    // "state" lands in the catch, and the message is logged either way.
                    JSONObject json = new JSONObject(message);
                    String callState = json.getString("state");
                    handleStateEvent(callState);
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });
    }

    /**
     * Only "starting" and "running" are recognized, and both only log. Other states are ignored.
     */
    private void handleStateEvent(String state) {
        switch (state) {
            case "starting":
                Log.e(TAG, "stateEngineStarted");
                break;
            case "running":
                Log.e(TAG, "stateEngineRunning");
                break;
            default:
                break;
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onRestart() {
        super.onRestart();
    }

    /**
     * app_stop is sent before super.onStop.
     */
    protected void onStop() {
        if (jsproxy != null) {
            Map<String, Object> data1 = new Hashtable<String, Object>();
            jsproxy.dispathEvent("app_stop", data1);
        }
        super.onStop();
    }

    /**
     * Ends the SDK session and disables the orientation listener created in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        PT.ins.destroy();
        Utils.onDestroy();
    }

   /**
    * Set in onCreate to the listener that Utils also tracks.
    */
   public MyOrientoinListener orientoinListener;
}
