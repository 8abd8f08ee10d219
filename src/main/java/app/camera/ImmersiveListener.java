/*
 * Keeps immersive full-screen mode on. Whenever the reported visibility lacks the full-screen
 * flag, it re-applies sticky immersive flags on the stored view, which hide the status and
 * navigation bars and lay out content behind them.
 */
package app.camera;

import android.view.View;

import com.selsario.AngleMeter.MainActivity;

public class ImmersiveListener implements View.OnSystemUiVisibilityChangeListener {
    public final MainActivity activity;
    public final View view;

    public ImmersiveListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
