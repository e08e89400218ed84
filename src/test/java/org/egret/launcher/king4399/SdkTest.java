/*
 * Drives the launcher's SDK and Bugly bridge calls end to end. Each test sends named calls through
 * GameRun and answers the dialogs that follow with run.line taps. It then checks the callback
 * answers, the events sent to the game, and the state left in OperateCenter or CrashReport.
 * OperateCenter is one shared instance, so its account counter, server and paid flag carry from
 * test to test unless a test resets them.
 */
package org.egret.launcher.king4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.crashreport.CrashReport;

import org.egret.launcher.king4399.yeer.cfg.AppCfg;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SdkTest extends LaunchedGame {
    /** The SDK stand-in is one instance for the whole run: each test starts signed out. */
    @Before
    public void signedOut() {
        OperateCenter.getInstance().logout();
    }

    /**
     * Gives the answer sent back to the given callback id, reduced to its data object. The tests
     * treat run.answer as null for an id that was never answered, and then this throws
     * NullPointerException, so check absence with run.answer directly.
     */
    JSONObject data(String callbackId) {
        return run.answer(callbackId).getJSONObject("data");
    }

    @Test
    public void initAnswersSignedOutThenAtOnceAndMapsItsSettings() throws Exception {
        // An empty err means the call went through. The popLogoStyle and popWinPosition strings
        // are expected to map onto the enum constants of the same name, and cbData names the
        // callback id each listener answers.
        assertEquals("", run.call("pt_init", "{\"cbData\":{\"onInitFinished\":\"i1\",\"onUserAccountLogout\":\"o1\"},\"popLogoStyle\":\"POPLOGOSTYLE_THREE\",\"popWinPosition\":\"POS_BOTTOM\",\"debugEnabled\":true}").getString("err"));
        // The @Before logout leaves no account, so the first init answers signed out, both to
        // callback i1 and as an sdk_init event.
        assertEquals(false, data("i1").get("isLogin"));
        assertEquals(false, run.event("sdk_init").getJSONObject("data").get("isLogin"));
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        assertEquals(AppCfg.ptsdk_game_key, config.gameKey);
        assertEquals(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE, config.popLogoStyle);
        assertEquals(OperateCenterConfig.PopWinPosition.POS_BOTTOM, config.popWinPosition);
        assertTrue(config.debugEnabled);
        run.call("pt_login", "{}");
        run.line("tap ok");
        // Once signed in, a second init answers isLogin true, and its game_key k2 is expected not
        // to replace the configured key.
        run.call("pt_init", "{\"cbData\":{\"onInitFinished\":\"i2\"},\"game_key\":\"k2\"}");
        assertEquals(true, data("i2").get("isLogin"));
        assertEquals(AppCfg.ptsdk_game_key, OperateCenter.getInstance().getConfig().gameKey);
        // The second init named no logout callback, yet the logout is expected to answer o1 from
        // the first init with fromUserCenter false, and to raise a pt_logout event.
        run.call("pt_logout", null);
        assertEquals(false, data("o1").get("fromUserCenter"));
        assertTrue(run.event("pt_logout") != null);
    }

    @Test
    public void signingInSwitchingAndTheAccountsState() throws Exception {
        run.call("pt_login", "{\"onLoginFinished\":\"l1\"}");
        // Cancel gives success false and no user, and the account stays signed out.
        run.line("tap cancel");
        assertEquals(false, data("l1").get("success"));
        assertNull(data("l1").get("user"));
        assertEquals(false, run.call("pt_isLogin", null).get("data"));
        run.call("pt_login", "{\"onLoginFinished\":\"l2\"}");
        run.line("tap ok");
        // Uids come from a counter that no logout resets, so they depend on earlier tests; the
        // test only compares them and never checks a fixed value.
        String uid = data("l2").getJSONObject("user").getString("uid");
        assertEquals(uid, run.event("pt_login_finished").getJSONObject("data").getJSONObject("user").getString("uid"));
        assertEquals(true, run.call("pt_isLogin", null).get("data"));
        assertEquals(uid, run.call("pt_getCurrentAccount", null).getJSONObject("data").getString("uid"));
        // Switching signs in a fresh account, so its uid must differ and become the current
        // account.
        run.call("pt_switchAccount", null);
        run.line("tap ok");
        String other = run.event("pt_switch_user").getJSONObject("data").getJSONObject("user").getString("uid");
        assertFalse(uid.equals(other));
        assertEquals(other, run.call("pt_getCurrentAccount", null).getJSONObject("data").getString("uid"));
        run.call("pt_logout", null);
        // When signed out, the current account answers null data.
        assertNull(run.call("pt_getCurrentAccount", null).get("data"));
    }

    @Test
    public void rechargeIsUnpaidUnlessTheTestPays() throws Exception {
        String order = "{\"price\":6,\"mark\":\"o1\",\"productName\":\"gems\",\"onRechargeFinished\":\"r1\"}";
        // Without the paid flag, the order is answered unpaid, both to r1 and as a pt_pay_finished
        // event.
        run.call("pt_recharge", order);
        assertEquals(false, data("r1").get("success"));
        assertEquals(false, run.event("pt_pay_finished").getJSONObject("data").get("success"));
        // The flag lives on the shared instance, so the finally block clears it even when the
        // assertion fails, which keeps later tests unpaid.
        OperateCenter.getInstance().setRechargePaidForTest(true);
        try {
            run.call("pt_recharge", order);
            assertEquals(true, data("r1").get("success"));
        } finally {
            OperateCenter.getInstance().setRechargePaidForTest(false);
        }
    }

    @Test
    public void phoneBindingAndRealNameOfTheSignedInAccount() throws Exception {
        run.call("pt_login", "{}");
        run.line("tap ok");
        // A freshly signed-in account has no phone, so the check answers CODE_PHONE_UNBOUND (4).
        run.call("pt_checkBindPhoneState", "{\"onCheckPhoneBindState\":\"c1\"}");
        assertEquals(OperateCenter.CODE_PHONE_UNBOUND, data("c1").getIntValue("code"));
        run.call("pt_bindPhone", "{\"onPhoneBindResult\":\"b1\"}");
        run.line("tap ok");
        assertEquals(OperateCenter.CODE_SUCCESS, data("b1").getIntValue("code"));
        assertEquals(OperateCenter.CODE_SUCCESS, run.event("pt_phone_bind_result").getJSONObject("data").getIntValue("code"));
        // The message of the bind result is expected to appear as a toast.
        assertEquals("phone bound", ShadowToast.getTextOfLatestToast());
        run.call("pt_checkBindPhoneState", "{\"onCheckPhoneBindState\":\"c1\"}");
        assertEquals(OperateCenter.CODE_SUCCESS, data("c1").getIntValue("code"));
        // Cancelling the real-name dialog answers only the onCancel id a2 and leaves the ID card
        // unchecked.
        run.call("pt_nameAuthentication", "{\"onAuthSuccess\":\"a1\",\"onCancel\":\"a2\"}");
        run.line("tap cancel");
        assertTrue(run.answer("a2") != null && run.answer("a1") == null);
        assertEquals(false, run.call("pt_get_user_isIdCheckedReal", null).get("data"));
        run.call("pt_nameAuthentication", "{\"onAuthSuccess\":\"a1\",\"onCancel\":\"a2\"}");
        // Unconfirmed records the card as submitted, so isIdChecked is true and isIdCheckedReal is
        // false.
        run.line("tap unconfirmed");
        assertEquals(true, run.call("pt_get_user_isIdChecked", null).get("data"));
        assertEquals(false, run.call("pt_get_user_isIdCheckedReal", null).get("data"));
        run.call("pt_nameAuthentication", "{\"onAuthSuccess\":\"a1\",\"onCancel\":\"a2\"}");
        // OK records ID_CARD_CHECKED (2), which shows both in the callback and in the state query.
        run.line("tap ok");
        assertEquals(OperateCenter.ID_CARD_CHECKED, data("a1").getIntValue("idCardState"));
        assertEquals(OperateCenter.ID_CARD_CHECKED, run.call("pt_get_user_IdCardState", null).getIntValue("data"));
        assertEquals(true, run.call("pt_get_user_isIdChecked", null).get("data"));
    }

    @Test
    public void extrasReachTheSdk() throws Exception {
        // The version answered is the SDK's own getVersion text.
        assertEquals(OperateCenter.getVersion(), run.call("pt_getInfo", null).getJSONObject("data").getString("version"));
        // The server id is sent as a JSON string, hence the quotes.
        run.call("pt_setServer", "\"s9\"");
        assertEquals("s9", OperateCenter.getInstance().getServer());
        // Sends a raw bridge line whose data is the string 42. The expected dialog shows it as
        // game id 42, and run.line is expected to report the dialog text in its output.
        assertTrue(run.line("runtime_asyncCall {\"type\":\"pt_showGameCircleDetail\",\"callbackId\":\"g\",\"data\":\"42\"}").contains("dialog: Game circle / Game 42"));
    }

    @Test
    public void quittingFinishesTheActivity() throws Exception {
        // Cancel on the exit dialog keeps the activity; OK finishes it.
        run.call("pt_showExitDialog", null);
        run.line("tap cancel");
        assertFalse(activity.isFinishing());
        run.call("pt_showExitDialog", null);
        run.line("tap ok");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitGameFinishesAtOnce() throws Exception {
        // Unlike pt_showExitDialog, quitGame asks nothing and finishes at once.
        run.call("quitGame", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buglyGetsTheGamesUserData() throws Exception {
        // Single pairs, whole objects of pairs, a numeric scene tag and a user id sent as a JSON
        // string are each expected to reach CrashReport.
        run.call("bugly_putUserData", "{\"key\":\"level\",\"value\":\"3\"}");
        run.call("bugly_setUserData", "{\"vip\":\"1\",\"zone\":\"s1\"}");
        run.call("bugly_setUserSceneTag", "7");
        run.call("bugly_setUserId", "\"u7\"");
        assertEquals("3", CrashReport.getUserData(activity, "level"));
        assertEquals("s1", CrashReport.getUserData(activity, "zone"));
        assertEquals(7, CrashReport.getUserSceneTagId(activity));
        assertEquals("u7", CrashReport.getUserId());
        // bugly_test with an empty string is expected to fail, with an err that starts with the
        // error prefix naming jscall_bugly_test.
        assertTrue(run.call("bugly_test", "\"\"").getString("err").startsWith("调用方法jscall_bugly_test错误:"));
    }
}
