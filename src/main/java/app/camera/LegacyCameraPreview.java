/*
 * Shows a camera preview through android.hardware.Camera. open() opens the camera and sizes the
 * view to fit the display, setHolder starts the preview on a surface, resume() stops the preview
 * and sets the display orientation through setMode, takePicture() sends the decoded JPEG to the
 * activity, and pause() releases the camera. setHolder, resume and takePicture use camera without
 * checking it, so they need open() first and no pause() since.
 */
package app.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.selsario.AngleMeter.MainActivity;

/**
 * Preview through the older android.hardware.Camera API. ready is false once open() has opened the
 * camera and sized the view, and true again after takePicture() asks for one.
 */
public class LegacyCameraPreview implements SurfaceRenderer{
    public Camera  camera;
    public MainActivity activity;
    public boolean ready = true;
    
    @Override
    public void open() {
        // Camera.open takes a camera ID, and the value of CAMERA_FACING_BACK is passed as that ID.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        boolean collectLandscapeData = metrics.widthPixels > metrics.heightPixels;
        Camera.Parameters parameters = camera.getParameters();
        // Keeps the camera's current preview size; none is chosen here.
        Camera.Size previewSize = parameters.getPreviewSize();
        RectF displayRect = new RectF();
        RectF currentRect = new RectF();
        displayRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        if (collectLandscapeData) {
            currentRect.set(0, 0, previewSize.width, previewSize.height);
        } else {
            currentRect.set(0, 0, previewSize.height, previewSize.width);
        }
        Matrix matrix = new Matrix();
        // Example, display 1080x2340 in portrait, preview 640x480: the rect is 480x640, the scale
        // is min(1080/480, 2340/640)=2.25, giving 1080x1440.
        matrix.setRectToRect(currentRect, displayRect, Matrix.ScaleToFit.START);
        matrix.mapRect(currentRect);
        if (activity != null) {
            activity.cameraView.getLayoutParams().height = (int) currentRect.bottom;
            activity.cameraView.getLayoutParams().width = (int) currentRect.right;
        }
        ready = false;
    }

    @Override
    public void pause() {
        if (camera != null)
        {
            // The camera is nulled after release, so a second pause() does nothing.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
         try {
            // Any failure is printed and swallowed, leaving the preview not started.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        // The preview stays stopped after this call.
        camera.stopPreview();
        setMode(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public boolean isRunning() {
        return ready;
    }

    @Override
    public void attach(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void takePicture() {
        ready = true;
        // Only the JPEG callback is given; no shutter or raw callback.
        camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (activity != null) {
                        activity.setCapturedImage(result);
                    }
                }
        });
    }

    /**
     * mode is used as the camera ID for getCameraInfo. Example, back camera with sensor
     * orientation 90: rotation 90 gives (90-90+360)%360=0 and rotation 0 gives 90. Front camera at
     * 270 with rotation 0 gives 270, mirrored to 90.
     */
    @Override
    public void setMode(int mode) {
        if (activity == null) {
            return;
        }
        // A rotation that matches no case leaves degrees at 0.
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mode, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
