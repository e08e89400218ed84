/*
 * Exposes the build's PTSDK_GAME_KEY as a static field.
 */
package org.egret.launcher.king4399.yeer.cfg;

import org.egret.launcher.king4399.BuildConfig;

public class AppCfg {
    public static String ptsdk_game_key = BuildConfig.PTSDK_GAME_KEY;
}
