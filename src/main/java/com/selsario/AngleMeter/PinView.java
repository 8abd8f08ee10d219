/*
 * Draws angle measurements over child pin views and keeps the pins array that addPin,
 * setPinFromDoc and clearPins change and getPinDoc turns back into SavedPinState records. Each
 * AnglePinView has start, end and vertex pins plus two handles. onDraw makes three passes over the
 * same pins: it moves the vertex of expanded pins to where their handle lines cross, draws the arm
 * lines, then draws an arc and a degree-minute-second label at each vertex. The arc size lives in
 * the shared radius field, which angleAt overwrites as a side effect. A pin whose label would
 * leave the canvas flips its enabled side and forces another draw.
 */
package com.selsario.AngleMeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.camera.AnglePinView;
import app.camera.DoublePoint;
import app.camera.PinDefaults;
import app.camera.SavedPinState;
import app.camera.Utils;

import java.util.Arrays;

public class PinView extends ViewGroup {

    /**
     * Arc radius in pixels shared by all pins during onDraw; angleAt with calcRadius true and the
     * expanded branch both overwrite it, so each pin's drawing sets it again before use.
     */
    public Float radius;
    /**
     * Shared by every line, arc and label; onDraw changes stroke width, color, style and dash
     * effect step by step, so each step sets what it needs before drawing.
     */
    public Paint paint;
    public Path path;

    /**
     * When true, arcs use a fixed Utils.dpToPx(34.5f) radius, and in the collapsed branch every
     * label-side check point falls on the vertex itself.
     */
    public boolean compactMode = false;
    /**
     * Last index handed out by nextPinIndex; clearPins leaves it unchanged, so indices are not
     * handed out again after clearing.
     */
    public int pinCounter = 0;

    /**
     * Replaced by a one-longer copy on each append and by an empty array on clear; the order is
     * the drawing and saving order.
     */
    public AnglePinView[] pins = new AnglePinView[0];

