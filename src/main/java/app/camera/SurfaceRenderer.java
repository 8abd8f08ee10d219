package app.camera;

import android.view.SurfaceHolder;

import com.selsario.AngleMeter.MainActivity;

/**
 * Contract of a camera preview that shows MainActivity's camera in a SurfaceHolder and takes its
 * photo.
 */
public interface SurfaceRenderer {
    void attach(MainActivity mainActivity);

    boolean isRunning();

    void pause();

    void takePicture();

    void resume();

    void setHolder(SurfaceHolder surfaceHolder);

    void setMode(int i);

    void open();
}
