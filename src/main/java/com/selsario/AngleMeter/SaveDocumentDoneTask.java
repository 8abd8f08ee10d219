package com.selsario.AngleMeter;

import android.view.ViewGroup;
import android.view.WindowManager;

public class SaveDocumentDoneTask implements Runnable {
    private final SaveDocumentTask task;

    public SaveDocumentDoneTask(SaveDocumentTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Posted even when writing failed. It removes the indicator, lifts the touch block,
        // restores orientation and shows the confirmation once the project is saved.
        ViewGroup parentLayout = (ViewGroup) task.progressBar.getParent();
        parentLayout.removeView(task.progressBar);
        task.mainActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        task.mainActivity.setRequestedOrientation(task.requestedOrientation);
        if (task.saved)
            MainActivity.showInfoDialog(task.mainActivity, task.mainActivity.getApplicationContext().getString(R.string.save_menu_btn), task.mainActivity.getApplicationContext().getString(R.string.saveDocAlert));
    }
}