    public float scale = 0.0f;
    public float offset = 0.0f;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Anti-aliased stroke paint; stroke is the resting style that label drawing restores after
        // switching to fill.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        path = new Path();
        radius = 0.0f;
    }

    public AnglePinView addPin(float frameX, float frameY, int[] storedPin) {

        AnglePinView newPin;

        // Seven or more entries are read as a packed pin, in the constructor positions
        // setPinFromDoc fills with line, fill and accent colors: entries 3 and 4 go through
        // Utils.fromStep with the bounds 2 to 6 and the PinDefaults size range, entry 5 equal to 1
        // clears filled, entry 6 other than 0 sets expanded. All five points start at the frame
        // position.
        if (storedPin.length > 6) {
            newPin = new AnglePinView(
                    this,
                    new DoublePoint(frameX, frameY),
                    new DoublePoint(frameX, frameY),
                    new DoublePoint(frameX, frameY),
                    storedPin[0],
                    storedPin[1],
                    storedPin[2],
                    Utils.fromStep(storedPin[3], 2.0f, 6.0f),
                    Utils.fromStep(storedPin[4], PinDefaults.getMinSize(), PinDefaults.getMaxSize()),
                    storedPin[5] != 1,
                    storedPin[6] != 0,
                    new DoublePoint(frameX, frameY),
                    new DoublePoint(frameX, frameY),
                    nextPinIndex()
            );
        } else {
            // Fewer than seven entries, an empty array included, use the constructor that takes
            // only the frame position; both paths take the next index.
            newPin = new AnglePinView(
                    this,
                    frameX,
                    frameY,
                    nextPinIndex()
            );
        }

        // Appending by copy keeps insertion order, which onDraw draws in and getPinDoc saves in;
        // invalidate then requests a redraw.
        AnglePinView[] newArray = Arrays.copyOf(pins, pins.length + 1);
        newArray[newArray.length - 1] = newPin;

        pins = newArray;
        invalidate();

        return newPin;
    }

    public void clearPins() {

        // removeFromParent is called on each pin before the array is emptied; pinCounter is not
        // reset.
        for (AnglePinView pin : pins) {
            pin.removeFromParent();
        }

        pins = new AnglePinView[0];

        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        // Every child is placed at this view's own left and top, with its LayoutParams width used
        // for both width and height, so each child is square.
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).layout(
                    l, t,
                    l + this.getChildAt(i).getLayoutParams().width,
                    t + this.getChildAt(i).getLayoutParams().width
            );
        }

    }

    @Override
    public void onDraw(Canvas canvas) {

        // Place the vertex of expanded pins at the intersection of their two handle lines
        for(AnglePinView pin : pins) {
            if(pin.expanded) {

                double k1, k2, b1, b2, x, y;
                DoublePoint c1, c2, c3, c4;
                DoublePoint intersection;

                c1 = pin.startPin.getCenterPointD();
                c2 = pin.startHandle.getCenterPointD();
                c3 = pin.endPin.getCenterPointD();
                c4 = pin.endHandle.getCenterPointD();

                // The two handle lines in direction form: the start line runs from c1 along (k1,
                // b1), the end line from c3 along (k2, b2).
                k1 = c2.x - c1.x;
                k2 = c4.x - c3.x;
                b1 = c2.y - c1.y;
                b2 = c4.y - c3.y;

                // A zero cross product means parallel lines. They count as meeting only when c1,
                // c2, c4, c3 lie on one line in that order, so the end-to-end length equals the
                // three pieces exactly as doubles; e.g. c1 (0,0), c2 (1,0), c4 (3,0), c3 (4,0)
                // give 4 = 1 + 1 + 2 and a vertex at the handle midpoint (2,0).
                if((b2*k1-k2*b1) == 0) {

                    double endsLength, startHandleLength, endHandleLength;

                    endsLength = distance(c1, c3);
                    startHandleLength = distance(c1, c2);
                    endHandleLength = distance(c3, c4);

                    if(endsLength == (startHandleLength + endHandleLength + distance(c2, c4))) {
                        x = (c2.x + c4.x) / 2;
                        y = (c2.y + c4.y) / 2;
                        intersection = new DoublePoint(x, y);
                    } else {
                        // No vertex is computed here, so the vertex pin keeps its previous
                        // position.
                        intersection = null;
                    }
                } else {
                    // Solves c1 + t(k1,b1) = c3 + s(k2,b2) for t by crossing with the end
                    // direction; t is unbounded, so the crossing may lie beyond the handles or
                    // behind the pins. E.g. c1 (0,0), c2 (1,1), c3 (4,0), c4 (3,1): denominator 2,
                    // numerator 4, t = 2, vertex (2,2).
                    double t = ((c3.x - c1.x) * b2 - (c3.y - c1.y) * k2) / (b2*k1-k2*b1);
                    x = k1 * t + c1.x;
                    y = b1 * t + c1.y;
                    intersection = new DoublePoint(x, y);
                }

                if(intersection == null) {
                    continue;
                } else {
                    // Moving the vertex before the line and arc passes lets them read the new
                    // centre in the same frame.
                    pin.vertexPin.setCenterPointD(intersection);
                }
            }
        }

        for(AnglePinView pin : pins) {

            // Cleared for each pin because an expanded pin leaves the dash effect on the shared
            // paint.
            paint.setPathEffect(null);
            path.reset();
            path.moveTo(Utils.getCenterX(pin.startPin), Utils.getCenterY(pin.startPin));

            if(!pin.expanded) {
                // A collapsed pin is one solid polyline from start through vertex to end.
                path.lineTo(Utils.getCenterX(pin.vertexPin), Utils.getCenterY(pin.vertexPin));
                path.lineTo(Utils.getCenterX(pin.endPin), Utils.getCenterY(pin.endPin));

                paint.setStrokeWidth(pin.strokeWidth);
                paint.setColor(pin.lineColor);
            } else {

                // Expanded: the two handle segments are stroked solid first.
                path.lineTo(Utils.getCenterX(pin.startHandle), Utils.getCenterY(pin.startHandle));

                path.moveTo(Utils.getCenterX(pin.endPin), Utils.getCenterY(pin.endPin));
                path.lineTo(Utils.getCenterX(pin.endHandle), Utils.getCenterY(pin.endHandle));

                paint.setStrokeWidth(pin.strokeWidth);
                paint.setColor(pin.lineColor);

                canvas.drawPath(path, paint);

                // The path is not reset after the solid draw, so the final drawPath below strokes
                // the handle segments again along with the two vertex-to-pin segments, all with
                // the dash effect.
                path.moveTo(Utils.getCenterX(pin.vertexPin), Utils.getCenterY(pin.vertexPin));
                path.lineTo(Utils.getCenterX(pin.startPin), Utils.getCenterY(pin.startPin));

                path.moveTo(Utils.getCenterX(pin.vertexPin), Utils.getCenterY(pin.vertexPin));
                path.lineTo(Utils.getCenterX(pin.endPin), Utils.getCenterY(pin.endPin));

                // Dashes run 10 dp on and 20 dp off; the dashed stroke is Utils.dpToPx(0.3f)
                // thinner than the solid one when wider than that, otherwise full width.
                float dashWidth = Utils.dpToPx(10.0f, getContext());
                float dashGap = Utils.dpToPx(20.0f, getContext());
                float threshold = Utils.dpToPx(0.3f, getContext());

                float pathStroke = pin.strokeWidth;
                if (pathStroke > threshold) {
                    pathStroke = pathStroke - threshold;
                }

                paint.setStrokeWidth(pathStroke);

                paint.setColor(pin.lineColor);
                paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
            }

            canvas.drawPath(path, paint);
        }

        // Arcs and labels are solid, so the dash effect left by the last expanded pin is cleared
        // once here.
        paint.setPathEffect(null);

        for(AnglePinView pin : pins) {

            double a, realAngleRotation, rotationAngle;

            DoublePoint c1, c2, c3, c4;

            c1 = pin.startPin.getCenterPointD();
            c2 = pin.endPin.getCenterPointD();
            c3 = pin.vertexPin.getCenterPointD();
            // A point 10 px right of the vertex forms a horizontal reference ray; each arm's angle
            // to it gives that arm's direction for the arc start.
            c4 = new DoublePoint(c3.x + 10, c3.y);

            if(!pin.expanded) {

                double angleTo1, angleTo2;
                DoublePoint checkPoint1, checkPoint2, labelPoint;

                // Each call with calcRadius true overwrites radius. The last one, angleAt(c1, c3,
                // c2, true) below, decides it: the shorter arm capped at Utils.dpToPx(40). With
                // arms of 30 and 80 px and that cap at 40, radius ends at 30.
                angleTo1 = angleAt(c1, c3, c4, true);
                angleTo2 = angleAt(c2, c3, c4, true);

                // Distance along the bisector where label-side checks are made.
                float radiusModifier = compactMode ? 0 : Utils.dpToPx(75);

                // enabled picks the measured side: the sweep from the start arm to the end arm, or
                // its 360-degree complement starting at the end arm. realAngleRotation is the arm
                // where the arc begins and rotationAngle the arm where it ends, in radians.
                if(pin.enabled) {
                    realAngleRotation = -angleTo1 * Math.PI / 180;

                    a = angleAt(c1, c3, c2, true);

                    rotationAngle = -angleTo2 * Math.PI / 180;

                    // Check points lie 60 degrees past each arm and tell where an outside label
                    // could go; labelPoint sits on the bisector of the measured side.
                    checkPoint1 = offsetPoint(c2, c3, 60.0f, radiusModifier);
                    checkPoint2 = offsetPoint(c1, c3, -60.0f, radiusModifier);
                    labelPoint = offsetPoint(c1, c3, (float)a / 2, radiusModifier);

                } else {
                    a = 360 - angleAt(c1, c3, c2,true);

                    checkPoint1 = offsetPoint(c1, c3, 60.0f, radiusModifier);
                    checkPoint2 = offsetPoint(c2, c3, -60.0f, radiusModifier);
                    labelPoint = offsetPoint(c2, c3, (float)a / 2, radiusModifier);

                    rotationAngle = -angleTo1 * Math.PI / 180;
                    realAngleRotation = -angleTo2 * Math.PI / 180;
                }

                // The label would fall off the canvas: draw the angle on the other side next time,
                // if its label fits there
                if(!canvas.getClipBounds().contains((int)labelPoint.x, (int)labelPoint.y)) {
                    // The other side's bisector lies (360 - a) / 2 from the opposite arm.
                    DoublePoint otherLabelPoint = offsetPoint(pin.enabled ? c2 : c1, c3, (float) (360 - a) / 2, radiusModifier);

                    if(canvas.getClipBounds().contains((int)otherLabelPoint.x, (int)otherLabelPoint.y)) {
                        pin.enabled = !pin.enabled;
                        invalidate();
                        continue;
                    }
                }

                // Formatted before any shift below, so the label shows the measured angle even
                // when the arc sweep is lengthened.
                String text = formatAngle(a);

                // Compact mode overrides the arm-based radius after angleAt has set it.
                if(compactMode) radius = Utils.dpToPx(34.5f);

                float fontSize = Utils.dpToPx(17);
                // Grows as the radius shrinks below Utils.dpToPx(40); if that is 40 px and the
                // radius is 20 px, it is (40 - 20) / 100 * 2 = 0.4.
                float textDistanceSpot = (Utils.dpToPx(40.0f) - radius) / 100f * 2;

                float realDistance = textOffset(pin.pinSize, Utils.dpToPx(1.3333f)) + textDistanceSpot;

                float distance1 = Utils.dpToPx(0.13333f) + realDistance;

                paint.setTextSize(fontSize);
                float textWidth = paint.measureText(text);
                // Half the text width less 3, scaled by 50 / radius into degrees, so rotating back
                // by it centres the text on the bisector; a 60 px text on a 30 px radius gives -27
                // * 50 / 30 = -45.
                float startPoint = -textWidth / 2 + 3;
                startPoint = (float)50 / radius * startPoint;

                float rotationAngle2 = (float)a / 2 + startPoint;

                DoublePoint rightPoint = offsetPoint(c2, c3, 0.0f, radius);
                DoublePoint leftPoint = offsetPoint(c1, c3, 0.0f, radius);

                // Chord between the arms at the arc radius, compared with a sample text width to
                // judge whether the label fits inside the arc.
                double distanceBetweenRightAndLeft = distance(rightPoint, leftPoint);

                double angleThreshold = 180.0f;
                float threeAngleWidth = paint.measureText("°00100″");

                // Too narrow for the label inside the arc: draw it outside
                if((a < angleThreshold) && distanceBetweenRightAndLeft < threeAngleWidth) {

                    // If neither check point is on canvas, the condition below keeps the label
                    // inside and the arc unshifted.
                    boolean firstPointVisible = canvas.getClipBounds().contains((int)checkPoint1.x, (int)checkPoint1.y);
                    float distance2 = distance1 + 1.1f;

                    float shiftedRotation;
                    double shiftedAngle;

                    if(firstPointVisible) {
                        // distance2 is treated as radians, turned into degrees and added to the
                        // sweep, so the arc runs past the end arm far enough to carry the label
                        // while still starting at realAngleRotation.
                        shiftedAngle = (double) distance2 * 57.29578f + a;
                        shiftedRotation = startPoint * 2 + (float) shiftedAngle;

                        rotationAngle = realAngleRotation;
                    } else {
                        // Negative sweep: the arc runs back from rotationAngle, the end arm, past
                        // the start arm, and the label rotates to the same negative angle.
                        shiftedAngle = -((double) distance2 * 57.29578f + a);
                        shiftedRotation = (float) shiftedAngle;
                    }

                    if(canvas.getClipBounds().contains((int)checkPoint1.x, (int)checkPoint1.y)
                            || canvas.getClipBounds().contains((int)checkPoint2.x, (int)checkPoint2.y)) {
                        rotationAngle2 = shiftedRotation;
                        a = shiftedAngle;
                    } else {
                        rotationAngle = realAngleRotation;
                    }
                } else {
                    rotationAngle = realAngleRotation;
                }

                // 57.29578 is 180/π, turning the radian start into the degrees Canvas and Path
                // use.
                float degreesAngle1 = (float) rotationAngle * 57.29578f;

                RectF rect = new RectF();
                float currentRadius = radius;

                rect.set((float)c3.x - currentRadius, (float)c3.y - currentRadius, (float)c3.x + currentRadius, (float)c3.y + currentRadius);
                path.reset();

                paint.setColor(pin.fillColor);
                paint.setStrokeWidth(pin.strokeWidth);

                // addArc starts at degreesAngle1, measured clockwise from the positive x axis, and
                // sweeps a degrees; a negative sweep runs the other way.
                path.addArc(rect, degreesAngle1, (float)a);
                canvas.drawPath(path, paint);

                canvas.save();
                // Rotation about the vertex moves the start of the circle path, where the text
                // begins, to arc start plus rotationAngle2; save and restore keep the rotation
                // from reaching later pins.
                canvas.rotate(degreesAngle1 + rotationAngle2, (float)c3.x, (float)c3.y);

                path.reset();

                paint.setColor(pin.accentColor);
                // Text is filled; the style goes back to STROKE afterwards because the next arc
                // and the next frame's lines rely on it.
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                paint.setTextSize(fontSize);

                // The text runs on a circle Utils.dpToPx(10) outside the arc.
                path.addCircle((float)c3.x, (float)c3.y, currentRadius + Utils.dpToPx(10), Path.Direction.CW);

                canvas.drawTextOnPath(text, path, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);

                canvas.restore();
            } else {

                DoublePoint left, right;

                double realDistance1, realDistance2, distance3, distance4;
                float radiusAdd;

                left = pin.startHandle.getCenterPointD();
                right = pin.endHandle.getCenterPointD();

                // Distances are measured before c1 and c2 may be replaced, so the radius choice
                // below sees both pin and handle distances.
                realDistance1 = distance(c1, c3);
                realDistance2 = distance(left, c3);

                distance3 = distance(c2, c3);
                distance4 = distance(right, c3);

                // Each arm uses whichever of pin or handle lies farther from the vertex.
                if(realDistance2 > realDistance1) {
                    c1 = left;
                }

                if(distance4 > distance3) {
                    c2 = right;
                }

                double minDistance = Math.min(Math.min(Math.min(realDistance1, realDistance2), distance3), distance4);

                double maxStartDistance = Math.max(realDistance1, realDistance2);
                double maxEndDistance = Math.max(distance3, distance4);

                // radius becomes the mean vertex distance of the start side when the end side's
                // farthest point is farther, otherwise the end side's mean; ties go to the side
                // without the smallest distance. Start 50 and 100, end 80 and 120: 100 < 120, so
                // radius is 75.
                if (minDistance != realDistance1 && minDistance != realDistance2
                        ? !(maxEndDistance < maxStartDistance) : maxStartDistance < maxEndDistance) {
                    radius = (float) (realDistance1 + realDistance2) / 2;
                } else {
                    radius = (float) (distance3 + distance4) / 2;
                }

                // Taken before the compact override, so label-side checks still follow the
                // handle-based radius.
                radiusAdd = Utils.dpToPx(30) + radius;

                if(compactMode) {
                    radius = Utils.dpToPx(34.5f);
                }

                double angleTo1, angleTo2;
                DoublePoint labelPoint;

                // calcRadius false keeps the radius chosen above.
                angleTo1 = angleAt(c1, c3, c4, false);
                angleTo2 = angleAt(c2, c3, c4, false);

                if(pin.enabled) {
                    realAngleRotation = -angleTo1 * Math.PI / 180;
                    rotationAngle = -angleTo2 * Math.PI / 180;
                    a = angleAt(c1, c3, c2, false);
                    labelPoint = offsetPoint(c1, c3, (float)a / 2, radiusAdd);
                } else {
                    a = 360 - angleAt(c1, c3, c2, false);
                    labelPoint = offsetPoint(c2, c3, (float)a / 2, radiusAdd);
                    realAngleRotation = -angleTo2 * (float) Math.PI / 180;
                    rotationAngle = -angleTo1 * (float) Math.PI / 180;
                }

                // The label would fall off the canvas: switch sides if the other side fits better
                if(!canvas.getClipBounds().contains((int)labelPoint.x, (int)labelPoint.y)) {

                    DoublePoint otherLabelPoint;

                    if(pin.enabled) {
                        otherLabelPoint = offsetPoint(c2, c3, (float) (360 - angleAt(c1, c3, c2, false)) / 2, radiusAdd);
                    } else {
                        otherLabelPoint = offsetPoint(c1, c3, (float) angleAt(c1, c3, c2, false) / 2, radiusAdd);
                    }

                    // Flips when the other label point is on canvas, or otherwise when the current
                    // label point lies farther from the start arm point than the other one; the
                    // pin is then skipped this frame.
                    if(canvas.getClipBounds().contains((int)otherLabelPoint.x, (int)otherLabelPoint.y) || distance(labelPoint, c1) > distance(otherLabelPoint, c1)) {
                        pin.enabled = !pin.enabled;
                        invalidate();
                        continue;
                    }
                }

                // Formatted before the outside shift changes a.
                String text = formatAngle(a);

                float fontSize = Utils.dpToPx(17);

                paint.setTextSize(fontSize);

                float textWidth = paint.measureText(text);
                float startPoint = -textWidth / 2 + 3;
                startPoint = (float)50 / radius * startPoint;

                // Outside-label spacing from textOffset with Utils.dpToPx(1.5f), plus
                // Utils.dpToPx(1.2f); realDistance3 and realDistance5 hold the same value.
                float distance2 = Utils.dpToPx(1.5f);
                float offsetBase = textOffset(pin.pinSize, distance2);

                float realDistance3 = Utils.dpToPx(1.2f) + offsetBase;
                float realDistance5 = Utils.dpToPx(1.2f) + offsetBase;

                // Turned into degrees along the arc radius; the two arc points lie that far past
                // each arm and tell which outside placement is on canvas.
                float arcAngle = Utils.dpToPx(40) / radius * realDistance3 * 57.29578f;

                DoublePoint firstArcPoint, secondArcPoint;

                if(pin.enabled) {
                    firstArcPoint = offsetPoint(c2, c3, arcAngle, radius);
                    secondArcPoint = offsetPoint(c1, c3, -arcAngle, radius);
                } else {
                    firstArcPoint = offsetPoint(c1, c3, arcAngle, radius);
                    secondArcPoint = offsetPoint(c2, c3, -arcAngle, radius);
                }

                float rotationAngle2 = (float)a / 2 + startPoint;

                DoublePoint rightPoint = offsetPoint(c2, c3, 0.0f, radius);
                DoublePoint leftPoint = offsetPoint(c1, c3, 0.0f, radius);

                double distanceBetweenRightAndLeft = distance(rightPoint, leftPoint);

                // A text width in pixels, compared with the chord between the arc's end points.
                double labelWidth = paint.measureText("000°00'00″");

                // Too narrow for the label inside the arc: draw it outside
                if((a < 180.0f)  && distanceBetweenRightAndLeft < labelWidth) {
                    // First point visible: the sweep grows by 50 / radius * realDistance5, in
                    // degrees, past the end arm. Else, second point visible: a negative sweep runs
                    // back from the end arm. Neither: the unshifted sweep starts at the starting
                    // arm.
                    if(canvas.getClipBounds().contains((int)firstArcPoint.x, (int)firstArcPoint.y)) {
                        double shift = 50.0f / radius * realDistance5;
                        a += shift * 57.29578f;
                        rotationAngle2 = startPoint * 2 + (float) a;
                        rotationAngle = realAngleRotation;
                    } else if(canvas.getClipBounds().contains((int)secondArcPoint.x, (int)secondArcPoint.y)) {
                        double shift = 50.0f / radius * realDistance5;
                        a = -(shift * 57.29578f + a);
                        rotationAngle2 = (float) a;
                    } else {
                        rotationAngle = realAngleRotation;
                    }
                } else {
                    rotationAngle = realAngleRotation;
                }

                RectF rect = new RectF();

                float degreesAngle1 = (float) rotationAngle * 57.29578f;
                float currentRadius = radius;

                rect.set((float)c3.x - currentRadius, (float)c3.y - currentRadius, (float)c3.x + currentRadius, (float)c3.y + currentRadius);
                path.reset();

                paint.setColor(pin.fillColor);
                paint.setStrokeWidth(pin.strokeWidth);

                path.addArc(rect, degreesAngle1, (float)a);
                canvas.drawPath(path, paint);

                canvas.save();
                canvas.rotate(degreesAngle1 + rotationAngle2, (float)c3.x, (float)c3.y);

                path.reset();

                paint.setColor(pin.accentColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
                paint.setTextSize(fontSize);

                // The text circle lies Utils.dpToPx(10) outside the arc, as in the collapsed
                // branch.
                path.addCircle((float)c3.x, (float)c3.y, currentRadius + Utils.dpToPx(10), Path.Direction.CW);

                canvas.drawTextOnPath(text, path, 0, 0, paint);

                paint.setStyle(Paint.Style.STROKE);

                canvas.restore();
            }
        }
    }

    /**
     * Restored pins are appended to any existing ones, and pinCounter is raised to the highest
     * restored index so later nextPinIndex calls do not repeat it.
     */
    public void setPinFromDoc(SavedPinState[] pinStates) {

        DoublePoint p1, p2, p3, p4, p5;

        int highestIndex = 0;

        for (SavedPinState pinState : pinStates) {
            p1 = new DoublePoint(pinState.point1X, pinState.point1Y);
            p2 = new DoublePoint(pinState.point2X, pinState.point2Y);
            p3 = new DoublePoint(pinState.point3X, pinState.point3Y);
            p4 = new DoublePoint(pinState.point4X, pinState.point4Y);
            p5 = new DoublePoint(pinState.point5X, pinState.point5Y);

            // A pinIndex of -1 means the saved pin has no index and gets a fresh one.
            int pinIdx = pinState.pinIndex == -1 ? nextPinIndex() : pinState.pinIndex;

            AnglePinView pin = new AnglePinView(
                    this,
                    p1,
                    p2,
                    p3,
                    pinState.lineColor,
                    pinState.fillColor,
                    pinState.accentColor,
                    pinState.strokeWidth,
                    pinState.pinSize,
                    pinState.filled,
                    pinState.expanded,
                    p4,
                    p5,
                    pinIdx
            );

            // Each restored pin is appended in document order after any existing pins.
            AnglePinView[] newArray = Arrays.copyOf(pins, pins.length + 1);
            newArray[newArray.length - 1] = pin;

            pins = newArray;

            // highestIndex starts at 0, so only positive saved indices can raise pinCounter;
            // duplicate indices, among saved pins or against existing ones, are kept as given.
            if (pinIdx > highestIndex) {
                if (pinIdx > pinCounter) {
                    pinCounter = pinIdx;
                }
                highestIndex = pinIdx;
            }
        }

        invalidate();
    }

    /**
     * Returns the angle at c2 from arm c1 to arm c3 in degrees, from 0 up to below 360, so
     * swapping c1 and c3 gives 360 minus the result. Vertex (0,0), c1 (10,0), c3 (0,10) give 90;
     * swapped they give 270.
     */
    public final double angleAt(DoublePoint c1, DoublePoint c2, DoublePoint c3, Boolean calcRadius) {

        double dy1, dy2, dx1, dx2;

        dx1 = c1.x - c2.x;
        dx2 = c3.x - c2.x;

        dy1 = c1.y - c2.y;
        dy2 = c3.y - c2.y;

        double dot = (dy1 * dy2 + dx1 * dx2);

        double length1, length2;

        length1 = Math.sqrt(dy1 * dy1 + dx1 * dx1);
        length2 = Math.sqrt(dy2 * dy2 + dx2 * dx2);

        // acos of the normalised dot product gives the unsigned angle, 0 to 180; a zero-length arm
        // makes it NaN, which passes through to the result.
        double angle = Math.acos(dot / (length1 * length2)) * 180 / Math.PI;

        // Rotate the first vector slightly; if the angle shrinks, it opens the other way
        double rotatedX = Math.cos(1.7453292519943296e-05) * dx1 - Math.sin(1.7453292519943296e-05) * dy1;
        // The rotation is 0.001 degree in the sense Canvas treats as clockwise; when it makes the
        // angle larger (angle2 > angle), the angle is replaced by 360 minus it.
        double rotatedY = Math.sin(1.7453292519943296e-05) * dx1 + Math.cos(1.7453292519943296e-05) * dy1;

        double dot2 = (rotatedY * dy2 + rotatedX * dx2);

        double rotatedLength = Math.sqrt(rotatedY * rotatedY + rotatedX * rotatedX);

        double angle2 = Math.acos(dot2 / (rotatedLength * length2)) * 180 / Math.PI;

        if((angle - angle2) < 0) {
            angle = 360 - angle;
        }

        // Side effect: with calcRadius true the shared radius becomes the shorter arm, capped at
        // Utils.dpToPx(40), so call order in onDraw decides the arc size.
        if(calcRadius) {
            radius = (float) Math.min(Math.min(length1, length2), Utils.dpToPx(40));
        }

        // Results under 0.005 degree are returned as 0.
        return !(angle < 0.005) ? angle : 0;
    }

    /**
     * Truncates, not rounds, to whole degrees, minutes and seconds and drops zero trailing parts:
     * 45.5 gives 45°30', 90 gives 90°, while zero minutes with nonzero seconds still print 0'.
     */
    public final String formatAngle(double angle) {
        Float value = (float)angle;
        Float degrees = truncateToInt(value);

        Float minutes = truncateToInt((value - degrees) * 60);

        Float seconds = truncateToInt(((value - degrees) * 60 - minutes) * 60);

        return seconds == 0 ?
                (minutes == 0 ? degrees.intValue() + "°" : degrees.intValue() + "°" + minutes.intValue() + "'")
                : degrees.intValue() + "°" + minutes.intValue() + "'" + seconds.intValue() + "″";
    }

    /**
     * The result is never below 0.3; pin sizes up to Utils.dpToPx(20) always give 0.3.
     */
    public final Float textOffset(Float pinSize, Float textOffset) {

        float sizeRange = Utils.dpToPx(23.33f);
        float offsetRange = textOffset - Utils.dpToPx(1.2f);
        float offset;

        // Above Utils.dpToPx(20) the offset scales linearly: if dpToPx returned its argument,
        // pinSize 43.33 and textOffset 3.2 give 23.33 * 2 / 23.33 = 2. A textOffset below
        // Utils.dpToPx(1.2f) makes the product negative, so 0.3 is returned.
        if (pinSize <= Utils.dpToPx(20)) {
            offset = 0.3f;
        } else {
            offset = (pinSize - Utils.dpToPx(20)) * offsetRange / sizeRange;
        }

        return !(offset < 0.3) ? offset : 0.3f;
    }

    /**
     * Euclidean distance, returned boxed; onDraw compares sums of these exactly in its collinear
     * test.
     */
    public Double distance(DoublePoint c1, DoublePoint c2) {

        double dx, dy, length;

        dx = c1.x - c2.x;
        dy = c1.y - c2.y;

        length = Math.sqrt(dy * dy + dx * dx);

        return length;
    }

    /**
     * Returns the point at the given distance from p2 toward p1, turned by degrees about p2,
     * clockwise on screen when positive. p1 (20,0), p2 (0,0), 90 degrees, distance 5: scaled to
     * (5,0), rotated to (0,5). When p1 equals p2 the scale divides by zero and the coordinates are
     * not finite.
     */
    public final DoublePoint offsetPoint(DoublePoint p1, DoublePoint p2, Float degrees, Float distance) {

        double x, y;

        double d = Math.sqrt((p1.y - p2.y) * (p1.y - p2.y) + (p1.x - p2.x) * (p1.x - p2.x));

        double k = distance / d;

        x = (p1.x - p2.x) * k + p2.x;
        y = (p1.y - p2.y) * k + p2.y;

        // Back to coordinates relative to p2 so the rotation turns about p2.
        x = x - p2.x;
        y = y - p2.y;

        double radians = degrees * 0.017453292519943295;

        double rotatedX = Math.cos(radians) * x - Math.sin(radians) * y;
        double rotatedY = Math.sin(radians) * x + Math.cos(radians) * y;

        return new DoublePoint(p2.x + rotatedX, p2.y + rotatedY);
    }

    /**
     * Pre-increments, so with the counter at 0 the first index is 1.
     */
    public int nextPinIndex() {
        ++pinCounter;
        return pinCounter;
    }

    /**
     * Snapshots every pin in array order, passing start, end, vertex, then the two handles in the
     * same positions setPinFromDoc hands them to AnglePinView; no pins give an empty array.
     */
    public SavedPinState[] getPinDoc() {

        SavedPinState[] finalList = new SavedPinState[0];

        for(AnglePinView pin : pins){

            DoublePoint p1, p2, p3, p4, p5;

            Float pinSize = pin.pinSize.floatValue();

            p1 = pin.startPin.getCenterPointD();
            p2 = pin.endPin.getCenterPointD();
            p3 = pin.vertexPin.getCenterPointD();
            p4 = pin.startHandle.getCenterPointD();
            p5 = pin.endHandle.getCenterPointD();

            SavedPinState currentPin = new SavedPinState(
                    p1,
                    p2,
                    p3,
                    pin.lineColor,
                    pin.fillColor,
                    pin.accentColor,
                    pin.strokeWidth,
                    pinSize,
                    pin.filled,
                    pin.expanded,
                    p4,
                    p5,
                    pin.pinIndex
            );

            SavedPinState[] newArray = Arrays.copyOf(finalList, finalList.length + 1);
            newArray[newArray.length - 1] = currentPin;

            finalList = newArray;
        }

        return finalList;
    }

    /**
     * Drops the fraction toward zero; values not below Integer.MAX_VALUE, and NaN, since every
     * comparison with it is false, give 0.
     */
    public final Float truncateToInt(Float f) {
        return f < Integer.MAX_VALUE ? (float) f.intValue() : 0.0f;
    }
}
