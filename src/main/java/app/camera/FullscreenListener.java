package app.camera;

import android.view.View;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;

/** Listener to color button sellector that re-enters fullscreen mode as soon as user exits it. */
public class FullscreenListener implements  View.OnSystemUiVisibilityChangeListener {
    public final View view;
    public final ColorButtonSellectorActivity activity;

    public FullscreenListener(ColorButtonSellectorActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * A clear FULLSCREEN bit means the system bars are showing. IMMERSIVE_STICKY lets a swipe
     * reveal them only briefly before they hide again.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // If the system bars became visible...
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // ...hide the navigation bar again.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
