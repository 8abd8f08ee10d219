/*
 * Runs a camera through the camera2 API: open() sizes the view with updateTransform and opens the
 * first listed camera, onOpened stores the device and passes the activity's holder to setHolder,
 * and that session's onConfigured stores the session and starts the repeating preview request.
 * takePicture() makes a one-image JPEG reader and a new session that captures once, then hands the
 * decoded bitmap to the activity. The fields cameraDevice, captureSession and handler are shared
 * by these callbacks and reset by them on disconnect, error, failed configuration, session close
 * or image arrival. attach() must run before open() or no camera is opened.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selsario.AngleMeter.MainActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera2 preview plus a single still capture. ready is true until a preview session is
 * configured, and is set back to true when takePicture() starts a still capture; isRunning()
 * reports it.
 */
public class Camera2Preview implements SurfaceRenderer{

    /**
     * Surface from the holder given to setHolder; it is the only target and output of the preview
     * session.
     */
    public Surface previewSurface;
    /**
     * Set by attach(); while null, open() and takePicture() return early and the view is not
     * resized.
     */
    public MainActivity activity;
    /**
     * Set in onOpened and set back to null on disconnect, error, failed preview configuration and
     * pause(), so later calls test it for null.
     */
    public CameraDevice cameraDevice;
    /**
     * Set when the preview session is configured and cleared in its onClosed;
     * startRepeatingRequest() does nothing while it is null.
     */
    public CameraCaptureSession captureSession;
    /**
     * Preview request built in setHolder and rebuilt into a request on every
     * startRepeatingRequest(); takePicture() uses its own local builder.
     */
    public CaptureRequest.Builder requestBuilder;
    /**
     * First SurfaceTexture output size of the first camera, refreshed by both updateTransform()
     * and open().
     */
    public Size previewSize;
    public String cameraId;
    public Surface imageSurface;
    public Surface displaySurface;
    public boolean ready = true;
    /**
     * Main-looper handler made by takePicture() for the reader and the still capture, and nulled
     * once the image has arrived.
     */
    public Handler handler;

    /**
     * Passed to openCamera in open() with a null handler, so these callbacks run on the looper of
     * the thread that called open().
     */
    public CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // The holder is set straight away when the device opens, which needs the activity and
            // its cameraHolder to exist.
            if (activity != null && activity.cameraHolder != null) {
                setHolder(activity.cameraHolder);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The device is closed on disconnect and on error alike, and dropped so that
            // takePicture() and the session callbacks see no device.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    public Camera2Preview() {
    }

    /**
     * The camera2 path takes no mode; the call has no effect.
     */
    @Override
    public void setMode(int mode) {
    }

    @Override
    public boolean isRunning() {
        // True before the first preview session is configured and after takePicture() starts,
        // false while the preview session runs.
        return ready;
    }

