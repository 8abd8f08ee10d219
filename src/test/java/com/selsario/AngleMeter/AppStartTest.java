/*
 * Launches MainActivity through Robolectric's full setup, then checks the main screen's start
 * state and that the "uses" counter in the activity's preferences rises only on a fresh launch.
 */
package com.selsario.AngleMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens the main screen, and the use counter counts fresh launches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsToTheMainScreenAndCountsFreshLaunches() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertNotNull(activity.imageView);
        assertNotNull(activity.pinView);
        assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(0.5f, activity.removePinButton.getAlpha(), 0f);
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("uses", 0));

        // A recreation hands saved state to the new instance and must leave the count unchanged.
        controller.recreate();
        assertEquals(1, controller.get().getPreferences(Context.MODE_PRIVATE).getInt("uses", 0));

        // getPreferences names its file after the activity's class, so the new MainActivity shares
        // that file and the first controller's activity reads the raised count.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, controller.get().getPreferences(Context.MODE_PRIVATE).getInt("uses", 0));
    }
}
