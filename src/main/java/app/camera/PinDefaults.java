/*
 * Shared starting values for new angle pins; sizes are pixels obtained by multiplying a base value
 * by the system display density.
 */
package app.camera;

import android.content.res.Resources;

public class PinDefaults {
    public static float defaultStrokeWidth = 3;
    public static int defaultLineColor = 0xFFCCCCCC;
    public static int defaultFillColor = 0xFFFFFF00;
    public static int defaultAccentColor = 0xFFFFFF00;
    public static float defaultPinSize = 30;
    public static Boolean defaultExpanded = false;
    public static Boolean defaultFilled = true;

    /**
     * With density 2 the allowed pin size runs from 30 px (getMinSize) to 130 px, and
     * getDefaultSize gives 60 px.
     */
    public static float getMaxSize() {
        return Resources.getSystem().getDisplayMetrics().density * 65;
    }
    public static float getMinSize() {
        return Resources.getSystem().getDisplayMetrics().density * 15;
    }
    public static float getDefaultSize() { return Resources.getSystem().getDisplayMetrics().density * defaultPinSize; }
}
