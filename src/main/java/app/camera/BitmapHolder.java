/*
 * Holds one bitmap together with a rotation angle, initially null and 0.
 */
package app.camera;

import android.graphics.Bitmap;

public class BitmapHolder extends b.o.s {
    public Bitmap bitmap = null;
    public float rotationAngle = 0f;
}
