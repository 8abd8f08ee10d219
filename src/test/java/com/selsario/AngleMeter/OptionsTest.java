/*
 * Drives the main screen and its options screen through Robolectric as a user would, then checks
 * what reaches the selected angle. A test opens the options from the main toolbar with
 * openOptions, starts ColorButtonSellectorActivity with the very intent that was sent, answers any
 * colour-picker request by hand, and ends with save, which hands the options result back to the
 * main screen. The started record from openOptions must be kept and passed to save, because the
 * main screen matches the answer to that request. The last two tests drive ColorSellectorActivity
 * alone: its touch handling, its state across recreation and its result.
 */
package com.selsario.AngleMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import app.camera.AnglePinView;
import app.camera.Utils;

import c.b.a.a.d_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The options screen styles the selected angle; the colour picker picks a colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

    /**
     * Runs before each test, so the d_2.own calls in the unlock test come after this reset and
     * within that one test.
     */
    @Before
    public void emptyStore() {
        d_2.reset();
    }

    /** Opens the options screen from the main screen's button, as the app starts it. */
    static ShadowActivity.IntentForResult openOptions(MainActivity main) {
        // Goes through Screen.click, which finds the toolbar button whose onClick names this
        // handler and lets posted work run.
        Screen.click(main, "colorBtnPressed");
        // Robolectric hands out each started-for-result record once, so a second openOptions needs
        // a second click.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 is the one the main screen's result handling is expected to match when
        // save replays the answer.
        assertEquals(1, started.requestCode);
        return started;
    }

    static ColorButtonSellectorActivity startOptions(Intent intent) {
        // setup runs create, start and resume, and settle then lets posted layout run, so the
        // option controls are measured before tests touch them.
        ColorButtonSellectorActivity options = Robolectric.buildActivity(ColorButtonSellectorActivity.class, intent).setup().get();
        Screen.settle();
        return options;
    }

    /** Saves the options screen and hands its answer to the main screen. */
    static void save(MainActivity main, ShadowActivity.IntentForResult started, ColorButtonSellectorActivity options) {
        // The save menu item must set RESULT_OK and a result intent, or the next assertion fails
        // before main sees anything.
        shadowOf(options).clickMenuItem(R.id.save_menu);
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // Replays the options result against the original request intent, so main's result
        // handling runs as if the options activity had finished.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        Screen.settle();
    }

    @Test
    public void stylesTheSelectedAngleWithAPickedColourWhileThePaidOptionsStayLocked() {
        MainActivity main = Screen.start();
        Screen.click(main, "addPin");
        AnglePinView pin = main.selectedPin;
        // Sets the accent colour on the pin before the options intent is built, so the intent is
        // made from the pin's current fields.
        pin.accentColor = Color.BLUE;
        ShadowActivity.IntentForResult started = openOptions(main);
        // Slot 0 of the int array carries the line colour and slot 3 the stroke width mapped
        // through Utils.toStep over the range 2 to 6.
        int[] sent = started.intent.getIntArrayExtra("pinOptions");
        assertEquals(pin.lineColor, sent[0]);
        assertEquals(Utils.toStep(pin.strokeWidth, 2, 6), sent[3]);

        ColorButtonSellectorActivity options = startOptions(started.intent);
        // Slots 0 to 2 are colour options; each rectangle must show the colour sent in the same
        // slot.
        for (int slot = 0; slot <= 2; slot++) {
            assertEquals(sent[slot], shown(options.options[slot].control));
        }
        options.options[0].control.performClick();
        // Clicking a colour option starts the picker for a result, with the option's title passed
        // as menuName.
        ShadowActivity.IntentForResult picker = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(ColorSellectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(options.getString(R.string.line_color), picker.intent.getStringExtra("menuName"));
        // Answers the picker directly with magenta under "pinColor", the extra name the options
        // screen reads.
        shadowOf(options).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("pinColor", Color.MAGENTA));

        // With nothing owned, slots 3 to 6 stay disabled and each lock view carries its option as
        // tag.
        for (int slot = 3; slot <= 6; slot++) {
            assertFalse(options.options[slot].control.isEnabled());
            assertEquals(options.options[slot], options.options[slot].lock.getTag());
        }
        // A press and release on the locked seek bar must not move it: the width saved below stays
        // 3.
        options.options[3].control.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_DOWN, 300, 10));
        options.options[3].control.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_UP, 300, 10));

        save(main, started, options);
        assertEquals(Color.MAGENTA, pin.lineColor);
        assertEquals(3f, pin.strokeWidth, 0f);
    }

    /** The colour that a colour option's rectangle shows. */
    static int shown(View control) {
        // Casts the control to RectangleWithShadow and reads the solid colour of its colour view's
        // GradientDrawable; a control of another type throws ClassCastException.
        return ((GradientDrawable) ((RectangleWithShadow) control).colorView.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void anOwnedItemUnlocksItsOptionAndTheChangeReachesTheAngle() {
        // Owning these two items before the main screen starts makes the options screen see them
        // when it builds its locks.
        d_2.own("com.example.anglemeter.line_thickness");
        d_2.own("com.example.anglemeter.point_count");
        MainActivity main = Screen.start();
        Screen.click(main, "addPin");
        AnglePinView pin = main.selectedPin;
        ShadowActivity.IntentForResult started = openOptions(main);
        ColorButtonSellectorActivity options = startOptions(started.intent);

        assertTrue(options.options[3].control.isEnabled());
        // An unlocked option has its lock view taken out of the layout, not only hidden.
        assertNull(options.options[3].lock.getParent());
        assertFalse(options.options[4].control.isEnabled());
        ((SeekBar) options.options[3].control).setProgress(100);
        // Clicking option 6 must set the pin's expanded flag once saved.
        options.options[6].control.performClick();

        save(main, started, options);
        assertEquals(6f, pin.strokeWidth, 0f);
        assertTrue(pin.expanded);
        // The two static flags are expected to stay false and become true respectively after save.
        assertFalse(ColorButtonSellectorActivity.lineSizeEnabled);
        assertTrue(ColorButtonSellectorActivity.pointSizeEnabled);
    }

    @Test
    public void withoutASelectionTheDefaultsAreShownAndTheAnglesStayAsTheyWere() {
        MainActivity main = Screen.start();
        // Adding a second angle and then removing it leaves no angle selected while the first one
        // stays on screen.
        Screen.click(main, "addPin");
        AnglePinView kept = main.selectedPin;
        Screen.click(main, "addPin");
        Screen.click(main, "removePin");
        int lineColor = kept.lineColor;

        ShadowActivity.IntentForResult started = openOptions(main);
        // With no selection the sent array starts from PinDefaults rather than from any pin.
        assertEquals(app.camera.PinDefaults.defaultLineColor, started.intent.getIntArrayExtra("pinOptions")[0]);
        ColorButtonSellectorActivity options = startOptions(started.intent);
        options.options[0].control.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(options).getNextStartedActivityForResult();
        shadowOf(options).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("pinColor", Color.CYAN));
        save(main, started, options);
        // Saving a picked cyan must leave the unselected angle's line colour as it was.
        assertEquals(lineColor, kept.lineColor);
    }

    @Test
    public void thePickerTakesAHueAndAShadeReturnsTheLastAndKeepsItAcrossARotation() {
        // menuName is passed in and must come back unchanged in the picker's result.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("menuName", "Arc colour");
        ActivityController<ColorSellectorActivity> controller = Robolectric.buildActivity(ColorSellectorActivity.class, intent).setup();
        ColorSellectorActivity picker = controller.get();
        Screen.settle();
        Colorimeter colorimeter = (Colorimeter) picker.findViewById(R.id.colorimeter);
        ColorSelector shades = picker.colorSelector;

        // The spectrum's centre in the colorimeter's own coordinates; touching 20 px right of it
        // is expected to give a strong red with little green.
        float centreX = colorimeter.spectrum.getX() + colorimeter.spectrum.getWidth() / 2f;
        float centreY = colorimeter.spectrum.getY() + colorimeter.spectrum.getHeight() / 2f;
        colorimeter.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_DOWN, centreX + 20, centreY));
        assertTrue(Color.red(colorimeter.pinColor) > 200 && Color.green(colorimeter.pinColor) < 80);
        // The shade bar follows the hue picked on the colorimeter.
        assertEquals(colorimeter.pinColor, shades.color);

        // Touching the shade bar at 30 % and then moving to 70 % of its width gives two different
        // colours, the first with more red.
        shades.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_DOWN, shades.getWidth() * 0.3f, 10));
        int first = picker.pinColor;
        shades.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_MOVE, shades.getWidth() * 0.7f, 10));
        int second = picker.pinColor;
        assertNotEquals(first, second);
        assertTrue(Color.red(first) > Color.red(second));

        // Recreation must keep the last picked colour, here the 70 % shade.
        controller.recreate();
        Screen.settle();
        ColorSellectorActivity recreated = controller.get();
        assertEquals(second, recreated.pinColor);
        recreated.colorSelector.dispatchTouchEvent(Screen.touch(MotionEvent.ACTION_DOWN, shades.getWidth() * 0.3f, 10));
        // Asks for a fresh layout after the touch, so the check below also covers the colour
        // surviving a layout pass.
        recreated.colorSelector.requestLayout();
        Screen.settle();
        assertEquals(first, recreated.pinColor);

        shadowOf(recreated).clickMenuItem(R.id.save_menu);
        assertEquals(Activity.RESULT_OK, shadowOf(recreated).getResultCode());
        // The result returns the last picked colour under "pinColor"; 0 would mean the extra is
        // missing.
        assertEquals(first, shadowOf(recreated).getResultIntent().getIntExtra("pinColor", 0));
        assertEquals("Arc colour", shadowOf(recreated).getResultIntent().getCharSequenceExtra("menuName").toString());
    }

    @Test
    public void goingBackFromThePickerReturnsNothing() {
        ColorSellectorActivity picker = Robolectric.buildActivity(ColorSellectorActivity.class, new Intent()).setup().get();
        // The action bar's up button must finish the picker without setting a result, which leaves
        // RESULT_CANCELED.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
