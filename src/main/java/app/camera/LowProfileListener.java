/*
 * Whenever the reported visibility lacks the full-screen flag, it re-applies sticky immersive mode
 * with only the navigation bar hidden. Unlike ImmersiveListener, it sets no full-screen or layout
 * flags.
 */
package app.camera;

import android.view.View;

import com.selsario.AngleMeter.ColorSellectorActivity;

public class LowProfileListener implements View.OnSystemUiVisibilityChangeListener {
    public final ColorSellectorActivity activity;
    public final View view;

    public LowProfileListener(ColorSellectorActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
