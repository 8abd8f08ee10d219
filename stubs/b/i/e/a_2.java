package b.i.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AndroidX's ContextCompat drawable lookup.
 */
public class a_2 {
    public static Drawable e(Context context, int id) {
        return context.getDrawable(id);
    }
}
