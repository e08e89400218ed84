/*
 * Stand-in for the 4399 operating SDK (sign-in and payment services: not rebuilt here). Its sign-in,
 * quit, phone-binding and real-name screens are plain dialogs; accounts are local; the billing
 * stand-in answers unpaid unless a test has called setRechargePaidForTest. The floating user
 * centre is not rebuilt. Every answer comes on the main thread.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class OperateCenter {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCELLED = 1;
    public static final int CODE_NOT_LOGGED_IN = 2;
    public static final int CODE_UNPAID = 3;
    public static final int CODE_PHONE_UNBOUND = 4;
    public static final int ID_CARD_UNCHECKED = 0;
    public static final int ID_CARD_SUBMITTED = 1;
    public static final int ID_CARD_CHECKED = 2;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User user);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int code, User user);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int code, String msg);
    }

    public interface OnPhoneBindResultListener {
        void onPhoneBindResult(int code, String msg);
    }

    public interface OnCheckPhoneBindStateListener {
        void onCheckPhoneBindState(int code, String msg);
    }

    public interface NameAuthSuccessListener {
        void onAuthSuccess(int idCardState);

        void onCancel();
    }

    private static final OperateCenter instance = new OperateCenter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private User current;
    private int accounts;
    private String server;
    private boolean rechargePaid;

    public static OperateCenter getInstance() {
        return instance;
    }

    public static String getVersion() {
        // Fixed text in this stub; the SDK's getVersion reports the version of the SDK in use.
        return "stand-in 1.0";
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public OperateCenterConfig getConfig() {
        return config;
    }

    public void init(Activity activity, final OnInitGloabListener listener) {
        initListener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(isLogin(), current);
            }
        });
    }

    public boolean isLogin() {
        return current != null;
    }

    public User getCurrentAccount() {
        return current;
    }

    public void login(Activity activity, final OnLoginFinishedListener listener) {
        signIn(activity, "Sign in", listener);
    }

    public void switchAccount(Activity activity, final OnLoginFinishedListener listener) {
        signIn(activity, "Switch account", listener);
    }

    private void signIn(Activity activity, String title, final OnLoginFinishedListener listener) {
        // Signing in asks only a local OK/Cancel dialog, and each OK makes a new account, uid
        // 100001 then 100002 and so on. The SDK, by contrast, signs in through its own account
        // screens and servers.
        ask(activity, title, "Sign in with local account " + (accounts + 1) + "?", new OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean ok) {
                if (!ok) {
                    listener.onLoginFinished(false, CODE_CANCELLED, null);
                    return;
                }
                accounts++;
                current = new User(String.valueOf(100000 + accounts), "player" + accounts);
                listener.onLoginFinished(true, CODE_SUCCESS, current);
            }
        });
    }

    public void logout() {
        current = null;
        if (initListener != null) initListener.onUserAccountLogout(false);
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        ask(activity, "Quit", "Quit the game?", listener);
    }

    /** Only a test's own call makes the billing stand-in answer paid. */
    public void setRechargePaidForTest(boolean paid) {
        rechargePaid = paid;
    }

    public void recharge(Activity activity, final int price, String mark, String productName,
                         final OnRechargeFinishedListener listener) {
        // No payment screen is shown, and activity, mark and productName are ignored; the SDK's
        // recharge opens its payment flow for the order.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (rechargePaid)
                    listener.onRechargeFinished(true, CODE_SUCCESS, "paid " + price);
                else
                    listener.onRechargeFinished(false, CODE_UNPAID, "unpaid: billing is a stand-in");
            }
        });
    }

    public void bindPhone(Activity activity, final OnPhoneBindResultListener listener) {
        final User user = current;
        if (user == null) {
            listener.onPhoneBindResult(CODE_NOT_LOGGED_IN, "not signed in");
            return;
        }
        ask(activity, "Bind phone", "Bind a phone to " + user.getName() + "?", new OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean ok) {
                if (ok) user.phoneBound = true;
                listener.onPhoneBindResult(ok ? CODE_SUCCESS : CODE_CANCELLED, ok ? "phone bound" : "cancelled");
            }
        });
    }

    public void checkBindPhoneState(final OnCheckPhoneBindStateListener listener) {
        final User user = current;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (user == null)
                    listener.onCheckPhoneBindState(CODE_NOT_LOGGED_IN, "not signed in");
                else if (user.phoneBound)
                    listener.onCheckPhoneBindState(CODE_SUCCESS, "phone bound");
                else
                    listener.onCheckPhoneBindState(CODE_PHONE_UNBOUND, "no phone bound");
            }
        });
    }

    public void nameAuthentication(Activity activity, final NameAuthSuccessListener listener) {
        final User user = current;
        if (user == null) {
            listener.onCancel();
            return;
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    listener.onCancel();
                    return;
                }
                // OK: the real-name registry confirmed the ID card; Unconfirmed: it is on file only
                user.idCardState = which == DialogInterface.BUTTON_POSITIVE ? ID_CARD_CHECKED : ID_CARD_SUBMITTED;
                listener.onAuthSuccess(user.idCardState);
            }
        };
        new AlertDialog.Builder(activity).setTitle("Real name").setMessage("Check the ID card of " + user.getName() + "?")
                .setPositiveButton("OK", click).setNeutralButton("Unconfirmed", click)
                .setNegativeButton("Cancel", click).setCancelable(false).show();
    }

    public void showGameCircleDetail(Activity activity, int gameId) {
        new AlertDialog.Builder(activity).setTitle("Game circle").setMessage("Game " + gameId)
                .setPositiveButton("OK", null).show();
    }

    public void setServer(String serverId) {
        server = serverId;
    }

    public String getServer() {
        return server;
    }

    public void destroy() {
        initListener = null;
        config = null;
    }

    /** A plain dialog: OK answers true, cancel false. */
    private static void ask(Activity activity, String title, String message, final OnQuitGameListener answer) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer.onQuitGame(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", click).setNegativeButton("Cancel", click).setCancelable(false).show();
    }
}
