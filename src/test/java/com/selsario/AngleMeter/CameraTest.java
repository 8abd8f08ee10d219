/*
 * Drives MainActivity's camera flow end to end against a registered back camera. Before each test,
 * registerBackCamera adds camera "0" with a 1280 x 720 preview size and a 640 x 480 JPEG size.
 * withPreview starts the screen, grants the camera permission and clicks the camera button, and
 * awaitPreview polls until the controller is ready. takePhoto clicks again and, once the camera's
 * handler is set, calls CaptureReader.deliver, which invokes the app's own image listener on the
 * last reader whose surface was fetched. The results are read back from the activity's fields and
 * from the bitmap in imageView's drawable.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.provider.Settings;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.camera.Camera2Preview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * The live camera and its photo, and the camera's return after a cancelled pick or menu. The
 * camera is a device: Robolectric's camera shadows stand in for it, with a back camera registered.
 * They give the SurfaceView no surface and deliver no frame, so the device's stand-in below gives
 * the view a surface and hands the capture reader one JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.DisplaySurface.class, CameraTest.CaptureReader.class})
public class CameraTest {
    // PREVIEW is also the size of the surface the SurfaceView gets. STILL is the size every
    // JpegImage reports, and the photo tests compare against it, turned or not.
    static final Size PREVIEW = new Size(1280, 720);
    static final Size STILL = new Size(640, 480);

    /** The display's surface behind the SurfaceView. */
    @Implements(SurfaceView.class)
    public static class DisplaySurface extends ShadowSurfaceView {
        /**
         * Made once per shadowed SurfaceView, so every getHolder call returns the same holder and
         * surface. The surface comes from a PRIVATE-format reader at the preview size that holds
         * up to two images.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = ImageReader.newInstance(PREVIEW.getWidth(), PREVIEW.getHeight(), ImageFormat.PRIVATE, 2).getSurface();

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Override
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The sensor's output: the last reader made gets the still, as one JPEG in its plane. */
    @Implements(ImageReader.class)
    public static class CaptureReader extends ShadowImageReader {
        /**
         * Static and never reset, so it carries across tests. Each reader whose surface is fetched
         * overwrites it, so deliver reaches whichever reader asked last.
         */
        static ImageReader last;
        @RealObject ImageReader reader;

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            last = reader;
            return super.nativeGetSurface();
        }

        /**
         * Each call makes a fresh image whose bytes encode an all-black JPEG at the reader's size,
         * while the image itself reports STILL's size.
         */
        @Implementation
        protected Image acquireLatestImage() {
            return new JpegImage(jpeg(reader.getWidth(), reader.getHeight()));
        }

        /** Delivers the still to the app's listener, as the camera does once it has captured. */
        static void deliver() {
            // mListener is ImageReader's private field for the listener the app set. Calling it
            // directly runs onImageAvailable on the test thread rather than on the listener's
            // handler. If the app has not set a listener yet, this throws a NullPointerException,
            // which is why takePhoto waits first.
            ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(last, "mListener");
            listener.onImageAvailable(last);
        }
    }

    // Holds only what a JPEG image needs: one plane with the encoded bytes, strides of 0 and a
    // close that does nothing. Each getBuffer call wraps the array afresh, so every read of the
    // plane starts at position 0.
    static final class JpegImage extends Image {
        private final byte[] bytes;

        JpegImage(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return STILL.getWidth(); }
        @Override public int getHeight() { return STILL.getHeight(); }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return 0; }
                @Override public int getPixelStride() { return 0; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
            }};
        }
    }

    // ImageIO encodes the blank image into a memory stream. Its checked IOException is turned into
    // an AssertionError, so any failure fails the test.
    static byte[] jpeg(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void registerBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(PREVIEW).addOutputSize(0x21 /* the HAL format of JPEG */, STILL).build());
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // The id "0" is the one showsTheFirstCamerasPreviewSizedToTheScreen expects the app to
        // choose.
        shadowOf(manager).addCamera("0", characteristics);
    }

    /** Waits for the camera's session, configured on its own thread. */
    static void awaitPreview(MainActivity activity) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, settling the screen after
        // each sleep. The loop ends once the controller exists and isRunning() returns false. On
        // timeout, the line after the loop fails the test.
        for (int i = 0; i < 200 && (activity.cameraController == null || activity.cameraController.isRunning()); i++) {
            Thread.sleep(10);
            Screen.settle();
        }
        assertFalse(activity.cameraController.isRunning());
    }

    static MainActivity withPreview() throws InterruptedException {
        MainActivity activity = Screen.start();
        // The permission is granted before the click, unlike in aDeniedCameraSaysSoAndStaysOff,
        // which clicks without it.
        Screen.grant(Manifest.permission.CAMERA);
        Screen.click(activity, "cameraBtnPressed");
        awaitPreview(activity);
        return activity;
    }

    static Bitmap takePhoto(MainActivity activity) throws InterruptedException {
        // Kept in a local, because the activity's cameraController becomes null once the photo is
        // taken.
        Camera2Preview camera = (Camera2Preview) activity.cameraController;
        Screen.click(activity, "cameraBtnPressed");
        // Waits up to about two seconds for the camera's handler, then 100 ms more before
        // delivering, since deliver needs the app's image listener to be set on the reader
        // already.
        for (int i = 0; i < 200 && camera.handler == null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        CaptureReader.deliver();
        Screen.settle();
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    @Test
    public void showsTheFirstCamerasPreviewSizedToTheScreen() throws Exception {
        MainActivity activity = withPreview();
        assertTrue(activity.cameraActive);
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals("0", ((Camera2Preview) activity.cameraController).cameraId);
        // 720 x 1280 fitted into the 320 x 470 screen.
        assertEquals(264, activity.cameraView.getLayoutParams().width);
        // The height fills the full 470, and the width is 470 × 720 / 1280 = 264.375, giving 264.
        // Filling the 320 width instead would need 320 × 1280 / 720 ≈ 569 of height, which does
        // not fit.
        assertEquals(470, activity.cameraView.getLayoutParams().height);
    }

    @Test
    public void takesOnePhotoTurnedForAPortraitDeviceAndClosesTheCamera() throws Exception {
        MainActivity activity = withPreview();
        Bitmap photo = takePhoto(activity);
        assertNotNull(photo);
        // The portrait turn swaps the still's sides, so 640 x 480 comes out 480 wide and 640 high.
        assertEquals(STILL.getHeight(), photo.getWidth());
        assertEquals(STILL.getWidth(), photo.getHeight());
        assertFalse(activity.cameraActive);
        assertNull(activity.cameraController);
        assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
    }

    @Test
    public void withAutoRotateOnThePhotoIsTurnedByTheDeviceRotationToo() throws Exception {
        // With auto-rotate on and the orientation listener told 90 degrees, the extra quarter turn
        // cancels the portrait one, so the photo keeps its 640 x 480 shape.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        MainActivity activity = withPreview();
        activity.orientationListener.onOrientationChanged(90);
        Bitmap photo = takePhoto(activity);
        assertEquals(STILL.getWidth(), photo.getWidth());
        assertEquals(STILL.getHeight(), photo.getHeight());
    }

    @Test
    public void aDisconnectedCameraTakesNoPhotoAndTheAppGoesOn() throws Exception {
        MainActivity activity = withPreview();
        Camera2Preview camera = (Camera2Preview) activity.cameraController;
        // After the disconnect, the click takes no photo: the old controller's handler stays null
        // and imageView's bitmap is still null.
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
        Screen.settle();
        Screen.click(activity, "cameraBtnPressed");
        assertNull(camera.handler);
        assertNull(((BitmapDrawable) activity.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void aDeniedCameraSaysSoAndStaysOff() {
        MainActivity activity = Screen.start();
        Screen.click(activity, "cameraBtnPressed");
        // Robolectric shows no permission dialog, so the test answers the request itself by
        // calling onRequestPermissionsResult with a denial.
        activity.onRequestPermissionsResult(200, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You can't use camera without permission", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.cameraActive);
        assertEquals(View.INVISIBLE, activity.cameraView.getVisibility());
    }

    @Test
    public void thePreviewComesBackAfterAPause() throws Exception {
        Screen.grant(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Screen.click(activity, "cameraBtnPressed");
        awaitPreview(activity);
        // Pausing must release the controller, and resuming must start a new session without
        // another click.
        controller.pause();
        assertNull(activity.cameraController);
        controller.resume();
        awaitPreview(activity);
        assertTrue(activity.cameraActive);
    }

    @Test
    public void aCancelledPickOrMenuBringsTheCameraBack() throws Exception {
        MainActivity activity = withPreview();
        Screen.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screen.click(activity, "btnPressed");
        assertFalse(activity.cameraActive);
        // Screen.answer gives the activity a cancelled result with no data for the pick that
        // btnPressed started.
        Screen.answer(activity, Activity.RESULT_CANCELED, null);
        awaitPreview(activity);
        assertTrue(activity.cameraActive);

        Screen.click(activity, "documentBtnPressed");
        assertFalse(activity.cameraActive);
        // Choosing the dialog's item at index 3 must bring the camera back as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        awaitPreview(activity);
        assertTrue(activity.cameraActive);

        Screen.click(activity, "documentBtnPressed");
        // Cancelling the dialog instead of choosing an item must do the same; settle first runs
        // the cancel callback the dialog queued.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screen.settle();
        awaitPreview(activity);
        assertTrue(activity.cameraActive);
    }

    @Test
    public void onlyPhotosOf25MegapixelsOrMoreAreScaledWhenMemoryAllows() {
        MainActivity activity = Screen.start();
        // A 300 x 200 bitmap of 60000 pixels is only turned, to 200 x 300.
        activity.setCapturedImage(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        Bitmap small = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(200, small.getWidth());
        assertEquals(300, small.getHeight());

        // 5000 x 6000 is 3e7 pixels, over 2.5e7, so each side is multiplied by 2.5e7 / 3e7 = 5/6
        // and the image is turned. 6000 becomes a width of 5000, and 5000 becomes a height of
        // about 4167, within 2 pixels.
        activity.setCapturedImage(Bitmap.createBitmap(5000, 6000, Bitmap.Config.ARGB_8888));
        Bitmap large = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(6000 * 2.5e7 / 3e7, large.getWidth(), 2);
        assertEquals(5000 * 2.5e7 / 3e7, large.getHeight(), 2);
    }
}
