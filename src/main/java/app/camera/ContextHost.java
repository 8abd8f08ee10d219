/*
 * Lets a caller get an Android Context and ask for a refresh.
 */
package app.camera;

import android.content.Context;

public interface ContextHost {
    public Context getContext();
    public void refresh();
}
