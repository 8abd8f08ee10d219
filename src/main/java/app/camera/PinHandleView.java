/*
 * Positions a view by its center: topLeft mirrors the view's X and Y, and the center getters and
 * setters add or subtract half the current width and height. Because the real size is only known
 * after layout, a one-shot global layout listener re-centers the view on the point it had under
 * the old size. It then asks MainActivity to update the pin layout.
 */
package app.camera;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.selsario.AngleMeter.MainActivity;

public class PinHandleView extends b.b.p.n {
    /**
     * The view's top-left corner; its center is this plus half the current width and height.
     */
    public DoublePoint topLeft;

    /**
     * Size used at the last re-centering; both start at 0, so the first layout treats the previous
     * size as zero.
     */
    public int lastWidth = 0, lastHeight = 0;

    public PinHandleView(Context context){
        super(context, null);
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            // Once the real size is known, keep the view centered on the same point
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first callback, so later size changes do not re-center the
                    // view through this listener.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (lastWidth == getWidth() && lastHeight == getHeight())
                        return;
                    // Center under the old size, e.g. topLeft (90,90) with last size 0 gives
                    // (90,90); with a new width of 20, setCenterPointD then moves topLeft to
                    // (80,80).
                    DoublePoint newCenter = new DoublePoint (
                            topLeft.x + lastWidth / 2, topLeft.y + lastHeight / 2);
                    lastWidth = getWidth();
                    lastHeight = getHeight();
                    setCenterPointD(newCenter);
                    if (MainActivity.instance == null)
                        return;
                    MainActivity.instance.updatePinLayout();
                }
            });
        }
        // Set at the end of the constructor, before any layout callback can run, so the listener
        // and the center methods have a topLeft to work with.
        if (topLeft == null)
            topLeft = new DoublePoint(getX(), getY());
    }

    public DoublePoint getCenterPointD(){
        return new DoublePoint(getMidX(), getMidY());
    }
    public double getMidX() {
        // getWidth() / 2 is integer division, so an odd width of 31 adds 15, not 15.5.
        return topLeft.x + getWidth() / 2;
    }
    public double getMidY() {
        return topLeft.y + getHeight() / 2;
    }

    public void setCenterPointD(DoublePoint centerPoint) {
        this.topLeft.x = centerPoint.x - getWidth()/2;
        this.topLeft.y = centerPoint.y - getHeight()/2;
        setX((float) this.topLeft.x);
        setY((float) this.topLeft.y);
    }

    /**
     * Moves topLeft by half the difference between the current size and size, so the center stays
     * put across a resize; it must run while getWidth() still reports the old size, e.g. width 60
     * to size 40 moves topLeft by +10.
     */
    public void setCenterPointDWithNewSize(double size) {
        this.topLeft.x = topLeft.x + (getWidth() - size) / 2.0;
        this.topLeft.y = topLeft.y + (getHeight() - size) / 2.0;
        setX((float) this.topLeft.x);
        setY((float) this.topLeft.y);
    }
}
