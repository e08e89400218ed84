/*
 * Wraps the operate-center SDK behind the shared instance PT.ins. init sets the SDK config and
 * starts it, login opens its login flow, and userToMap turns a User into a map of its fields.
 * destroy ends the SDK session, while destoySDKandExitGame only finishes the activity.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import java.util.Hashtable;
import java.util.Map;

public class PT {
    public static PT ins = new PT();

    public void init(Activity activity, final JsProxy jsp) {
        OperateCenter mOpeCenter = OperateCenter.getInstance();
        // Portrait orientation here matches the orientation MainActivity locks.
        mOpeCenter.setConfig(new OperateCenterConfig.Builder(activity)
                .setGameKey("GAME_KEY")
                .setDebugEnabled(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setSupportExcess(true)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE) //Set the mobile client suspension style
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)     //Set the mobile client suspension location
                .build());

        // The init, logout and account-switch callbacks have empty bodies, so nothing reaches jsp
        // from here.
        mOpeCenter.init(activity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
            }

            @Override
            public void onUserAccountLogout(boolean responseOfMyself) {
            }

            @Override
            public void onSwitchUserAccountFinished(final boolean fromUserCenter, User user) {
            }


        });
    }

    public void login(Activity activity, final JsProxy jsp) {
        // The login result is received here but not passed on.
        OperateCenter.getInstance().login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean isLoginSuccess, int code, User user) {
            }
        });
    }

    /**
     * Returns null for a null user. A Hashtable rejects null values, so a getter returning null
     * would throw NullPointerException.
     */
    public Map<String, Object> userToMap(User user) {
        if (user == null) return null;
        Map<String, Object> data = new Hashtable<String, Object>();
        data.put("name", user.getName());
        data.put("nick", user.getNick());
        data.put("phoneBound", user.getPhoneBound());
        data.put("state", user.getState());
        data.put("uid", user.getUid());
        data.put("vipState", user.getVipState());
        data.put("idCardState", user.getIdCardState());
        data.put("isIdCheckedReal", user.isIdCheckedReal());
        data.put("isActivated", user.isActivated());
        return data;
    }

    public void destroy() {
        // The instance is checked before destroy is called on it.
        if (OperateCenter.getInstance() != null) {
            OperateCenter.getInstance().destroy();
        }
    }

    /**
     * Only finishes the activity. SDK teardown happens when MainActivity.onDestroy calls destroy.
     */
    public void destoySDKandExitGame( final Activity activity) {
        activity.finish();

    }
}
