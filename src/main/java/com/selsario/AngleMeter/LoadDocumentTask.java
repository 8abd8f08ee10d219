/*
 * Reads the project JSON at mainActivity.pendingUri on a worker thread and parses it into a
 * ProjectData. Empty content, read errors and parse exceptions all leave document null. The
 * finally block posts LoadDocumentDoneTask to the UI thread in every case.
 */
package com.selsario.AngleMeter;

import android.widget.ProgressBar;

import app.camera.ProjectData;

public class LoadDocumentTask implements Runnable {
    final MainActivity mainActivity;
    final ProgressBar progressBar;
    ProjectData document;

    public LoadDocumentTask(MainActivity mainActivity, ProgressBar progressBar) {
        this.mainActivity = mainActivity;
        this.progressBar = progressBar;
        document = null;
    }

    @Override
    public void run() {
        try {
            String documentJson = mainActivity.readTextFromUri(mainActivity.pendingUri);
            if (documentJson != null)
                document = new ProjectData(documentJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mainActivity.runOnUiThread(new LoadDocumentDoneTask(LoadDocumentTask.this));
        }
    }
}