    @Override
    public void attach(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes one JPEG still. It opens a new session holding the reader and the display surface,
     * which replaces the preview session, and then captures once.
     */
    @Override
    public void takePicture() {
        // With no open device or no attached activity nothing is captured and the preview session
        // is left in place.
        if (cameraDevice == null || activity == null) return;
        CameraManager manager =
                (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = cameraDevice.getId();
            CameraCharacteristics characteristics =
                    manager.getCameraCharacteristics(id);
            if (characteristics == null) return;
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            // 640x480 is kept when the camera lists no JPEG sizes.
            int width = 640;
            int height = 480;
            if (jpegSizes != null && 0 < jpegSizes.length) {
                // Sizes are ranked by width plus height, and only a strictly larger sum replaces
                // the current one. Example: starting from 640+480=1120, 1920x1080 (3000) wins,
                // then 4032x3024 (7056) wins, so 4032x3024 is used; a list with only 320x240 keeps
                // 640x480.
                int maxProd = width + height;
                for (Size size : jpegSizes) {
                    if (maxProd < size.getWidth() + size.getHeight()) {
                        width = size.getWidth();
                        height = size.getHeight();
                        maxProd = width + height;
                    }
                }
            }
            // At most one image is held; the listener closes it after copying its bytes.
            ImageReader mImageReader = ImageReader.newInstance(width, height,
                    ImageFormat.JPEG, /*maxImages*/1);
            List<Surface> surfaces = new ArrayList<>(2);
            imageSurface = mImageReader.getSurface();
            displaySurface = activity.cameraView.getHolder().getSurface();
            // Both surfaces are needed as session outputs; if either is missing no session is
            // made.
            if (imageSurface == null || displaySurface == null) return;
            surfaces.add(imageSurface);
            surfaces.add(displaySurface);
            // The local builder hides the field, so the preview request stays as setHolder built
            // it.
            final CaptureRequest.Builder requestBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader is a target of the still request; the display surface is an output
            // of the session but this request sends it no frames.
            requestBuilder.addTarget(imageSurface);
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // The onImageAvailable(ImageReader reader) method will be called each time one of the surfaces
                    // that you map to it receives a new image from the camera.
                    Image image = reader.acquireLatestImage();
                    // A JPEG image has one plane with the compressed bytes, which are copied into
                    // an array and decoded as a whole.
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    byte[] bytes = new byte[buffer.capacity()];
                    buffer.get(bytes);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The image is closed once its bytes are copied, returning its buffer to the
                    // reader.
                    image.close();
                    if (activity != null) {
                        activity.setCapturedImage(bitmap);
                    }
                    // The reader serves this one still.
                    reader.close();
                    // After the image arrives the handler field is cleared, so a later
                    // startRepeatingRequest() passes null.
                    handler = null;
                }
            };
            // Marks the preview as not running, since the session created below replaces the
            // preview session.
            ready = true;
            // The handler is made and stored in one step, so the image listener, the pre-28
            // session callbacks and the capture callback all run on the main thread.
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, handler = new Handler(Looper.getMainLooper()));
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                // You can monitor the progress of a request by implementing the CameraCaptureSession.
                // CaptureCallback class and overriding the callback methods.

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (activity != null) {
                    }
                }
            };
            final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        // The single capture is sent only once the new session is configured.
                        session.capture(requestBuilder.build(), captureCallback, handler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            };
            // At this point, you're ready to request images from the camera with the CameraDevice.
            // Use the CaptureRequest.Builder class to define parameters for capture requests:
            // Create a capture session using the CameraDevice.createCaptureSession() method:
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and above the session callbacks run on the main thread's executor, as
                // on the main-looper handler used in the other branch.
                List<OutputConfiguration> outputConfigurations = new ArrayList<>();
                // Each of the two surfaces becomes one output of the new session.
                for (Surface surface : surfaces) {
                    outputConfigurations.add(new OutputConfiguration(surface));
                }
                // Creating a new session closes the current preview session, whose onClosed then
                // clears captureSession.
                cameraDevice.createCaptureSession(new SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR, outputConfigurations,
                        activity.getMainExecutor(),
                        sessionCallback));
            } else {
                // Before API 28 the surface list and the main-looper handler are passed directly.
                cameraDevice.createCaptureSession(surfaces, sessionCallback, handler);
            }
            // The camera uses all of the available Surfaces to determine how to utilize
            // the camera's streams and allocate internal buffers.
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the camera view so the first camera's preview size fits the display, with width and
     * height swapped in portrait. Matrix.ScaleToFit.START scales both axes by the smaller ratio
     * and aligns the result at the top-left corner. Example, display 1080x2340 in portrait,
     * preview 1920x1080: the rect is 1080x1920 and the scale is min(1080/1080, 2340/1920)=1,
     * giving 1080x1920. With inverse set, the display is mapped onto the rect, so the scale is
     * min(1, 1920/2340)=0.8205, and the inverted matrix grows the rect by 1.21875 to about
     * 1316x2340.
     */
    public final void updateTransform(boolean inverse) {
        // System display metrics are read, so no activity is needed for the sizes.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        boolean collectLandscapeData = metrics.widthPixels > metrics.heightPixels;
        CameraManager cameraManager = (CameraManager) MainActivity.instance.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Relies on MainActivity.instance being set, even when attach() has not run yet.
            cameraId = cameraManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Without the camera's sizes there is nothing to fit.
            return;
        }
        RectF displayRect = new RectF();
        RectF currentRect = new RectF();
        displayRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        if (collectLandscapeData) {
            currentRect.set(0, 0, previewSize.getWidth(), previewSize.getHeight());
        } else {
            currentRect.set(0, 0, previewSize.getHeight(), previewSize.getWidth());
        }
        Matrix matrix = new Matrix();
        if (false == inverse) {
            matrix.setRectToRect(currentRect, displayRect, Matrix.ScaleToFit.START);
        } else {
            matrix.setRectToRect(displayRect, currentRect, Matrix.ScaleToFit.START);
            matrix.invert(matrix);
        }
        // The rect is mapped in place; because its origin stays at 0,0, right and bottom become
        // the fitted width and height.
        matrix.mapRect(currentRect);
        // The new size is applied to the view only when an activity is attached.
        if (activity != null) {
            activity.cameraView.setVisibility(View.INVISIBLE);
            activity.cameraView.getHolder().setFixedSize((int) currentRect.bottom, (int) currentRect.right);
            activity.cameraView.getLayoutParams().width = (int) currentRect.right;
            activity.cameraView.getLayoutParams().height = (int) currentRect.bottom;
            activity.cameraView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        // Builds the preview request for this surface and opens a session with it as the only
        // output.
        previewSurface = holder.getSurface();
        // Without a surface no request or session is made.
        if (null == previewSurface) return;
        try {
            // Needs cameraDevice, which onOpened has just set when it calls this method.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed before configuration ends; then the session
                    // is not stored and no preview starts.
                    if (cameraDevice == null) return;
                    // Marks the preview as running for isRunning().
                    ready = false;
                    captureSession = session;
                    startRepeatingRequest();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // A failed configuration closes both the session and the device.
                    session.close();
                    if (cameraDevice != null) {
                        cameraDevice.close();
                        cameraDevice = null;
                    }
                    // The flag is cleared before initCamera() runs, so each resume retries only
                    // once even if the next configuration fails too.
                    if (activity != null && MainActivity.instance.cameraResuming) {
                        MainActivity.instance.cameraResuming = false;
                        MainActivity.instance.initCamera();
                    }
                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                    super.onClosed(session);
                    // Clearing the session stops startRepeatingRequest() from using one that is
                    // closed.
                    captureSession = null;
                }
            };
            if (Build.VERSION.SDK_INT >= 28) {
                List<OutputConfiguration> outputConfigurations = new ArrayList<>();
                outputConfigurations.add(new OutputConfiguration(previewSurface));
                cameraDevice.createCaptureSession(new SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR, outputConfigurations,
                        activity.getMainExecutor(),
                        sessionCallback));
            } else {
                // A null handler runs the session callbacks on the calling thread's looper.
                cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), sessionCallback, null);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the preview request on the stored session until that session is closed or replaced.
     */
    public final void startRepeatingRequest() {
        // With no device it shows a short toast and still goes on to the session check.
        if (cameraDevice == null) {
            if (activity != null) {
                Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
            }
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        }
        try {
            // Returns quietly when no session is configured.
            if (null == captureSession) return;
            captureSession.setRepeatingRequest(requestBuilder.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        // Closing the device also ends its session, whose onClosed then clears captureSession.
        if (cameraDevice != null)
        {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void open() {
        // Lays out the view and opens the first camera.
        updateTransform(false);
        if (activity == null) {
            return;
        }
        CameraManager manager =
                (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first camera ID and its first SurfaceTexture size, as updateTransform()
            // does.
            cameraId = manager.getCameraIdList()[0];
            CameraCharacteristics characteristics =
                    manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            previewSize = map.getOutputSizes(SurfaceTexture.class)[0];
            // Without camera permission, the camera and storage permissions are requested with
            // code 200, and this call ends without opening a camera.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 200);
                return;
            }
            // Opening calls stateCallback.onOpened, which sets up the preview from there.
            manager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resuming needs no work here; open() does the setup.
     */
    @Override
    public void resume() {
    }
}
