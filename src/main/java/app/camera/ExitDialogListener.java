/*
 * Dialog click handler: a click on whichever button it is attached to starts MainActivity's review
 * flow for the activity, and `which` is ignored.
 */
package app.camera;

import android.content.DialogInterface;

import com.selsario.AngleMeter.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.launchReviewFlow(activity);
    }
}
