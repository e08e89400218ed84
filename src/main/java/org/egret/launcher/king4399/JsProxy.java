/*
 * Bridges the game's JavaScript running in the Egret native runtime to Android and to the
 * OperateCenter account, payment and crash-report SDKs. regist installs one handler for
 * "runtime_asyncCall": it reads a JSON request, finds the public method named "jscall_" plus the
 * request type by reflection, runs it, and answers on "runtime_asyncCallBack" with the request's
 * callbackId. Methods that start SDK flows return "" right away. They report the real outcome
 * later through jsCallbackInvoke, using callback ids carried in the request, and they broadcast
 * events through dispathEvent. Every message to JS is sent only after the owner has set enabled to
 * true.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.OperateCenterConfig.PopLogoStyle;
import cn.m4399.operate.OperateCenterConfig.PopWinPosition;
import cn.m4399.operate.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.launcher.king4399.yeer.cfg.AppCfg;
import org.egret.runtime.launcherInterface.INativePlayer;

import yeer.share.ShareMgr;
import yeer.utils.DataCleanManager;

public class JsProxy {

    /**
     * Starts false, and the class never sets it. While it is false, every outgoing message is
     * dropped with a warning. Incoming requests are still dispatched, so their side effects happen
     * even though JS never gets a reply.
     */
    public boolean enabled = false;
    public EgretNativeAndroid launcher;
    public Activity activity;
    /**
     * Holds the image string built up by the chunked share protocol in
     * jscall_yeer_shareIamgeBitmapAsync. It persists between requests and is replaced only by a
     * "reset" request, never by "show".
     */
    StringBuilder _yeer_share_temp_string = new StringBuilder();

    JsProxy(Activity p_activity, EgretNativeAndroid p_launcher) {
        activity = p_activity;
        launcher = p_launcher;
    }

    /**
     * Must run before JS sends any request. The map uses bare method names, so it holds one Method
     * per name, the last one getMethods returned. Only names with the "jscall_" prefix are ever
     * looked up, so inherited public methods such as toString cannot be reached.
     */
    public void regist() {
        final Method[] methods = this.getClass().getMethods();
        final Map methodMap = new HashMap();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            methodMap.put(
                method.getName(),
                method
            );
        }

        final JsProxy that = this;
        launcher.setExternalInterface(
            "runtime_asyncCall",
            new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    // Example: a request with type "toast" and callbackId "5" is looked up as
                    // "jscall_toast", and its reply echoes type "toast" and callbackId "5".
                    JsCallParams params = JSON.parseObject(message, JsCallParams.class);
                    String err = "";
                    Object data = null;
                    String methodName = "jscall_" + params.getType();
                    Method method = (Method)methodMap.get(methodName);
                    if( method != null ){
                        try {

                            // Method arity decides the call form. A method with no parameters
                            // ignores any data. Any other method gets the request's data as its
                            // single argument. A data value that does not fit the parameter type
                            // makes invoke throw, and the last catch turns that into an err
                            // string.
                            if (method.getParameterTypes().length == 0) {
                                data = method.invoke(that);
                            } else {
                                data = method.invoke(that,params.getData());
                            }
                        } catch (IllegalAccessException e) {
                            err = "调用方法" + methodName+ "错误:" + e.getMessage();
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            err = "调用方法" + methodName+ "错误:" + e.getMessage();
                            e.printStackTrace();
                        } catch (Exception e) {
                            err = "调用方法" + methodName+ "错误:" + e.getMessage();
                            e.printStackTrace();
                        }
                    }else{
                        err = "不存在方法:" + methodName;
                    }
                    // A reply is built on every path, so JS always hears back. On failure, data
                    // stays null and err carries the message; on success, err is "".
                    JsCallParams rsp = new JsCallParams();
                    rsp.setErr(err);
                    rsp.setData(data);
                    rsp.setType(params.getType());
                    rsp.setCallbackId(params.getCallbackId());
                    message = JSON.toJSONString(rsp);
                    Log.d("hd", "runtime_asyncCallBack:" + message);
                    log("runtime_asyncCallBack:" + message);
                    // The reply goes out only after the method has already run, so a disabled
                    // bridge still performs the action.
                    if (enabled)
                        launcher.callExternalInterface("runtime_asyncCallBack", message);
                    else
                        Log.w("egret JsProxy", "要先启用enable 才能调用callExternalInterface");
                }
            }
        );
    }

    void log(String message) {
        Log.i("JsProxyJsProxy:", "pt sdk: " + message);
    }

    /**
     * Used for results that arrive after the original request has been answered. The reply carries
     * only the callbackId JS supplied earlier, with no type, so JS matches it by id alone.
     */
    void jsCallbackInvoke(String callbackId, Object data, String err) {
        JsCallParams p = new JsCallParams();
        p.setErr(err);
        p.setData(data);
        p.setCallbackId(callbackId);
        String msg = JSON.toJSONString(p);
        if (enabled)
            launcher.callExternalInterface("runtime_asyncCallBack", msg);
        else
            Log.w("egret JsProxy", "要先启用enable 才能调用callExternalInterface");
    }

    /**
     * cbData maps callback names to JS callback ids. Example: with cbData {"onInitFinished":"7"},
     * a call for "onInitFinished" replies to id "7". A name that is not a key is silently skipped,
     * which makes that callback optional for JS.
     */
    public void callJsCbdata(JSONObject cbData, String cbName, Object data, String err) {
        if (cbData.containsKey(cbName))
            jsCallbackInvoke(cbData.getString(cbName), data, err);
    }

    void dispathEvent(String eventName) {
        dispathEvent(eventName, null);
    }

    /**
     * Events are not tied to any request. JS receives {"type": eventName, "data": data} on the
     * separate "runtime_dispathEvent" channel, so listeners hear SDK state changes even without a
     * callback id.
     */
    void dispathEvent(String eventName, Object data) {
        Map map = new HashMap();
        map.put("data", data);
        map.put("type", eventName);
        String msg = JSON.toJSONString(map);
        if (enabled)
            launcher.callExternalInterface("runtime_dispathEvent", msg);
        else
            Log.w("egret JsProxy", "要先启用enable 才能调用callExternalInterface");
    }

    public boolean jscall_toast(JSONObject obj) {
        // The duration is passed straight to Toast. Android's LENGTH_SHORT is 0 and LENGTH_LONG is
        // 1, and a missing "duration" reads as 0, which gives a short toast.
        Toast.makeText(activity, obj.getString("content"), obj.getIntValue("duration")).show();
        return true;
    }

    /**
     * Only the exact string "on" turns the flag on; any other value turns it off. A null value
     * throws, and regist reports that as an error. The cast assumes the host activity is
     * MainActivity.
     */
    public String jscall_switchAutoRotate(String value) {

        if (value.equals("on")) {
            ((MainActivity) activity).orientoinListener.enabled = true;
        } else {
            ((MainActivity) activity).orientoinListener.enabled = false;
        }

        return "";
    }

    public String jscall_openWeb(String url) {

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);

        return "";
    }

    /**
     * Lets JS detect which optional bridge features this build supports before calling them.
     * apk_version_name is a fixed literal, while apk_version_code comes from BuildConfig, so the
     * two can drift apart.
     */
    public Map jscall_getSystemInfo() {
        Map map = new HashMap();
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("phone_model", Build.MODEL);
        map.put("phone_brand", Build.BRAND);
        map.put("phone_product", Build.PRODUCT);
        map.put("apk_pkgname", jscall_getApkPkgName());
        map.put("apk_version_name", "1.0.2");
        map.put("apk_version_code", BuildConfig.VERSION_CODE);
        map.put("yeer_func_share", true);
        map.put("isSurpportOpenWeb", true);
        map.put("isSurpportSwitchAutoRotate", true);
        map.put("isSurpport4399NameAuth", true);
        return map;
    }

    public String jscall_getApkPkgName() {
        try {
            // Returns "" instead of failing when the package lookup throws.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike jscall_switchAutoRotate, this method enables or disables the shared Utils listener
     * itself rather than a flag on the activity. It does nothing while no listener is registered.
     */
    public String jscall_setAutoRotation(boolean enable) {
        if (Utils.curOrientoinListener != null) {
            if (enable)
                Utils.curOrientoinListener.enable();
            else
                Utils.curOrientoinListener.disable();
        }
        return "";
    }

    /**
     * Set before SDK init completes. A second jscall_pt_init therefore takes the fast path even
     * while the first init is still running, and it reports the current login state immediately.
     */
    private boolean sdk_inied = false;

    public String jscall_yeer_shareIamgeBase64(JSONObject obj) {
        // A missing or null image string makes this a silent no-op. packageName and className are
        // optional, and null is passed when either is absent.
        if (obj.containsKey("data") == false || obj.getString("data") == null)
            return "";

        String packageName = obj.containsKey("packageName")?obj.getString("packageName"):null;
        String className = obj.containsKey("className")?obj.getString("className"):null;
        ShareMgr.ins.showSystemShareImageBase64(obj.getString("data"),obj.getString("content"),obj.getString("title"),obj.getString("dialogTitle"),obj.getString("imgEncode"),packageName,className);
        return "";
    }

    /**
     * Chunked transfer for large images. "reset" seeds the buffer with data, "push" appends data,
     * and "show" shares the whole buffer. Example: reset "ab", push "cd", show shares "abcd".
     * Because "show" keeps the buffer, each new image must begin with "reset". Unknown states are
     * ignored.
     */
    public String jscall_yeer_shareIamgeBitmapAsync(JSONObject obj) {
        String state = obj.getString("state");
        if (state.equals("push")) {
            _yeer_share_temp_string.append(obj.getString("data"));
        } else if (state.equals("show")) {
            String packageName = obj.containsKey("packageName")?obj.getString("packageName"):null;
            String className = obj.containsKey("className")?obj.getString("className"):null;
            ShareMgr.ins.showSystemShareImageBitmap(_yeer_share_temp_string.toString(),obj.getIntValue("width"),obj.getIntValue("height"),obj.getString("imgEncode"),obj.getString("content"),obj.getString("title"),obj.getString("dialogTitle"),packageName,className);
        } else if (state.equals("reset")) {
            _yeer_share_temp_string = new StringBuilder(obj.getString("data"));
        }
        return "";
    }

    public String jscall_yeer_shareIamgeBitmap(JSONObject obj) {
        // Single-message form of the bitmap share. It passes width and height along with the
        // encoded data, and it is a no-op when data is missing.
        if (obj.containsKey("data") == false || obj.getString("data") == null)
            return "";
        String packageName = obj.containsKey("packageName")?obj.getString("packageName"):null;
        String className = obj.containsKey("className")?obj.getString("className"):null;
        ShareMgr.ins.showSystemShareImageBitmap(obj.getString("data"),obj.getIntValue("width"),obj.getIntValue("height"),obj.getString("imgEncode"),obj.getString("content"),obj.getString("title"),obj.getString("dialogTitle"),packageName,className);
        return "";
    }

    public String jscall_yeer_shareText(JSONObject obj) {
        String packageName = obj.containsKey("packageName")?obj.getString("packageName"):null;
        String className = obj.containsKey("className")?obj.getString("className"):null;
        // A text-only share: null is passed where the image goes.
        ShareMgr.ins.showSystemShare(null, obj.getString("content"), obj.getString("title"), obj.getString("dialogTitle"), packageName, className);
        return "";
    }

    /**
     * Returns the saved file's absolute path, or "" when ShareMgr returns no file. Any "dontToast"
     * key suppresses the toast, whatever its value, even false.
     */
    public String jscall_yeer_saveBitmpToFile(JSONObject obj) {
        String fileName = obj.getString("fileName");
        File file = ShareMgr.ins.saveBitmapStringToFile(
            obj.getString("data"),
            obj.getIntValue("width"),
            obj.getIntValue("height"),
            obj.getString("dirName"),
            fileName,
            obj.getString("picEncode")
        );

        boolean dontToast = obj.containsKey("dontToast");
        if (file != null) {
            if (dontToast == false)
                Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * First writes the image to a file, then tries to add it to the gallery. The path is returned
     * whenever the file was written, even when "deleteSrc" was true and the file has since been
     * deleted. When the gallery step fails, the file stays in place and its path is toasted.
     */
    public String jscall_yeer_saveImageFileToGallery(JSONObject obj) {
        String fileName = obj.getString("fileName");

        File file = ShareMgr.ins.saveBitmapStringToFile(
            obj.getString("data"),
            obj.getIntValue("width"),
            obj.getIntValue("height"),
            obj.getString("dirName"),
            fileName,
            obj.getString("picEncode")
        );

        boolean dontToast = obj.containsKey("dontToast");
        if (file != null) {
            if (ShareMgr.ins.saveImageFileToGallery(file, fileName, obj.getString("desc"))) {
                if (dontToast == false)
                    Toast.makeText(activity, "保存成到相册 " + fileName, Toast.LENGTH_SHORT).show();
                if (obj.containsKey("deleteSrc") && obj.getBoolean("deleteSrc")) {
                    if (file.exists())
                        file.delete();
                } else {
                    if (dontToast == false)
                        Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (dontToast == false)
                    Toast.makeText(activity, "保存到 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
            return file.getAbsolutePath();
        }
        return "";
    }

    public String jscall_deleteEgretGameCache() {
        // Targets the "games" folder under the app's private files directory.
        DataCleanManager.deleteFilesByDirectory(new File(activity.getFilesDir(), "/games/"));
        return "";
    }

    public String jscall_deleteAppFileDir(String dirName) {
        // dirName is confined to the files directory by resolveSubDir. A name that escapes it
        // resolves to null, and then nothing is deleted.
        File dir = resolveSubDir(activity.getFilesDir(), dirName);
        if (dir != null)
            DataCleanManager.deleteFilesByDirectory(dir);
        return "";
    }
    public String jscall_deleteAppCacheDir(String dirName) {
        // Same as jscall_deleteAppFileDir, but rooted at the app's cache directory.
        File dir = resolveSubDir(activity.getCacheDir(), dirName);
        if (dir != null)
            DataCleanManager.deleteFilesByDirectory(dir);
        return "";
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. Example: with
     * base /data/app/files, "../cache" becomes /data/app/cache, which fails the prefix test, so
     * the method returns null. An empty dirName resolves to the base itself and is accepted.
     * Adding the separator keeps a sibling such as /data/app/files2 from passing as a child. An
     * IOException also yields null.
     */
    private static File resolveSubDir(File base, String dirName) {
        File dir = new File(base, "/" + dirName);
        try {
            String basePath = base.getCanonicalPath();
            String dirPath = dir.getCanonicalPath();
            if (dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator))
                return dir;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Configures and initialises the SDK once per process. cbData holds the callback ids for init,
     * logout and account-switch. The init listener outlives this call, so later logout and switch
     * events from the SDK still reach those ids and are also broadcast as events.
     */
    public String jscall_pt_init(JSONObject obj) {
        final JSONObject cbData = obj.getJSONObject("cbData");
        // Repeat call: answers onInitFinished at once with the current login state and user, and
        // does not register a new listener.
        if (sdk_inied) {
            callJsCbdata(cbData, "onInitFinished", Utils.createMap(
                    "isLogin", OperateCenter.getInstance().isLogin(),
                    "user", PT.ins.userToMap(OperateCenter.getInstance().getCurrentAccount())
            ), "");
            return "";
        }
        sdk_inied = true;

        // Turns the constant names JS sends, such as "POS_RIGHT", into SDK enum values. A name
        // that is not in this map yields null, and null is what reaches the builder.
        final Map ptMap = Utils.createMap(
                "POPLOGOSTYLE_ONE", PopLogoStyle.POPLOGOSTYLE_ONE,
                "POPLOGOSTYLE_TWO", PopLogoStyle.POPLOGOSTYLE_TWO,
                "POPLOGOSTYLE_THREE", PopLogoStyle.POPLOGOSTYLE_THREE,
                "POPLOGOSTYLE_FOUR", PopLogoStyle.POPLOGOSTYLE_FOUR,
                "POS_LEFT", PopWinPosition.POS_LEFT,
                "POS_RIGHT", PopWinPosition.POS_RIGHT,
                "POS_TOP", PopWinPosition.POS_TOP,
                "POS_BOTTOM", PopWinPosition.POS_BOTTOM
        );

        OperateCenter mOpeCenter = OperateCenter.getInstance();
        // Each setting falls back to a default when its key is absent: the game key from AppCfg,
        // debug off, logo style one and window position left. Orientation is always portrait.
        mOpeCenter.setConfig(new OperateCenterConfig.Builder(activity).
                //设置应用在开放平台申请的gameKey
                setGameKey(
                        obj.containsKey("game_key") ? obj.getString("game_key") : AppCfg.ptsdk_game_key
                ).
                        setDebugEnabled(obj.containsKey("debugEnabled") ? obj.getBoolean("debugEnabled") : false).
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).
                        setSupportExcess(true).
                        setPopLogoStyle(obj.containsKey("popLogoStyle") ? (PopLogoStyle) ptMap.get(obj.getString("popLogoStyle")) : PopLogoStyle.POPLOGOSTYLE_ONE).
                        setPopWinPosition(obj.containsKey("popWinPosition") ? (PopWinPosition) ptMap.get(obj.getString("popWinPosition")) : PopWinPosition.POS_LEFT).
                        build()
        );

        mOpeCenter.init(activity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                // The same payload goes both to the optional callback id and to the "sdk_init"
                // event, so either listening style sees the result.
                callJsCbdata(cbData, "onInitFinished", Utils.createMap(
                        "isLogin", isLogin,
                        "user", PT.ins.userToMap(user)
                ), "");

                dispathEvent("sdk_init", Utils.createMap(
                        "isLogin", isLogin,
                        "user", PT.ins.userToMap(user)
                ));
            }

            @Override
            public void onUserAccountLogout(boolean responseOfMyself) {
                // "fromUserCenter" passes on the SDK's flag. The code is always 0.
                Hashtable data = Utils
                        .createMap("code", 0,
                                "fromUserCenter", responseOfMyself);
                callJsCbdata(cbData, "onUserAccountLogout", data, "");
                dispathEvent(JSEvent.PT_LOGOUT, data);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                Hashtable data = Utils
                        .createMap(
                                "user", PT.ins.userToMap(user),
                                "fromUserCenter", fromUserCenter,
                                "success", true,
                                "code", 0
                        );

                // success is hard-coded to true here. Failed switches started from JS are reported
                // only by jscall_pt_switchAccount.
                callJsCbdata(cbData, "onSwitchUserAccountFinished", data, "");
                dispathEvent(JSEvent.PT_SWITCH_USER, data);
            }
        });

        return "";
    }

    public Object jscall_pt_getInfo() {
        return Utils.createMap("version", OperateCenter.getVersion());
    }

    public String jscall_quitGame() {

        // Exits at once. Compare jscall_pt_showExitDialog, which leaves the decision to the SDK.
        PT.ins.destoySDKandExitGame(activity);

        return "";
    }

    /**
     * Returns true as soon as the SDK's quit prompt is requested. The game is destroyed only if
     * the SDK's listener later reports shouldQuitMyself.
     */
    public boolean jscall_pt_showExitDialog() {
        OperateCenter.getInstance().shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean shouldQuitMyself) {
                if (shouldQuitMyself) {
                    PT.ins.destoySDKandExitGame(activity);
                }
            }
        });
        return true;
    }

    public boolean jscall_pt_isLogin() {
        return OperateCenter.getInstance().isLogin();
    }

    public String jscall_pt_logout() {
        OperateCenter.getInstance().logout();
        return "";
    }

    /**
     * "onLoginFinished" is an optional callback id. The PT_LOGIN_FINISHED event is sent either
     * way, with success, code and the user map.
     */
    public String jscall_pt_login(final JSONObject obj) {
        OperateCenter.getInstance().login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {

                Hashtable data = Utils
                        .createMap(
                                "success", success,
                                "code", code,
                                "user", PT.ins.userToMap(user));

                if (obj.containsKey("onLoginFinished"))
                    jsCallbackInvoke(obj.getString("onLoginFinished"), data, "");

                dispathEvent(JSEvent.PT_LOGIN_FINISHED, data);
            }
        });
        return "";
    }

    /**
     * Reports only through the PT_SWITCH_USER event. No callback id is read, so JS must listen for
     * the event.
     */
    public String jscall_pt_switchAccount() {
        OperateCenter.getInstance().switchAccount(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {

                Hashtable data = Utils
                        .createMap(
                                "success", success,
                                "code", code,
                                "user", PT.ins.userToMap(user));

                dispathEvent(JSEvent.PT_SWITCH_USER, data);
            }
        });
        return "";
    }

    /**
     * Returns null when nobody is logged in, which reaches JS as null data with an empty err.
     */
    public Object jscall_pt_getCurrentAccount() {
        User user = OperateCenter.getInstance().getCurrentAccount();
        if (user != null)
            return PT.ins.userToMap(user);
        return null;
    }

    /**
     * These user getters fall back to false, false and 0 when there is no current account, so JS
     * cannot tell "not checked" from "not logged in".
     */
    public Object jscall_pt_get_user_isIdChecked() {
        User user = OperateCenter.getInstance().getCurrentAccount();
        if (user != null)
            return user.isIdChecked();
        return false;
    }

    public Object jscall_pt_get_user_isIdCheckedReal() {
        User user = OperateCenter.getInstance().getCurrentAccount();
        if (user != null)
            return user.isIdCheckedReal();
        return false;
    }
    public Object jscall_pt_get_user_IdCardState() {
        User user = OperateCenter.getInstance().getCurrentAccount();
        if (user != null)
            return user.getIdCardState();
        return 0;
    }

    public String jscall_pt_showGameCircleDetail(String gameId) {
        // gameId arrives as a string and is parsed with Integer.valueOf. A non-numeric value
        // throws, and regist turns that into an err reply.
        OperateCenter.getInstance().showGameCircleDetail(activity, Integer.valueOf(gameId));
        return "";
    }

    public String jscall_pt_setServer(String serverId) {
        OperateCenter.getInstance().setServer(serverId);
        return "";
    }

    /**
     * price is read with getIntValue, so a missing price becomes 0. "onRechargeFinished" is
     * optional, and the PT_PAY_FINISHED event always fires.
     */
    public String jscall_pt_recharge(final JSONObject obj) {
        OperateCenter.getInstance().recharge(
                activity,
                obj.getIntValue("price"),
                obj.getString("mark"),
                obj.getString("productName"),
                new OperateCenter.OnRechargeFinishedListener() {
                    @Override
                    public void onRechargeFinished(boolean result, int code, String msg) {

                        final Hashtable data = Utils.createMap(
                                "success", result,
                                "code", code,
                                "msg", msg);

                        if (obj.containsKey("onRechargeFinished"))
                            jsCallbackInvoke(obj.getString("onRechargeFinished"), data, "");

                        dispathEvent(JSEvent.PT_PAY_FINISHED, data);

                    }
                });
        return "";
    }

    /**
     * Only the confirm button reports back, through the required "onInputSuccess" id. Cancel sends
     * nothing, so JS must not wait for a reply after a cancel.
     */
    public String jscall_pt_openInputDialog(final JSONObject obj) {
        final EditText et = new EditText(activity);
        Log.d("ContentValues", "defInput:" + obj.getString("defInput"));
        et.setText(obj.getString("defInput"));
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("请输入").setView(
                et
        ).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Hashtable rsp = Utils.createMap("isOk", true, "input", et.getText().toString());
                jsCallbackInvoke(obj.getString("onInputSuccess"), rsp, "");
            }
        }).setNegativeButton("取消", null).create();
        // Focus and the soft keyboard are requested in the show listener because the dialog's
        // window exists only once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();

        return "";
    }

    public String jscall_pt_bindPhone(final JSONObject obj) {
        // The SDK's message is always toasted. "onPhoneBindResult" is optional, while the
        // PT_PHONE_BIND_RESULT event is always sent.
        OperateCenter.getInstance().bindPhone(activity, new OperateCenter.OnPhoneBindResultListener() {
            @Override
            public void onPhoneBindResult(int resultCode, String msg) {
                Log.v("4399ptSdk", "bindPhone resultCode=" + resultCode + ",msg=" + msg);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                final Hashtable data = Utils.createMap(
                    "code", resultCode,
                    "msg", msg
                );
                if (obj.containsKey("onPhoneBindResult"))
                    jsCallbackInvoke(obj.getString("onPhoneBindResult"), data, "");
                dispathEvent(JSEvent.PT_PHONE_BIND_RESULT, data);
            }
        });
        return "";
    }

    public String jscall_pt_checkBindPhoneState(final JSONObject obj) {
        // Unlike phone binding, this path sends no event, and it reads "onCheckPhoneBindState"
        // without checking that the key exists.
        OperateCenter.getInstance().checkBindPhoneState(new OperateCenter.OnCheckPhoneBindStateListener() {
            @Override
            public void onCheckPhoneBindState(int resultCode, String msg) {
                Log.v("4399ptSdk", "check bindPhone resultCode=" + resultCode + ",msg=" + msg);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                final Hashtable data = Utils.createMap(
                    "code", resultCode,
                    "msg", msg
                );
                jsCallbackInvoke(obj.getString("onCheckPhoneBindState"), data, "");
            }
        });
        return "";
    }

    public String jscall_pt_nameAuthentication(final JSONObject obj) {
        // "onAuthSuccess" is read without a presence check, while "onCancel" is optional and
        // replies with null data.
        OperateCenter.getInstance().nameAuthentication(activity, new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onAuthSuccess(int idCardState) {
                final Hashtable data = Utils.createMap(
                    "idCardState", idCardState
                );
                jsCallbackInvoke(obj.getString("onAuthSuccess"), data, "");
            }
            @Override
            public void onCancel() {
                if (obj.containsKey("onCancel")) {
                    jsCallbackInvoke(obj.getString("onCancel"), null, "");
                }
            }
        });
        return "";
    }

    public String jscall_bugly_putUserData(JSONObject obj) {
        CrashReport.putUserData(activity, obj.getString("key"), obj.getString("value"));
        return "";
    }

    public String jscall_bugly_setUserData(JSONObject obj) {
        // Stores every top-level key, with each value converted to a string by getString. Example:
        // {"lv": 3, "zone": "a"} stores "3" and "a".
        for (String key : obj.keySet()) {
            CrashReport.putUserData(activity, key, obj.getString(key));
        }
        return "";
    }

    public String jscall_bugly_setUserSceneTag(float sceneTag) {
        // The cast truncates toward zero, so a scene tag of 3.9 is stored as 3.
        CrashReport.setUserSceneTag(activity, (int) sceneTag);
        return "";
    }

    public String jscall_bugly_setUserId(String id) {
        CrashReport.setUserId(id);
        return "";
    }

    /**
     * The parameter is ignored. The method asks the crash-report library for its test Java crash.
     */
    public String jscall_bugly_test(String param) {
        CrashReport.testJavaCrash();
        return "";
    }
}
