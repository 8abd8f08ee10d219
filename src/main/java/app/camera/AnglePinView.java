/*
 * Builds and manages the five views that mark one angle on a PinView: start, end and vertex pins
 * plus a handle on each arm, all added to parentView by createPins. Collapsed, the vertex is shown
 * and the handles are hidden. Expanded, the vertex is hidden and the handles start at the arm
 * midpoints. Collapsing runs normalizePins, which keeps each pin as the point farther from the
 * vertex and records all five centers in state. Expanding restores the recorded handle positions
 * if the three pins have not moved since.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.selsario.AngleMeter.MainActivity;
import com.selsario.AngleMeter.PinView;

// A collection of pins that define an angle
public class AnglePinView {
    /**
     * Created by createPins, which every constructor calls first; every method here assumes all
     * five are non-null and already added to parentView.
     */
    public PinHandleView startPin, endPin, vertexPin, startHandle, endHandle;
    /**
     * Index passed in by a constructor and stored unchanged.
     */
    public int pinIndex = 0;
    /**
     * True means the handles are visible and the vertex pin is hidden; setExpanded and showHandles
     * keep the views in step with it.
     */
    public Boolean expanded = PinDefaults.defaultExpanded;
    /**
     * Size in pixels, taken from PinDefaults and so scaled by display density; the restoring
     * constructor clamps it to the min–max range.
     */
    public Float pinSize = PinDefaults.getDefaultSize();
    /**
     * Kept within 2..6 by setStrokeWidth and by the restoring constructor.
     */
    public float strokeWidth = PinDefaults.defaultStrokeWidth;
    public Boolean filled = PinDefaults.defaultFilled;
    public Boolean enabled = true;
    public int lineColor = PinDefaults.defaultLineColor;
    public int fillColor = PinDefaults.defaultFillColor;
    public int accentColor = PinDefaults.defaultAccentColor;
    /**
     * Container that receives the five views, measures point distances for normalizePins and is
     * asked to redraw.
     */
    public PinView parentView;

    /**
     * Centers of all five views as recorded by the last normalizePins; valid stays false until
     * then and is cleared when the pins are found moved.
     */
    public class PinSnapshot {
        public Boolean valid = false;
        public DoublePoint startPoint, endPoint, vertexPoint, startHandlePoint, endHandlePoint;
    }

    public PinSnapshot state = new PinSnapshot();

    /**
     * Runs when collapsing and at the end of createPins, leaving the collapsed look of a visible
     * vertex and hidden handles.
     */
    public void normalizePins() {
        DoublePoint start = startPin.getCenterPointD();
        DoublePoint end = endPin.getCenterPointD();
        DoublePoint vertex = vertexPin.getCenterPointD();
        DoublePoint startHandle = this.startHandle.getCenterPointD();
        DoublePoint endHandle = this.endHandle.getCenterPointD();

        // Each arm compares its pin and its handle by their distance to the vertex.
        double vertexToStart = parentView.distance(start, vertex);
        double startHndlToVertex = parentView.distance(startHandle, vertex);
        double vertexToEnd = parentView.distance(end, vertex);
        double endHndlToVertex = parentView.distance(endHandle, vertex);

        // Swaps so the pin is the farther point of the arm, e.g. vertex (0,0), start (30,0),
        // handle (80,0): 80 > 30, so the pin moves to (80,0) and the handle to (30,0).
        if (startHndlToVertex > vertexToStart) {
            startPin.setCenterPointD(startHandle);
            this.startHandle.setCenterPointD(start);
        }
        if (endHndlToVertex > vertexToEnd) {
            endPin.setCenterPointD(endHandle);
            this.endHandle.setCenterPointD(end);
        }

        // Read back after any swap, so the snapshot holds the final positions that setExpanded
        // later compares against.
        state.startPoint = startPin.getCenterPointD();
        state.startHandlePoint = this.startHandle.getCenterPointD();
        state.endPoint = endPin.getCenterPointD();
        state.endHandlePoint = this.endHandle.getCenterPointD();
        state.vertexPoint = vertexPin.getCenterPointD();
        state.valid = true;

        vertexPin.setVisibility(View.VISIBLE);
        this.startHandle.setVisibility(View.INVISIBLE);
        this.endHandle.setVisibility(View.INVISIBLE);
    }

    // Two points are the same when both coordinates match
    private static boolean samePoint(DoublePoint p1, DoublePoint p2) {
        // Exact double comparison: any drag changes a center, so it counts as a move.
        return p1.x == p2.x && p1.y == p2.y;
    }

    /**
     * Returns at once when the value is unchanged, so repeated calls neither move handles nor
     * touch the snapshot.
     */
    public void setExpanded(Boolean expanded) {
        if (this.expanded == expanded)
            return;
        this.expanded = expanded;

        if (expanded) {
            showHandles();
            // Saved handle positions are reused only if start, end and vertex are exactly where
            // the snapshot left them; otherwise the handles keep the midpoints showHandles just
            // set and the snapshot is dropped.
            if (state.valid) {
                if (samePoint(startPin.getCenterPointD(), state.startPoint) && samePoint(endPin.getCenterPointD(), state.endPoint)
                && samePoint(vertexPin.getCenterPointD(), state.vertexPoint)) {
                    startHandle.setCenterPointD(state.startHandlePoint);
                    endHandle.setCenterPointD(state.endHandlePoint);
                }
                else {
                    state.valid = false;
                }
            }
        }
        else {
            normalizePins();
        }

        parentView.invalidate();
    }

    /**
     * Values equal to the current width, or outside 2..6, are ignored without a redraw.
     */
    public void setStrokeWidth(float width) {
        if (strokeWidth == width)
            return;
        if (width > 6 || width < 2)
            return;
        strokeWidth = width;
        parentView.invalidate();
    }

    /**
     * Each view is added to parentView before its size is set, because a view only gets layout
     * params once it is added.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void createPins() {
        Bitmap startBitmap, endBitmap, vertexBitmap, startHndBitmap, endHndBitmap;
        // Normal mode sizes each view to pinSize and uses pointBitmap images. Compact mode makes
        // every view the maximum size and uses centeredPointBitmap images built from pinSize.
        if (!parentView.compactMode) {
            startBitmap = Utils.pointBitmap(filled, pinSize);
            PinHandleView startPin = new PinHandleView(parentView.getContext());
            startPin.setImageBitmap(startBitmap);
            parentView.addView(startPin);
            this.startPin = startPin;
            startPin.getLayoutParams().width = pinSize.intValue();
            startPin.getLayoutParams().height = pinSize.intValue();

            endBitmap = Utils.pointBitmap(filled, pinSize);
            PinHandleView endPin = new PinHandleView(parentView.getContext());
            endPin.setImageBitmap(endBitmap);
            parentView.addView(endPin);
            this.endPin = endPin;
            endPin.getLayoutParams().width = pinSize.intValue();
            endPin.getLayoutParams().height = pinSize.intValue();

            vertexBitmap = Utils.pointBitmap(filled, pinSize);
            PinHandleView vertexPin = new PinHandleView(parentView.getContext());
            vertexPin.setImageBitmap(vertexBitmap);
            parentView.addView(vertexPin);
            this.vertexPin = vertexPin;
            vertexPin.getLayoutParams().width = pinSize.intValue();
            vertexPin.getLayoutParams().height = pinSize.intValue();

            startHndBitmap = Utils.pointBitmap(filled, pinSize);
            PinHandleView startHnd = new PinHandleView(parentView.getContext());
            startHnd.setImageBitmap(startHndBitmap);
            parentView.addView(startHnd);
            this.startHandle = startHnd;
            startHandle.getLayoutParams().width = pinSize.intValue();
            startHandle.getLayoutParams().height = pinSize.intValue();

            endHndBitmap = Utils.pointBitmap(filled, pinSize);
            PinHandleView endHnd = new PinHandleView(parentView.getContext());
            endHnd.setImageBitmap(endHndBitmap);
            parentView.addView(endHnd);
            this.endHandle = endHnd;
            endHandle.getLayoutParams().width = pinSize.intValue();
            endHandle.getLayoutParams().height = pinSize.intValue();
        }
        else {
            // All five views share one square size based on display density; pinSize only reaches
            // the bitmaps.
            int size = (int) PinDefaults.getMaxSize();
            startBitmap = Utils.centeredPointBitmap(filled, pinSize);
            PinHandleView startPin = new PinHandleView(parentView.getContext());
            startPin.setImageBitmap(startBitmap);
            parentView.addView(startPin);
            this.startPin = startPin;
            startPin.getLayoutParams().width = size;
            startPin.getLayoutParams().height = size;

            endBitmap = Utils.centeredPointBitmap(filled, pinSize);
            PinHandleView endPin = new PinHandleView(parentView.getContext());
            endPin.setImageBitmap(endBitmap);
            parentView.addView(endPin);
            this.endPin = endPin;
            endPin.getLayoutParams().width = size;
            endPin.getLayoutParams().height = size;

            vertexBitmap = Utils.centeredPointBitmap(filled, pinSize);
            PinHandleView vertexPin = new PinHandleView(parentView.getContext());
            vertexPin.setImageBitmap(vertexBitmap);
            parentView.addView(vertexPin);
            this.vertexPin = vertexPin;
            vertexPin.getLayoutParams().width = size;
            vertexPin.getLayoutParams().height = size;

            startHndBitmap = Utils.centeredPointBitmap(filled, pinSize);
            PinHandleView startHnd = new PinHandleView(parentView.getContext());
            startHnd.setImageBitmap(startHndBitmap);
            parentView.addView(startHnd);
            this.startHandle = startHnd;
            startHandle.getLayoutParams().width = size;
            startHandle.getLayoutParams().height = size;

            PinHandleView endHnd = new PinHandleView(parentView.getContext());
            endHndBitmap = Utils.centeredPointBitmap(filled, pinSize);
            endHnd.setImageBitmap(endHndBitmap);
            parentView.addView(endHnd);
            this.endHandle = endHnd;
            endHandle.getLayoutParams().width = size;
            endHandle.getLayoutParams().height = size;
        }

        // Drag listeners are attached only in normal mode; compact-mode views get none here.
        if (!parentView.compactMode) {
            startPin.setOnTouchListener(new DragTouchListener(MainActivity.instance));
            endPin.setOnTouchListener(new DragTouchListener(MainActivity.instance));
            vertexPin.setOnTouchListener(new DragTouchListener(MainActivity.instance));
            startHandle.setOnTouchListener(new DragTouchListener(MainActivity.instance));
            endHandle.setOnTouchListener(new DragTouchListener(MainActivity.instance));
        }
        // The three pins start together at (100,100), so vertexToStart and vertexToEnd are 0 and
        // normalizePins swaps any handle not on that spot. The constructors then give the pins
        // their real positions.
        startPin.setCenterPointD(new DoublePoint(100, 100));
        endPin.setCenterPointD(new DoublePoint(100, 100));
        vertexPin.setCenterPointD(new DoublePoint(100, 100));

        normalizePins();
    }

    /**
     * Places start and end Utils.dpToPx(60) left and right of (midX, midY) with the vertex between
     * them. Handles are shown only if the default expanded value is true, after the pins are
     * placed, so their midpoints use the final positions.
     */
    public AnglePinView(PinView parentView, float midX, float midY, int index) {
        pinIndex = index;
        this.parentView = parentView;
        createPins();
        startPin.setCenterPointD(new DoublePoint(midX - Utils.dpToPx(60), midY));
        endPin.setCenterPointD(new DoublePoint(midX + Utils.dpToPx(60), midY));
        vertexPin.setCenterPointD(new DoublePoint(midX, midY));
        if (expanded)
            showHandles();
    }

    public AnglePinView(PinView parentView, DoublePoint startPinPoint, DoublePoint endPinPoint, DoublePoint vertexPinPoint,
                        int lineColor, int fillColor, int accentColor, float strokeWidth,  float pinSize, Boolean filled,
                        Boolean expanded, DoublePoint startHandlePoint, DoublePoint endHandlePoint, int index) {
        pinIndex = index;
        this.parentView = parentView;
        this.filled = filled;
        this.expanded = expanded;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.accentColor = accentColor;
        // Clamps instead of rejecting, unlike setStrokeWidth: 8 becomes 6 and 1 becomes 2.
        this.strokeWidth = strokeWidth > 6 ? 6 : (strokeWidth < 2 ? 2 : strokeWidth);
        this.pinSize = pinSize > PinDefaults.getMaxSize() ? PinDefaults.getMaxSize() : (pinSize < PinDefaults.getMinSize() ? PinDefaults.getMinSize() : pinSize);
        createPins();
        // showHandles runs before the pins are placed, so the midpoints it computes are temporary;
        // the saved handle points overwrite them below.
        if (expanded) {
            showHandles();
        }
        // New DoublePoint objects are built, so the views never share the caller's point
        // instances.
        startPin.setCenterPointD(new DoublePoint(startPinPoint.x, startPinPoint.y));
        endPin.setCenterPointD(new DoublePoint(endPinPoint.x, endPinPoint.y));
        vertexPin.setCenterPointD(new DoublePoint(vertexPinPoint.x, vertexPinPoint.y));
        if (expanded) {
            this.startHandle.setCenterPointD(new DoublePoint(startHandlePoint.x, startHandlePoint.y));
            endHandle.setCenterPointD(new DoublePoint(endHandlePoint.x, endHandlePoint.y));
        }
    }

    /**
     * Puts the views into the expanded look and moves both handles to the arm midpoints,
     * discarding where they were.
     */
    public final void showHandles() {
        vertexPin.setVisibility(View.INVISIBLE);
        startHandle.setVisibility(View.VISIBLE);
        endHandle.setVisibility(View.VISIBLE);

        updateHandles();
    }

    /**
     * Same as averaging each coordinate, e.g. (10,40) and (30,0) give (20,20).
     */
    public final DoublePoint midpoint(DoublePoint d1, DoublePoint d2) {
        double maxX, minX, maxY, minY;
        maxX = Math.max(d1.x, d2.x);
        minX = Math.min(d1.x, d2.x);
        maxY = Math.max(d1.y, d2.y);
        minY = Math.min(d1.y, d2.y);
        return new DoublePoint(minX + (maxX - minX)/2, minY + (maxY - minY)/2);
    }

    /**
     * Each handle goes to the midpoint between its own pin and the vertex.
     */
    public void updateHandles() {
        DoublePoint midStart = midpoint(startPin.getCenterPointD(), vertexPin.getCenterPointD());
        startHandle.setCenterPointD(midStart);
        DoublePoint midEnd = midpoint(endPin.getCenterPointD(), vertexPin.getCenterPointD());
        endHandle.setCenterPointD(midEnd);
    }

    /**
     * Rebuilds all five images with pointBitmap, the image kind createPins uses outside compact
     * mode; layout sizes stay as they are.
     */
    public final void refreshPinBitmaps() {
        Bitmap startBitmap = Utils.pointBitmap(filled, pinSize);
        startPin.setImageBitmap(startBitmap);
        Bitmap endBitmap = Utils.pointBitmap(filled, pinSize);
        endPin.setImageBitmap(endBitmap);
        Bitmap vertexBitmap = Utils.pointBitmap(filled, pinSize);
        vertexPin.setImageBitmap(vertexBitmap);
        Bitmap startHndBitmap = Utils.pointBitmap(filled, pinSize);
        startHandle.setImageBitmap(startHndBitmap);
        Bitmap endHndBitmap = Utils.pointBitmap(filled, pinSize);
        endHandle.setImageBitmap(endHndBitmap);
    }

    /**
     * Compact counterpart of refreshPinBitmaps, using centeredPointBitmap as createPins does in
     * compact mode; layout sizes stay at the maximum.
     */
    public final void refreshCompactPinBitmaps() {
        Bitmap startBitmap = Utils.centeredPointBitmap(filled, pinSize);
        startPin.setImageBitmap(startBitmap);
        Bitmap endBitmap = Utils.centeredPointBitmap(filled, pinSize);
        endPin.setImageBitmap(endBitmap);
        Bitmap vertexBitmap = Utils.centeredPointBitmap(filled, pinSize);
        vertexPin.setImageBitmap(vertexBitmap);
        Bitmap startHndBitmap = Utils.centeredPointBitmap(filled, pinSize);
        startHandle.setImageBitmap(startHndBitmap);
        Bitmap endHndBitmap = Utils.centeredPointBitmap(filled, pinSize);
        endHandle.setImageBitmap(endHndBitmap);
    }

    /**
     * Detaches all five views; the fields still reference them afterwards.
     */
    public void removeFromParent() {
        ViewGroup parent = parentView;
        parent.removeView(startPin);
        parent.removeView(endPin);
        parent.removeView(vertexPin);
        parent.removeView(startHandle);
        parent.removeView(endHandle);
    }
}
