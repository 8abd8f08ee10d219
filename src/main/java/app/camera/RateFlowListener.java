/*
 * Called with a task object. When task.e() returns true, it stores true under "rate" in the
 * activity's private preferences, and commit writes the editor synchronously in either case.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsario.AngleMeter.MainActivity;

public class RateFlowListener implements c.c.b.d.a.h.a_2<Void> {
    public final MainActivity activity;

    public RateFlowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.c.b.d.a.h.r<Void> task) {
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        if (task.e())
            editor.putBoolean("rate", true);

        editor.commit();
    }
}
