/*
 * Defines string constants naming platform events: user switch, logout, login outcomes, payment
 * completion, phone binding results and update checks.
 */
package org.egret.launcher.king4399;

public class JSEvent {
    // pt 相关
    public static String PT_SWITCH_USER = "pt_switch_user";
    public static String PT_LOGOUT = "pt_logout";
    public static String PT_LOGIN_SUCCESS = "pt_login_success";
    public static String PT_LOGIN_FINISHED = "pt_login_finished";
    public static String PT_LOGIN_CANCEL = "pt_login_cancel";
    public static String PT_LOGIN_ERROR = "pt_login_error";
    public static String PT_LOGIN_FAIL = "pt_login_fail";
    public static String PT_PAY_FINISHED = "pt_pay_finished";
    // 绑定手机号结果回调
    public static String PT_PHONE_BIND_RESULT = "pt_phone_bind_result";
    /**
     * Each value is its field name in lower case, which holds for every constant in this class.
     */
    public static String PT_CHECK_UPDATE = "pt_check_update";
}
