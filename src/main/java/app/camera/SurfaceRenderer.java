package app.camera;

import android.view.SurfaceHolder;

import com.selsario.AngleMeter.MainActivity;

/**
 * Lifecycle contract for a renderer that draws MainActivity's view into a SurfaceHolder.
 */
public interface SurfaceRenderer {
    void attach(MainActivity mainActivity);

    boolean isRunning();

    void pause();

    void release();

    void resume();

    void setHolder(SurfaceHolder surfaceHolder);

    void setMode(int i);

    void stop();
}
