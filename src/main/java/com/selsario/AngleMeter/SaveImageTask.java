/*
 * Writes the photo with its pins as a JPEG into the shared image collection, on a thread started
 * by MainActivity.saveImage. A media entry is inserted first. The bitmap from
 * Utils.photoWithAngles for the image and pin views is then compressed into the entry's stream at
 * quality 100. saved becomes true only after the stream is flushed and closed, and
 * SaveImageDoneTask reads it to decide whether to show the confirmation.
 */
package com.selsario.AngleMeter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ProgressBar;

import app.camera.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask implements Runnable {
    final MainActivity mainActivity;
    final ProgressBar progressBar;
    final int requestedOrientation;
    boolean saved = false;

    public SaveImageTask(MainActivity mainActivity, ProgressBar progressBar, int requestedOrientation) {
        this.mainActivity = mainActivity;
        this.progressBar = progressBar;
        this.requestedOrientation = requestedOrientation;
    }

    @Override
    public void run() {
        // Names are img plus a 14-digit stamp down to the second, so two saves in the same second
        // get the same display name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "img" + timeStamp + ".jpeg";
        Uri imageUri = null;
        OutputStream fos = null;
        // Every failure in this block falls to the empty catches below, leaving saved false for
        // the cleanup in finally.
        try {
            // Saving bitmap
            ContentResolver resolver = mainActivity.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.TITLE, fileName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "description");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            }

            // The entry exists before any bytes are written, so a failure after this point leaves
            // it for the finally block to delete.
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
            Bitmap bitmap = Utils.photoWithAngles(mainActivity.imageView, mainActivity.pinView);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            saved = true;

        } catch (FileNotFoundException e) {
        } catch (IOException | RuntimeException e) {
        } finally {
            // A failed save closes its stream and takes back its media entry. The done task is
            // always posted, so the touch block and orientation lock are lifted even when an error
            // stops the save.
            if (!saved) {
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {
                }
                if (imageUri != null) mainActivity.getContentResolver().delete(imageUri, null, null);
            }
            mainActivity.runOnUiThread(new SaveImageDoneTask(SaveImageTask.this));
        }
    }
}
