/*
 * Maps the device angle reported by OrientationEventListener to a requested portrait or reverse
 * portrait orientation for the activity.
 */
package org.egret.launcher.king4399;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the activity to portrait or reverse portrait as the device turns, only while enabled (off
 * until the game switches it on). An unknown orientation changes nothing.
 */
public class MyOrientoinListener extends OrientationEventListener {
    /**
     * Public and read on every callback, so other code toggles auto-rotation by flipping it. The
     * listener itself must still be switched on through OrientationEventListener.enable() before
     * any callbacks arrive.
     */
    public boolean enabled = false;
    private final Activity activity;

    public MyOrientoinListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (!enabled || orientation == ORIENTATION_UNKNOWN) return;
        // The bands are open intervals. 350 or 10 gives portrait and 180 gives reverse portrait.
        // Angles from 45 to 135 and from 225 to 315, edges included, leave the orientation as it
        // is.
        if (orientation > 315 || orientation < 45) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation > 135 && orientation < 225) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }
}
