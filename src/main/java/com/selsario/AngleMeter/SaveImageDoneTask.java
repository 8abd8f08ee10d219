package com.selsario.AngleMeter;

import android.view.ViewGroup;
import android.view.WindowManager;

public class SaveImageDoneTask implements Runnable {
    private final SaveImageTask task;

    public SaveImageDoneTask(SaveImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread even when saving failed. It undoes saveImage's touch block and
        // orientation lock, then shows the confirmation once the image is saved.
        ViewGroup parentLayout = (ViewGroup) task.progressBar.getParent();
        parentLayout.removeView(task.progressBar);
        task.mainActivity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
        task.mainActivity.setRequestedOrientation(task.requestedOrientation);
        if (task.saved)
            MainActivity.showInfoDialog(task.mainActivity, task.mainActivity.getApplicationContext().getString(R.string.save_as_image), task.mainActivity.getApplicationContext().getString(R.string.saveAsImageAlert));
    }
}
