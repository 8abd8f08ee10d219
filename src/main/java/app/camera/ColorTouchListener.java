/*
 * Touch handler shared by two views of the colour picker activity. On a ColorSelector, each touch
 * sets the selector's x position and passes its colour to the activity's pin colour. On a
 * Colorimeter, the touch point moves the indicator, and the colour under the pin becomes the
 * selector's base colour before the pin colour is updated.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.selsario.AngleMeter.ColorSelector;
import com.selsario.AngleMeter.ColorSellectorActivity;
import com.selsario.AngleMeter.Colorimeter;

public class ColorTouchListener implements View.OnTouchListener {

    public final ColorSellectorActivity activity;

    public ColorTouchListener(ColorSellectorActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof ColorSelector) {
            ColorSelector colorSelector = (ColorSelector) v;
            colorSelector.setXpos(event.getX());
            activity.setPinColor(colorSelector.getColor());
        }

        if (v instanceof Colorimeter) {
            PointF pin = new PointF(event.getX(), event.getY());
            Colorimeter colorimeter = (Colorimeter) v;
            colorimeter.moveIndicator(pin);

            // The pin colour becomes the selector's base colour. applyGradient must run before
            // getColor, or the preview and selectedColor keep the old colour.
            activity.colorSelector.color = colorimeter.getPinColor();
            activity.colorSelector.applyGradient();
            activity.setPinColor(activity.colorSelector.getColor());
        }
        // Returning true for every event, including the first down event, keeps the rest of the
        // gesture coming to this listener.
        return true;
    }
}
