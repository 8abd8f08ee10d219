package app.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.selsario.AngleMeter.R;

/**
 * A dot and a white ring stacked in one group. The ring's background changes when an indicator
 * colour is set.
 */
public class IndicatorView extends ViewGroup {

    public View dot;
    public View ring;

    public IndicatorView(Context context) {
        super(context);
        dot = new View(getContext());
        addView(dot);
        ring = new View(context);
        addView(ring);
        ring.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is laid out square, using its layout width for both sides. Children therefore
        // need LayoutParams before the first layout pass.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i)
                    .layout(0, 0, getChildAt(i).getLayoutParams().width,
                            getChildAt(i).getLayoutParams().width);

        final float rad = Utils.dpToPx(60.0F, getContext()) / 2.0F;
        Utils.setCenterX(rad, dot);
        Utils.setCenterY(rad, dot);

        Utils.setCenterX(rad, ring);
        Utils.setCenterY(rad, ring);
    }

    public void setIndicatorColor(int color) {
        // The resource must be set before the cast. The cast expects indicator_ring to load as a
        // GradientDrawable, and it replaces the plain white background set in the constructor.
        // Mutated so that the colour stays with this ring.
        ring.setBackgroundResource(R.drawable.indicator_ring);
        ((GradientDrawable) ring.getBackground().mutate()).setColor(color);
    }

    public void setXpos(float dobXpos) {
        Utils.setCenterX(dobXpos, this);
    }

    public void setYpos(float dobYpos) {
        Utils.setCenterY(dobYpos, this);
    }
}
