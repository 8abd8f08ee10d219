package com.selsario.AngleMeter;

import android.widget.ProgressBar;

import app.camera.ProjectData;

import java.io.FileOutputStream;

public class SaveDocumentTask implements Runnable {
    final int requestedOrientation;
    final MainActivity mainActivity;
    final ProjectData project;
    final FileOutputStream stream;
    final ProgressBar progressBar;
    boolean saved = false;

    public SaveDocumentTask(MainActivity mainActivity, ProjectData project, FileOutputStream stream, ProgressBar progressBar, int requestedOrientation) {
        this.mainActivity = mainActivity;
        this.project = project;
        this.stream = stream;
        this.progressBar = progressBar;
        this.requestedOrientation = requestedOrientation;
    }

    @Override
    public void run() {
        try {
            String json = project.toJson();
            // Bytes use the platform default charset. This task owns the stream and closes it, also
            // when writing fails. Errors are logged; the done task is always posted, and saved
            // tells it whether the whole project was written.
            this.stream.write(json.getBytes());

            this.stream.flush();
            this.stream.close();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                this.stream.close();
            } catch (Exception ignored) {
            }
        } finally {
            mainActivity.runOnUiThread(new SaveDocumentDoneTask(SaveDocumentTask.this));
        }
    }
}
