/*
 * Snaps raw orientation angles to four screen rotations and writes changes to the activity field
 * of the MainActivity.RotationWatcher this must be; otherwise a ClassCastException is thrown.
 */
package app.camera;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.selsario.AngleMeter.MainActivity;

public abstract class RotationListener extends OrientationEventListener {
    public int lastOrientation = ORIENTATION_UNKNOWN;

    public RotationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Snap the raw angle to a screen rotation; angles between the zones give no rotation
        int currentOrientation = ORIENTATION_UNKNOWN;
        if (orientation >= 330 || orientation < 30) {
            currentOrientation = Surface.ROTATION_0;
        } else if (orientation >= 60 && orientation < 120) {
            currentOrientation = Surface.ROTATION_90;
        } else if (orientation >= 150 && orientation < 210) {
            currentOrientation = Surface.ROTATION_180;
        } else if (orientation >= 240 && orientation < 300) {
            currentOrientation = Surface.ROTATION_270;
        }
        if (lastOrientation != currentOrientation) {
            // An unknown reading of -1 passes the < 30 test above and would otherwise count as
            // ROTATION_0.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            lastOrientation = currentOrientation;
            // A gap angle such as 45 records unknown but keeps the previous deviceRotation. A
            // later return to the same zone writes that rotation again.
            if (currentOrientation == ORIENTATION_UNKNOWN) {
                return;
            }
            ((MainActivity.RotationWatcher) this).activity.deviceRotation = currentOrientation;
        }
    }
}
