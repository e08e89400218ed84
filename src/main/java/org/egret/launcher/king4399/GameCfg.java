/*
 * Launcher settings kept on one shared instance, GameCfg.ins.
 */
package org.egret.launcher.king4399;

public class GameCfg {
    public static GameCfg ins = new GameCfg();

    /** The back key opens the SDK's quit dialog, the only way out of the game. */
    public boolean useShowExitDialog = true;
}
