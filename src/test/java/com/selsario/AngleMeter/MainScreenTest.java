/*
 * Covers the main screen's photo and angle behaviour. This includes picking a photo after storage
 * permission, pinch zoom and drag pan with the angle overlay following the image, and adding,
 * dragging, turning and removing angles. It also covers the five-point mode, restoring state after
 * recreation and following the auto-rotate setting. PinView's geometry is checked with fixed
 * coordinates, and SavedPinState is sent through a Parcel.
 */
package com.selsario.AngleMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.MotionEvent;

import app.camera.AnglePinView;
import app.camera.DoublePoint;
import app.camera.RotationListener;
import app.camera.SavedPinState;
import app.camera.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main screen with a photo, its zoom and pan, the angles and a rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * The photo button first asks for permissions under request code 1001. Granting them starts an
     * ACTION_PICK under code 1000, and the picked 800 by 600 photo fits the view width with its
     * maximum zoom from Utils.maxZoom and no angles left.
     */
    @Test
    public void picksAPhotoAfterThePermissionIsGiven() throws Exception {
        MainActivity activity = Screen.start();
        // An angle is added before picking, so the empty pin list afterwards shows that a new
        // photo clears existing angles.
        Screen.click(activity, "addPin");
        Screen.click(activity, "btnPressed");
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);

        Screen.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grants come first, and then the result callback is delivered by hand.
        activity.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(1000, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Screen.answer(activity, Activity.RESULT_OK, new Intent().setData(Screen.photo(800, 600)));

        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        assertTrue(Utils.hasPhoto(activity.imageView));
        // The shown image width equals the view width within half a pixel, so the photo is fitted
        // to the width.
        assertEquals(activity.imageView.getWidth(), activity.imageView.getImageWidth(), 0.5f);
        assertEquals(Utils.maxZoom(800, 600, activity.imageView.getWidth(), activity.imageView.getHeight()), activity.imageView.getMaxZoom(), 0f);
        assertEquals(0, activity.pinView.pins.length);
        assertNull(activity.selectedPin);
    }

    @Test
    public void aDeniedPermissionSaysSo() {
        MainActivity activity = Screen.start();
        Screen.click(activity, "btnPressed");
        activity.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A pinch must raise the zoom above 1.2 but not past the maximum, scale the image width by the
     * zoom, and resize and move the overlay to match. A 30 px drag then moves the image origin and
     * overlay by 30 px and leaves the zoom unchanged.
     */
    @Test
    public void pinchZoomsAndDragPansWithTheAnglesOnTheImage() throws Exception {
        MainActivity activity = Screen.start();
        AnglePinView pin = Screen.angleOnPhoto(activity);
        TouchImageView image = activity.imageView;
        float width = image.getImageWidth();
        DoublePoint vertex = pin.vertexPin.getCenterPointD();

        Screen.pinch(image, 120, 240);
        Screen.settle();
        float zoom = image.currentZoom;
        assertTrue(zoom > 1.2f && zoom <= image.getMaxZoom());
        assertEquals(width * zoom, image.getImageWidth(), 0.5f);
        assertEquals(image.getImageWidth(), activity.pinView.getWidth(), 1f);
        assertEquals(image.getImageOrigin().x, activity.pinView.getX(), 0.5f);
        // The vertex keeps its fraction of the image width: a vertex at 0.5 of a 400 px image
        // before zooming stays at 0.5 of the zoomed width.
        assertEquals(vertex.x / width, pin.vertexPin.getCenterPointD().x / image.getImageWidth(), 0.01);

        float originX = image.getImageOrigin().x;
        // Down, a move 30 px right, then up: a one-finger drag that pans.
        image.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_DOWN, 100, 200));
        image.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_MOVE, 130, 200));
        image.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_UP, 130, 200));
        Screen.settle();
        assertEquals(originX + 30, image.getImageOrigin().x, 0.5f);
        assertEquals(image.getImageOrigin().x, activity.pinView.getX(), 0.5f);
        assertEquals(zoom, image.currentZoom, 0f);
    }

    /**
     * A new angle on a photo starts straight, at 180°, centred on the image. Its vertex sits at
     * half the image width and height, its start point is level with the vertex on the left and
     * its end point is on the right. The remove button becomes fully opaque once an angle exists.
     */
    @Test
    public void addsAnAngleAtTheCentreAndLabelsIt() throws Exception {
        MainActivity activity = Screen.start();
        AnglePinView pin = Screen.angleOnPhoto(activity);
        assertNotNull(pin);
        assertEquals(1, activity.pinView.pins.length);
        assertEquals(1f, activity.removePinButton.getAlpha(), 0f);
        DoublePoint vertex = pin.vertexPin.getCenterPointD();
        assertEquals(activity.imageView.getImageWidth() / 2, vertex.x, 1);
        assertEquals(activity.imageView.getImageHeight() / 2, vertex.y, 1);
        assertEquals(vertex.y, pin.startPin.getCenterPointD().y, 0.5);
        assertTrue(pin.startPin.getCenterPointD().x < vertex.x && vertex.x < pin.endPin.getCenterPointD().x);
        assertEquals(Arrays.asList("180°"), Screen.labels(activity.pinView));
    }

    /**
     * Dragging the first angle's end point straight above the vertex makes a 90° angle with the
     * horizontal start arm and selects that angle over the newer one. A drag far above the overlay
     * stops the point at y = 0.
     */
    @Test
    public void draggingAPointMovesItWithinTheOverlaySelectsItsAngleAndRelabels() throws Exception {
        MainActivity activity = Screen.start();
        AnglePinView first = Screen.angleOnPhoto(activity);
        Screen.click(activity, "addPin");
        assertEquals(2, activity.pinView.pins.length);

        DoublePoint vertex = first.vertexPin.getCenterPointD();
        DoublePoint end = first.endPin.getCenterPointD();
        Screen.drag(first.endPin, end.x, end.y, vertex.x, vertex.y - 50);
        assertEquals(first, activity.selectedPin);
        assertEquals(vertex.x, first.endPin.getCenterPointD().x, 1);
        assertEquals(vertex.y - 50, first.endPin.getCenterPointD().y, 1);
        assertTrue(Screen.labels(activity.pinView).contains("90°"));

        // -500 lies above the overlay, and the point is held at its top edge.
        Screen.drag(first.endPin, vertex.x, vertex.y - 50, vertex.x, -500);
        assertEquals(0, first.endPin.getCenterPointD().y, 1);
    }

    /**
     * The end point moved above the vertex gives 90°, and rotatePinAngle shows the other side, 360
     * − 90 = 270°. Removing the only angle clears the selection, takes its views off the overlay
     * and dims the remove button to half opacity.
     */
    @Test
    public void removesTheSelectedAngleAndShowsTheOtherSide() throws Exception {
        MainActivity activity = Screen.start();
        Screen.click(activity, "addPin");
        AnglePinView pin = activity.selectedPin;
        Screen.settle();
        DoublePoint vertex = pin.vertexPin.getCenterPointD();
        Screen.drag(pin.endPin, pin.endPin.getCenterPointD().x, vertex.y, vertex.x, vertex.y - 50);
        assertTrue(Screen.labels(activity.pinView).contains("90°"));

        Screen.click(activity, "rotatePinAngle");
        assertTrue(Screen.labels(activity.pinView).contains("270°"));

        Screen.click(activity, "removePin");
        assertEquals(0, activity.pinView.pins.length);
        assertNull(activity.selectedPin);
        assertNull(pin.vertexPin.getParent());
        assertEquals(0.5f, activity.removePinButton.getAlpha(), 0f);
    }

    /**
     * In five-point mode the vertex is where the lines through each outer point and its handle
     * cross. Here each pair lies on a diagonal through the old vertex, one going up-left and one
     * up-right. Those lines cross at the vertex at a right angle, so the label reads 90°, and the
     * vertex pin hides while the handles show.
     */
    @Test
    public void fivePointsPutTheVertexWhereTheHandleLinesCross() throws Exception {
        MainActivity activity = Screen.start();
        Screen.click(activity, "addPin");
        AnglePinView pin = activity.selectedPin;
        Screen.settle();
        pin.setExpanded(true);
        DoublePoint vertex = pin.vertexPin.getCenterPointD();
        pin.startHandle.setCenterPointD(new DoublePoint(vertex.x - 40, vertex.y - 40));
        pin.endHandle.setCenterPointD(new DoublePoint(vertex.x + 40, vertex.y - 40));
        pin.startPin.setCenterPointD(new DoublePoint(vertex.x - 80, vertex.y - 80));
        pin.endPin.setCenterPointD(new DoublePoint(vertex.x + 80, vertex.y - 80));

        assertEquals(Arrays.asList("90°"), Screen.labels(activity.pinView));
        assertEquals(vertex.x, pin.vertexPin.getCenterPointD().x, 0.5);
        assertEquals(vertex.y, pin.vertexPin.getCenterPointD().y, 0.5);
        assertEquals(View.VISIBLE, pin.startHandle.getVisibility());
        assertEquals(View.INVISIBLE, pin.vertexPin.getVisibility());
    }

    @Test
    public void anAngleInACornerKeepsItsSideAndLabelWhenNeitherSideHasRoom() {
        MainActivity activity = Screen.start();
        Screen.click(activity, "addPin");
        AnglePinView pin = activity.selectedPin;
        Screen.settle();
        // The arms' two bisectors point up-right and down-left, off the overlay within 75 px.
        pin.vertexPin.setCenterPointD(new DoublePoint(20, 20));
        pin.startPin.setCenterPointD(new DoublePoint(102, 77));
        pin.endPin.setCenterPointD(new DoublePoint(8.5, 3.6));
        // side records the side shown before layout. With no room on either side, exactly one
        // label must appear and side must be unchanged afterwards.
        boolean side = pin.enabled;

        assertEquals(1, Screen.labels(activity.pinView).size());
        assertEquals(side, pin.enabled);
    }

    /**
     * Recreating the activity must bring back the photo, both angles with the moved end point
     * within a pixel, and the selected index. Switching the system auto-rotate setting on or off
     * then moves the requested orientation between sensor and portrait.
     */
    @Test
    public void keepsThePhotoAnglesAndSelectionAcrossARotation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AnglePinView first = Screen.angleOnPhoto(activity);
        DoublePoint vertex = first.vertexPin.getCenterPointD();
        Screen.drag(first.endPin, first.endPin.getCenterPointD().x, vertex.y, vertex.x + 30, vertex.y + 40);
        DoublePoint end = first.endPin.getCenterPointD();
        Screen.click(activity, "addPin");
        // The index is compared, not the object, since recreation builds new pin views.
        int selected = activity.selectedPin.pinIndex;

        controller.recreate();
        Screen.settle();
        MainActivity recreated = controller.get();
        assertEquals(800, ((BitmapDrawable) recreated.imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(2, recreated.pinView.pins.length);
        assertEquals(selected, recreated.selectedPin.pinIndex);
        DoublePoint restored = recreated.pinView.pins[0].endPin.getCenterPointD();
        assertEquals(end.x, restored.x, 1);
        assertEquals(end.y, restored.y, 1);

        ContentResolver resolver = recreated.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // notifyChange is sent by hand so observers of the setting's uri hear of the write.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        Screen.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, recreated.getRequestedOrientation());
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        Screen.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recreated.getRequestedOrientation());
    }

    /**
     * Readings of 95, 270, 340 and 200 degrees map to rotations 90, 270, 0 and 180. A reading of
     * 135 and ORIENTATION_UNKNOWN both leave the previous rotation in place.
     */
    @Test
    public void tracksTheDeviceRotationByZonesAndIgnoresTheGaps() {
        MainActivity activity = Screen.start();
        RotationListener watcher = activity.orientationListener;
        watcher.onOrientationChanged(95);
        assertEquals(Surface.ROTATION_90, activity.deviceRotation);
        watcher.onOrientationChanged(135);
        assertEquals(Surface.ROTATION_90, activity.deviceRotation);
        watcher.onOrientationChanged(270);
        assertEquals(Surface.ROTATION_270, activity.deviceRotation);
        watcher.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(Surface.ROTATION_270, activity.deviceRotation);
        watcher.onOrientationChanged(340);
        assertEquals(Surface.ROTATION_0, activity.deviceRotation);
        watcher.onOrientationChanged(200);
        assertEquals(Surface.ROTATION_180, activity.deviceRotation);
    }

    /**
     * angleAt measures from the start arm to the end arm in one direction, so swapping the arms
     * turns 90° into 270°. Opposite arms give 180°, and a start point on the vertex gives NaN,
     * which formats as 0°.
     */
    @Test
    public void measuresRightReflexAndDegenerateAnglesAndFormatsThem() {
        PinView pinView = Screen.start().pinView;
        DoublePoint vertex = new DoublePoint(0, 0);
        assertEquals(90, pinView.angleAt(new DoublePoint(10, 0), vertex, new DoublePoint(0, 10), false), 1e-6);
        assertEquals(270, pinView.angleAt(new DoublePoint(0, 10), vertex, new DoublePoint(10, 0), false), 1e-6);
        assertEquals(180, pinView.angleAt(new DoublePoint(-5, 0), vertex, new DoublePoint(7, 0), false), 1e-6);
        double degenerate = pinView.angleAt(vertex, vertex, new DoublePoint(10, 0), false);
        assertTrue(Double.isNaN(degenerate));
        assertEquals("0°", pinView.formatAngle(degenerate));

        assertEquals("90°", pinView.formatAngle(90));
        // Fractions become minutes and seconds. 10.5° leaves 0.5 × 60 = 30'. 30.5078125° leaves
        // 0.5078125 × 60 = 30.46875', so 30' and then 0.46875 × 60 = 28.125, shown as 28″.
        assertEquals("10°30'", pinView.formatAngle(10.5));
        assertEquals("30°30'28″", pinView.formatAngle(30.5078125));
        // Offsets of 3 and 4 give a distance of 5.
        assertEquals(5.0, pinView.distance(new DoublePoint(1, 1), new DoublePoint(4, 5)), 1e-9);
        // The expected result is the direction from the vertex to (10, 0) turned 90° and taken at
        // length 5, which lands on (0, 5).
        DoublePoint turned = pinView.offsetPoint(new DoublePoint(10, 0), vertex, 90f, 5f);
        assertEquals(0, turned.x, 1e-6);
        assertEquals(5, turned.y, 1e-6);
    }

    /**
     * Writes a SavedPinState into a Parcel and reads it back through CREATOR. All ten coordinates,
     * the three colours, the index, the stroke width, the pin size and both flags must come back
     * intact.
     */
    @Test
    public void anAngleSurvivesAParcel() {
        SavedPinState state = new SavedPinState(new DoublePoint(1, 2), new DoublePoint(3, 4), new DoublePoint(5, 6),
                Color.RED, Color.GREEN, Color.BLUE, 4.5f, 33f, false, true, new DoublePoint(7, 8), new DoublePoint(9, 10), 12);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it is rewound to 0
        // before reading.
        parcel.setDataPosition(0);
        SavedPinState read = SavedPinState.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0),
                Arrays.asList(read.point1X, read.point1Y, read.point2X, read.point2Y, read.point3X, read.point3Y,
                        read.point4X, read.point4Y, read.point5X, read.point5Y));
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE, 12), Arrays.asList(read.lineColor, read.fillColor, read.accentColor, read.pinIndex));
        assertEquals(4.5f, read.strokeWidth, 0f);
        assertEquals(33f, read.pinSize, 0f);
        assertFalse(read.filled);
        assertTrue(read.expanded);
    }
}
