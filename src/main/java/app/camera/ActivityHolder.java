/*
 * Wraps the color button activity in an object of type b_2, keeping it in a final field.
 */
package app.camera;

import c.b.a.a.b_2;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;

public class ActivityHolder implements b_2 {
    public final ColorButtonSellectorActivity activity;

    public ActivityHolder(ColorButtonSellectorActivity activity) {
        this.activity = activity;
    }

}
