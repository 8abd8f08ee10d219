/*
 * Static helpers that act for the user in tests: start the main screen, grant permissions, make a
 * photo and pick it, click toolbar buttons, answer started activities, send touches and pinches,
 * and collect the overlay's labels. Almost every action ends with settle, which runs work posted
 * to the paused main looper, so callers can assert right after. click finds buttons by the handler
 * name that the layout's android:onClick gives, and answer replies to the last activity started
 * for a result, so a click that starts one must come before the answer.
 */
package com.selsario.AngleMeter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.camera.AnglePinView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as the user: start the app, pick a photo, touch views, read the angles' labels. */
final class Screen {
    static MainActivity start() {
        // setup drives the activity through create, start, resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets posted work, layout and short delays run. */
    static void settle() {
        // Robolectric keeps the main looper paused; this runs every task due within the next 100
        // ms of its clock, including short postDelayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A JPEG of one colour with a black left half, written to a file. */
    static Uri photo(int width, int height) throws IOException {
        // For 800 x 600 the left 400 px are black and the right half is rgb(30, 160, 60); JPEG at
        // quality 95 keeps colours only near these values.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 160, 60));
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint(Color.BLACK));
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** Picks the photo through the gallery button, the storage permission already given. */
    static void pick(MainActivity activity, Uri photo) {
        // Both storage permissions are granted before the click, so the handler finds them already
        // given.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, "btnPressed");
        // The chosen photo arrives as the data URI of an OK result.
        answer(activity, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Picks an 800 x 600 photo and adds an angle on it; gives the angle. */
    static AnglePinView angleOnPhoto(MainActivity activity) throws IOException {
        pick(activity, photo(800, 600));
        click(activity, "addPin");
        return activity.selectedPin;
    }

    /** Clicks the toolbar button whose android:onClick names the handler. */
    static void click(MainActivity activity, String handler) {
        View button = button(activity.mainLayout, handler);
        // A missing handler fails the test at once instead of clicking nothing.
        if (button == null) {
            throw new AssertionError("no button for " + handler);
        }
        button.performClick();
        settle();
    }

    /**
     * Depth-first through the tree, returning the first match in child order; only non-group views
     * are matched, so a ViewGroup with its own listener is never returned.
     */
    private static View button(View view, String handler) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        } else if (view.hasOnClickListeners()
                && handler.equals(ReflectionHelpers.getField(shadowOf(view).getOnClickListener(), "mMethodName"))) {
            return view;
        }
        return null;
    }

    /** Answers the last activity started for a result. */
    static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Throws NullPointerException when no activity was started for a result since the last one
        // was taken.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
        settle();
    }

    static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter to
        // the views under test.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Drags a point as a finger would, in raw screen coordinates equal to the overlay's. */
    static void drag(View point, double fromX, double fromY, double toX, double toY) {
        // One move jumps straight from the start to the end point, and the up comes at the end
        // point.
        point.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, (float) fromX, (float) fromY));
        point.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (float) toX, (float) toY));
        point.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, (float) toX, (float) toY));
        settle();
    }

    /** Two fingers on the view's middle row moving apart from one span to another. */
    static void pinch(View view, float fromSpan, float toSpan) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // The first finger goes down alone at the left end of the span before the second joins.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - fromSpan / 2, cy));
        // Pointer index 1 in the action marks the second finger as the one going down.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan));
        for (int step = 1; step <= 10; step++) {
            // Ten even steps; for spans 100 to 300 the first move has span 120 and the tenth 300.
            view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10));
        }
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan));
        // The first finger lifts last, at the left end of the final span.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - toSpan / 2, cy));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 placed symmetrically about the centre, the first
     * on the left; x and y precision are 1 and device, edge flags, source and flags are 0.
     */
    private static MotionEvent twoFingers(int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The labels the overlay draws. */
    static List<String> labels(PinView pinView) {
        List<String> texts = new ArrayList<>();
        // Width and height are held at least 1, since Bitmap.createBitmap rejects a zero size
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(pinView.getWidth(), 1), Math.max(pinView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The Canvas subclass records the strings passed to drawTextOnPath in draw order; text
        // drawn any other way is not collected.
        pinView.draw(new Canvas(bitmap) {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
