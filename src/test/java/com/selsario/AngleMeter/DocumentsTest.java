/*
 * Drives the main screen through its document menu and checks four things: a project file that is
 * saved and opened again, the shown photo saved as a JPEG, saves and loads that fail, and the
 * review prompt that follows a confirmation dialog. Most tests take the same path through the
 * helpers. menu picks an entry from the document dialog, and the test answers the document request
 * it started with a temporary file through Robolectric's activity shadow. await then polls until a
 * confirmation dialog with the expected text shows, or until the progress bar leaves the layout.
 * Streams registered on the shadow content resolver decide where bytes go and how writes fail, and
 * FullMediaStore models a media store that adds no entry.
 */
package com.selsario.AngleMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import app.camera.AnglePinView;
import app.camera.DoublePoint;
import app.camera.ProjectData;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Save and open a project, save as image, and the review after a confirmation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {

    /** Chooses an entry of the document menu: 0 save, 1 save as image, 2 load, 3 cancel. */
    static void menu(MainActivity activity, int entry) {
        // Both storage permissions are granted before the menu is clicked, so each document action
        // starts with access already given.
        Screen.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen.click(activity, "documentBtnPressed");
        // clickOnItem picks by position in the latest alert dialog's list, so the entry numbers in
        // the doc comment must match the dialog's item order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // Settling runs the work the click posted to the main looper before the caller inspects
        // the started activities.
        Screen.settle();
    }

    /** Waits for the background task to hand its result to the screen. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds in all, and settles the
        // looper each round so results that a background thread posted to the main thread get
        // delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Screen.settle();
        }
        // The condition is checked once more after the loop, so a condition that is never met
        // fails here instead of letting later assertions run on an unfinished screen.
        assertTrue(done.getAsBoolean());
    }

    /**
     * True only when the latest alert dialog is still showing and some view in its window shows
     * the given text, so a dismissed confirmation or a dialog with other text does not count.
     */
    static boolean confirmed(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the search string, ignoring
        // case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return dialog.isShowing() && !found.isEmpty();
    }

    /**
     * Treats the screen as idle when no direct child of mainLayout is a ProgressBar; only direct
     * children are checked.
     */
    static boolean idle(MainActivity activity) {
        for (int i = 0; i < activity.mainLayout.getChildCount(); i++) {
            if (activity.mainLayout.getChildAt(i) instanceof ProgressBar) {
                return false;
            }
        }
        return true;
    }

    /** Saves the project through the menu into a new file and gives the file. */
    static File saveProject(MainActivity activity) throws Exception {
        // Entry 0 is save, and the screen answers with an ACTION_CREATE_DOCUMENT request under
        // code 43 that proposes the name project.json.
        menu(activity, 0);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(43, create.requestCode);
        assertEquals("project.json", create.intent.getStringExtra(Intent.EXTRA_TITLE));
        // A real temporary file sits behind the uri, so the saved JSON can later be read from disk
        // and opened again.
        File file = File.createTempFile("project", ".json");
        Uri uri = Uri.fromFile(file);
        // With the stream registered on the shadow resolver, any output stream the screen opens
        // for this uri writes into the file.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, new FileOutputStream(file));
        // Handing back RESULT_OK with the uri as data plays the part of the system document
        // picker.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A save counts as finished when the confirmation with the saveDocAlert text is up; the
        // dialog is left open for the caller.
        await(() -> confirmed(activity.getString(R.string.saveDocAlert)));
        return file;
    }

    static void openProject(MainActivity activity, File file) throws Exception {
        // Entry 2 is load, answered with an ACTION_OPEN_DOCUMENT request under code 42.
        menu(activity, 2);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(42, open.requestCode);
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Loading shows no confirmation, so completion is judged by the progress bar leaving the
        // layout.
        await(() -> idle(activity));
    }

    /**
     * Builds two angles, saves, clears the screen and reopens the file. The first angle's end
     * point is moved away from its default, and the second is styled through the options result.
     * After reopening, the test expects the 800 by 600 photo, every point to the rounded pixel and
     * the second angle's style.
     */
    @Test
    public void savesAndOpensAProjectWithItsPhotoAnglesAndStyles() throws Exception {
        MainActivity activity = Screen.start();
        AnglePinView plain = Screen.angleOnPhoto(activity);
        DoublePoint end = plain.endPin.getCenterPointD();
        // Moving the end point 40 px left and 70 px up lets the test tell a restored saved
        // position from a default one.
        Screen.drag(plain.endPin, end.x, end.y, end.x - 40, end.y - 70);
        Screen.click(activity, "addPin");
        // Feeds the options screen's answer in directly as request 1. Afterwards pins[1] must
        // carry the three colours as its line, fill and accent colours, match the stroke width and
        // pin size read from styled, and be expanded but not filled.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pinOptions",
                new int[] {Color.RED, Color.BLUE, Color.GREEN, 75, 50, 1, 1, 1}));
        AnglePinView styled = activity.selectedPin;
        Screen.settle();
        // The snapshot is taken after settling, so layout has placed the points before they are
        // read.
        SavedAngles before = new SavedAngles(activity);

        File file = saveProject(activity);
        // Dismisses the save confirmation so the screen is free for the next use of the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.click(activity, "removeImage");
        // removeImage also drops the angles, so any angle found after opening can only have come
        // from the file.
        assertEquals(0, activity.pinView.pins.length);

        openProject(activity, file);
        // The project brings back the photo at its full 800 by 600 pixels.
        assertEquals(800, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(600, ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap().getHeight());
        Screen.settle();
        // Rounding to whole pixels absorbs drift that does not cross a half-pixel boundary, while
        // a point off by a full pixel or more fails.
        assertEquals(before.toString(), new SavedAngles(activity).toString());
        // Index 1 is the angle added second, the styled one, so pins must keep their order through
        // save and load.
        AnglePinView loaded = activity.pinView.pins[1];
        assertEquals(Color.RED, loaded.lineColor);
        assertEquals(Color.BLUE, loaded.fillColor);
        assertEquals(Color.GREEN, loaded.accentColor);
        assertEquals(styled.strokeWidth, loaded.strokeWidth, 0.01f);
        assertEquals(styled.pinSize, loaded.pinSize, 0.01f);
        assertTrue(loaded.expanded);
        assertFalse(loaded.filled);
    }

    /** Each angle's points, rounded, as text. */
    static final class SavedAngles {
        /**
         * Holds "x,y " for the start, vertex and end of each pin in pin order, so two snapshots
         * are equal only when count, order and positions all agree.
         */
        final StringBuilder text = new StringBuilder();

        SavedAngles(MainActivity activity) {
            for (AnglePinView pin : activity.pinView.pins) {
                for (View point : new View[] {pin.startPin, pin.vertexPin, pin.endPin}) {
                    DoublePoint centre = ((app.camera.PinHandleView) point).getCenterPointD();
                    // Example: a centre at (120.4, 80.6) is written as "120,81 ".
                    text.append(Math.round(centre.x)).append(',').append(Math.round(centre.y)).append(' ');
                }
            }
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }

    /**
     * A project saved with no photo has no image key, and opening it gives back its one angle and
     * an empty image view. A second open goes through a stream whose available() reports zero and
     * must still read the whole file.
     */
    @Test
    public void aProjectWithoutAPhotoRestoresItsAnglesAlone() throws Exception {
        MainActivity activity = Screen.start();
        Screen.click(activity, "addPin");
        Screen.settle();
        File file = saveProject(activity);
        // The saved file is parsed straight from disk to check that the JSON has no image entry at
        // all.
        assertFalse(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).has("image"));
        Screen.click(activity, "removeImage");

        openProject(activity, file);
        assertEquals(1, activity.pinView.pins.length);
        // The image view keeps a BitmapDrawable, but its bitmap is null.
        assertNull(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());

        // A provider's stream may tell less than it holds, here nothing.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.fromFile(file), new FilterInputStream(new FileInputStream(file)) {
            @Override
            public int available() {
                return 0;
            }
        });
        Screen.click(activity, "removeImage");
        openProject(activity, file);
        // The angle still loads, so the document is read until the stream ends rather than only as
        // far as available() promised.
        assertEquals(1, activity.pinView.pins.length);
    }

    /**
     * Tries two failing targets in turn. After each one the save confirmation must not show, the
     * window must accept touches, and the orientation must be the one the screen had before the
     * save.
     */
    @Test
    public void aProjectThatCannotBeWrittenIsNotCalledSavedAndTheScreenStaysUsable() throws Exception {
        MainActivity activity = Screen.start();
        Screen.click(activity, "addPin");
        File file = File.createTempFile("project", ".json");
        Uri full = Uri.fromFile(file);
        // Only write(byte[]) throws, with a disk-full message, so this save opens its stream and
        // then fails while writing.
        shadowOf(activity.getContentResolver()).registerOutputStream(full, new FileOutputStream(file) {
            @Override
            public void write(byte[] bytes) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        // Orientation is read before any save, to compare against after each failed attempt.
        int orientation = activity.getRequestedOrientation();
        // The first uri names a child of an ordinary file, so no stream can be opened for it; the
        // second opens but fails on write.
        for (Uri uri : new Uri[] {Uri.fromFile(new File(file, "missing.json")), full}) {
            menu(activity, 0);
            // Answers whatever request the menu started with the target uri, without checking its
            // action again.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
            await(() -> idle(activity));
            assertFalse(confirmed(activity.getString(R.string.saveDocAlert)));
            // A cleared FLAG_NOT_TOUCHABLE means the window takes touches again after the failed
            // save.
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            assertEquals(orientation, activity.getRequestedOrientation());
        }
    }

    /**
     * An empty file and a file with broken JSON must both load no angles and leave the add and
     * remove buttons working for the next attempt.
     */
    @Test
    public void anEmptyOrBrokenDocumentLoadsNothingAndLeavesTheScreenUsable() throws Exception {
        MainActivity activity = Screen.start();
        File empty = File.createTempFile("empty", ".json");
        File broken = File.createTempFile("broken", ".json");
        // The text is not valid JSON, so this file fails in parsing, while the empty file has no
        // content at all.
        Files.write(broken.toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
        for (File file : new File[] {empty, broken}) {
            openProject(activity, file);
            assertEquals(0, activity.pinView.pins.length);
            // Adding and then removing an angle proves the screen still responds, and the removal
            // returns to zero pins so the next file starts from the same state.
            Screen.click(activity, "addPin");
            assertEquals(1, activity.pinView.pins.length);
            Screen.click(activity, "removePin");
        }
    }

    /**
     * Saving as image stores an 800 px wide JPEG in the media store with the angle lines drawn
     * over the photo.
     */
    @Test
    public void savesTheShownPhotoWithTheAngleLinesAsAJpeg() throws Exception {
        MainActivity activity = Screen.start();
        DoublePoint vertex = Screen.angleOnPhoto(activity).vertexPin.getCenterPointD();
        // Ratio of the saved 800 px width to the photo's shown width, used to turn screen
        // coordinates into saved pixels. For a photo shown 400 px wide the ratio is 2, so a point
        // 30 px left of a vertex at (200, 150) is sampled at pixel (340, 300).
        float scale = 800 / activity.imageView.getImageWidth();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Bytes written to the media store entry under this uri are collected in memory for
        // decoding.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpeg);

        menu(activity, 1);
        await(() -> confirmed(activity.getString(R.string.saveAsImageAlert)));
        // The first insert into the resolver must declare the JPEG MIME type.
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(800, saved.getWidth());
        // The sampled point lies on the start arm, which a new angle draws level with the vertex
        // and to its left; that pixel must be strongly red and blue.
        int onLine = saved.getPixel(Math.round((float) (vertex.x - 30) * scale), Math.round((float) vertex.y * scale));
        // Pixel (50, 50) is away from the lines and is expected to be dark.
        int offLine = saved.getPixel(50, 50);
        assertTrue(Color.red(onLine) > 150 && Color.blue(onLine) > 150);
        assertTrue(Color.red(offLine) < 60 && Color.green(offLine) < 60);
    }

    /**
     * Two failures come in turn: first an entry whose stream fails, then a media store that adds
     * no entry. Both must end without the saved confirmation and without an uncaught exception on
     * any thread.
     */
    @Test
    public void anImageThatCannotBeStoredIsNotCalledSavedAndNothingCrashes() throws Exception {
        MainActivity activity = Screen.start();
        Screen.angleOnPhoto(activity);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions left uncaught on any thread, including a background save thread,
        // which would otherwise escape the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // First the new entry can't be written, then the media store adds no entry at all.
            shadowOf(activity.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
                        @Override
                        public void write(int b) throws IOException {
                            throw new IOException("No space left on device");
                        }

                        @Override
                        public void flush() throws IOException {
                            // flush also writes, so it throws too, and a path that only flushes
                            // fails the same way.
                            write(0);
                        }
                    });
            menu(activity, 1);
            await(() -> idle(activity));
            assertFalse(confirmed(activity.getString(R.string.saveAsImageAlert)));

            // From here the media store authority resolves to FullMediaStore, whose insert returns
            // null.
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullMediaStore());
            menu(activity, 1);
            await(() -> idle(activity));
            assertFalse(confirmed(activity.getString(R.string.saveAsImageAlert)));
            // Checked after both attempts, since either one could have left an uncaught exception.
            assertNull(crash.get());
        } finally {
            // Putting the old handler back keeps this recorder from catching exceptions in later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** A media store with no room: it adds no entry. */
    static final class FullMediaStore extends ContentProvider {
        /**
         * Each method returns null or zero. A null from insert is the case the test needs; the
         * other methods only complete ContentProvider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
    }

    /**
     * The first three starts have no review manager, and the fourth has review info after
     * settling. Confirming an info dialog then starts the review wrapper activity. Running that
     * activity stores rate as true, and the next start has no review manager again.
     */
    @Test
    public void theFourthLaunchAsksForAReviewThatAConfirmationOpensOnce() {
        for (int launch = 1; launch < 4; launch++) {
            assertNull(Screen.start().reviewManager);
        }
        MainActivity fourth = Screen.start();
        Screen.settle();
        assertNotNull(fourth.reviewInfo);

        // Any info dialog serves as the confirmation whose positive button leads to the review.
        MainActivity.showInfoDialog(fourth, "Saved", "The project is saved.");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle();
        Intent review = shadowOf(fourth).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        // The started intent must carry both extras named here.
        assertTrue(review.hasExtra("confirmation_intent") && review.hasExtra("window_flags"));
        Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, review).setup();
        Screen.settle();
        // rate is read from the activity's private preferences, where it must now be true.
        assertTrue(fourth.getPreferences(Context.MODE_PRIVATE).getBoolean("rate", false));
        assertNull(Screen.start().reviewManager);
    }

    /**
     * Parses a hand-written minimal project. The fields present are mapped and missing optional
     * fields take defaults, while a missing required field throws JSONException. A project with a
     * NaN scale factor produces no JSON.
     */
    @Test
    public void aProjectNeedsItsScaleItsAnglesAndTheirPointsAndColours() throws Exception {
        // Each colour is an object of Red, Green, Blue and Alpha, each from 0 to 1.
        String pin = "{\"firstPin\":[1,2],\"secondPin\":[3,4],\"centerPin\":[5,6],"
                + "\"textColor\":{\"Red\":1,\"Green\":0,\"Blue\":0,\"Alpha\":1},"
                + "\"angleColor\":{\"Red\":0,\"Green\":1,\"Blue\":0,\"Alpha\":1},"
                + "\"lineColor\":{\"Red\":0,\"Green\":0,\"Blue\":1,\"Alpha\":0.5}}";
        ProjectData minimal = new ProjectData("{\"scalePoint\":[7,8],\"scaleFactor\":2,\"pins\":[" + pin + "]}");
        assertNull(minimal.image);
        assertEquals(2.0, minimal.scaleFactor, 0);
        assertEquals(1, minimal.pins.length);
        // Alpha 0.5 times 255 is 127.5, and the expected 127 shows the fraction is dropped, not
        // rounded; the JSON lineColor becomes the pin's lineColor.
        assertEquals(Color.argb(127, 0, 0, 255), minimal.pins[0].lineColor);
        // angleColor maps to fillColor, and textColor maps to accentColor.
        assertEquals(Color.GREEN, minimal.pins[0].fillColor);
        assertEquals(Color.RED, minimal.pins[0].accentColor);
        // Fields that are absent take defaults: the default stroke width, zero for the fourth
        // point and -1 for the index.
        assertEquals(app.camera.PinDefaults.defaultStrokeWidth, minimal.pins[0].strokeWidth, 0);
        assertEquals(0, minimal.pins[0].point4X, 0);
        assertEquals(-1, minimal.pins[0].pinIndex);

        // Each of these three must throw: a project without scalePoint, a pin with only firstPin,
        // and a pin whose lineColor key is renamed.
        assertThrows(JSONException.class, () -> new ProjectData("{\"scaleFactor\":2,\"pins\":[]}"));
        assertThrows(JSONException.class, () -> new ProjectData("{\"scalePoint\":[0,0],\"scaleFactor\":2,\"pins\":[{\"firstPin\":[1,2]}]}"));
        assertThrows(JSONException.class, () -> new ProjectData("{\"scalePoint\":[0,0],\"scaleFactor\":2,\"pins\":["
                + pin.replace("\"lineColor\"", "\"otherColor\"") + "]}"));
        // With a NaN scale factor toJson returns null, so a caller has to handle a project that
        // cannot be written as JSON.
        assertNull(new ProjectData(null, new app.camera.SavedPinState[0], Double.NaN, new DoublePoint(0, 0)).toJson());
    }
}
