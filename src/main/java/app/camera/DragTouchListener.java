/*
 * Drags pin handle views across MainActivity's pin overlay using raw screen coordinates. On finger
 * down, it stores the offset between the touch and the handle's centre in the activity's
 * lastTouchX and lastTouchY, and selects the angle pin that owns the handle. On move, it places
 * the handle's centre at the touch minus that offset, clamped to the overlay's size, and then
 * redraws both layouts.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.View;

import com.selsario.AngleMeter.MainActivity;

public class DragTouchListener implements View.OnTouchListener {

    public final MainActivity activity;

    public DragTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (view instanceof PinHandleView) {
                    // Storing the offset keeps the handle from jumping to the finger. For example,
                    // a touch at x 300 on a centre at 280 stores 20, so a move to 350 puts the
                    // centre at 330.
                    activity.lastTouchX = (float) X - (float) ((PinHandleView) view).getCenterPointD().x;
                    activity.lastTouchY = (float) Y - (float) ((PinHandleView) view).getCenterPointD().y;
                }
                if (view instanceof PinHandleView) {
                    PinHandleView handleView = (PinHandleView) view;
                    AnglePinView selectedPin = null;
                    // Checks each pin's five handles. The first pin that owns this view is
                    // selected, and if no pin owns it the selection stays as it was.
                    for (AnglePinView pin : activity.pinView.pins) {
                        if (pin.startPin == handleView
                                || pin.endPin == handleView
                                || pin.vertexPin == handleView
                                || pin.startHandle == handleView
                                || pin.endHandle == handleView) {
                            selectedPin = pin;
                            break;
                        }
                    }
                    if (selectedPin != null)
                        activity.setSelectedPin(selectedPin);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used on both down and move, so the stored offset stays valid
                // while the view itself moves under the finger.
                DoublePoint newCenter = new DoublePoint(X - activity.lastTouchX, Y - activity.lastTouchY);

                // The centre is clamped into 0..width and 0..height of the pin overlay; for
                // example, an x of -15 becomes 0.
                if (newCenter.x < 0)
                    newCenter.x = 0;

                if (newCenter.x > activity.pinView.getWidth())
                    newCenter.x = activity.pinView.getWidth();

                if (newCenter.y < 0)
                    newCenter.y = 0;

                if (newCenter.y > activity.pinView.getHeight())
                    newCenter.y = activity.pinView.getHeight();

                if (view instanceof PinHandleView) {
                    ((PinHandleView) view).setCenterPointD(newCenter);
                }
                break;
        }
        activity.mainLayout.invalidate();
        activity.pinView.invalidate();
        return true;
    }

}
