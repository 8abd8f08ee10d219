package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's ActivityCompat: hands the request on to the platform.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
