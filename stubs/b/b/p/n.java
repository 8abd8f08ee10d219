package b.b.p;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for AndroidX's compat ImageView: a plain platform ImageView.
 */
public class n extends ImageView {
    public n(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
