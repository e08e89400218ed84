/*
 * Builds the loading screen and a timed splash as views stacked on a parent ViewGroup, and can
 * move both to another parent. init must come first. The views fill the parent, and since addView
 * puts later children on top, a splash shown after the loading view covers it. The splash removes
 * itself after its delay, while the loading view stays until hideLoadingView is called.
 */
package yeer.egret;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The loading view (an image with a text and the version on it) and the splash, over a parent
 * layout that can change once the engine shows its own.
 */
public class LoadingViewHelper {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Activity activity;
    private ViewGroup parent;
    private FrameLayout loadingView;
    private ImageView splash;

    public void init(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void showLoadingView(int drawable, String text, String versionText) {
        loadingView = new FrameLayout(activity);
        loadingView.addView(image(drawable));
        loadingView.addView(text(text), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        // The version text sits in the bottom-right corner and the main text in the center, both
        // over the full-size image.
        loadingView.addView(text(versionText), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM | Gravity.RIGHT));
        parent.addView(loadingView, MATCH, MATCH);
    }

    public void showSplash(int drawable, double seconds) {
        splash = image(drawable);
        parent.addView(splash, MATCH, MATCH);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                detach(splash);
                splash = null;
            }
        }, (long) (seconds * 1000));
    }

    /** Moves the loading view and the splash, still in their order, onto the new parent. */
    public void changeParentView(ViewGroup newParent) {
        parent = newParent;
        // loadingView goes first and splash second, so re-adding keeps the splash on top. Views
        // already hidden are null and skipped.
        for (View v : new View[]{loadingView, splash}) {
            if (v != null) {
                detach(v);
                parent.addView(v, MATCH, MATCH);
            }
        }
    }

    /** Safe from any thread: the engine calls it from its own. */
    public void hideLoadingView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // detach ignores null, so a second call after the view is gone does nothing.
                detach(loadingView);
                loadingView = null;
            }
        });
    }

    private ImageView image(int drawable) {
        ImageView view = new ImageView(activity);
        view.setImageResource(drawable);
        // FIT_XY stretches the image over the whole view and ignores its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    private TextView text(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private static void detach(View view) {
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
