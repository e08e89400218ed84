/*
 * Static helpers for the launcher. They build maps and URL query strings for the config request,
 * read device and network info, and hide the soft keyboard. The one orientation listener in use is
 * kept in a static field so that onDestroy can disable it.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class Utils {
    // Builds a map from alternating key/value entries; a trailing unpaired key is ignored, and so
    // is a pair whose value is null, which a Hashtable cannot hold.
    public static Hashtable<String, Object> createMap(Object... kvs) {
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        for (int i = 0; i < kvs.length - 1; i += 2) {
            if (kvs[i + 1] != null)
                map.put((String) kvs[i], kvs[i + 1]);
        }
        return map;
    }

    /**
     * Returns "" instead of throwing when the package lookup fails.
     */
    public static String getApkPkgName(Activity activity) {
        String pkgname = "";
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            pkgname = info.packageName;
        } catch (Exception e) {
            pkgname = "";
            e.printStackTrace();
        }
        return pkgname;
    }

    /**
     * A raw HashMap is used so callers can add values of any type. apk_version_name is fixed
     * rather than read from the package.
     */
    public static Map getSystemInfo(Activity activity) {
        Map ret = new HashMap();
        ret.put("os_version", Build.VERSION.RELEASE);
        ret.put("phone_model", Build.MODEL);
        ret.put("phone_brand", Build.BRAND);
        ret.put("phone_product", Build.PRODUCT);
        ret.put("apk_pkgname", Utils.getApkPkgName(activity));
        ret.put("apk_version_name", "1.0.2");
        return ret;
    }

    /**
     * Pairs follow the map's iteration order, which a HashMap leaves unspecified. Values are
     * URL-encoded but keys are not. The counter adds "&" between pairs but not after the last one,
     * so {a="x y", b=1} gives "a=x+y&b=1" in some order. An empty map gives "", and a null value
     * throws NullPointerException.
     */
    public static String buildUrlGetParams(Map<String, Object> params) {
        StringBuilder p = new StringBuilder();
        Set<String> ks = params.keySet();
        int i = 0;
        for (String k : ks) {
            p.append(k + "=" + URLEncoder.encode(params.get(k).toString()));
            if (i < ks.size() - 1) {
                p.append("&");
            }
            i++;
        }
        return p.toString();
    }

    /**
     * Caller params are added last, so they override system keys with the same name. rand_ makes
     * each query string different.
     */
    public static String getConfigUrlParams(Activity activity, Map<String, Object> params) {
        Map ret = Utils.getSystemInfo(activity);
        ret.put("os", "android");
        ret.put("rand_", String.valueOf(Math.random()));

        if (params != null) {
            Set<String> ks = params.keySet();
            for (String k : ks) {
                ret.put(k, params.get(k));
            }
        }

        return buildUrlGetParams(ret);
    }

    /**
     * Returns "" when there is no active network.
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.getTypeName() : "";
    }

    /**
     * Returns false when there is no active network.
     */
    public static boolean getNetworkIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isAvailable() : false;
    }

    /**
     * Holds only the most recently created listener, which is the one onDestroy disables.
     */
    public static volatile MyOrientoinListener curOrientoinListener;

    public static MyOrientoinListener createAutoRotaion(Activity activity) {

        MyOrientoinListener orientoinListener = new MyOrientoinListener(activity);
        orientoinListener.enable();
        curOrientoinListener = orientoinListener;
        return orientoinListener;
    }


    /**
     * Disables the listener and clears the field, so a second call does nothing.
     */
    public static void onDestroy() {
        if (curOrientoinListener != null) {
            curOrientoinListener.disable();
            curOrientoinListener = null;
        }
    }

    /**
     * The keyboard is hidden only when the input method is active and the focused view has a
     * window token.
     */
    public static void hintKeyBoard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }


}
