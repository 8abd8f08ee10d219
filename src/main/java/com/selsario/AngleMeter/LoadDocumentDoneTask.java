/*
 * Finishes a project load on the UI thread once LoadDocumentTask has run. It removes the loading
 * indicator, sets the requested orientation, shows the loaded image and restores the pins. The
 * document's scaleFactor and scalePoint, which MainActivity.saveDocument writes, are turned back
 * into a displayed size, a zoom and a scroll anchor. MainActivity.syncPinToImage picks these up on
 * the pin view's next layout. A null document only leaves portrait orientation behind.
 */
package com.selsario.AngleMeter;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.provider.Settings;
import android.view.ViewGroup;

import app.camera.Utils;

public class LoadDocumentDoneTask implements Runnable {
    private final LoadDocumentTask task;

    public LoadDocumentDoneTask(LoadDocumentTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ViewGroup parentLayout = (ViewGroup) task.progressBar.getParent();
        parentLayout.removeView(task.progressBar);
        // A null document means reading or parsing failed in LoadDocumentTask. The orientation
        // lock from loadDocument is replaced with portrait, and the views cleared by loadDocument
        // stay empty.
        if (task.document == null) {
            task.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        Bitmap docImage = task.document.image;
        final int lastOrientation = task.mainActivity.getRequestedOrientation();

        if (docImage == null) {
            if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                task.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {

            // With an image, orientation follows the system auto-rotate setting: sensor when it is
            // on, portrait when it is off.
            if (lastOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                if (Settings.System.getInt(task.mainActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    task.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else {
                if (Settings.System.getInt(task.mainActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                    task.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        }

        task.mainActivity.imageView.setImageBitmap(task.document.image);
        float width = -1;
        float height = -1;

        if (task.document.image != null) {
            // Rebuilds the displayed size from the bitmap size times scaleFactor: a
            // 1080-pixel-wide bitmap saved at 2.0 gives 2160.
            width = task.document.image.getWidth() * task.document.scaleFactor.floatValue();
            height = task.document.image.getHeight() * task.document.scaleFactor.floatValue();
        }

        task.mainActivity.pinView.scale = width;
        task.mainActivity.pinView.offset = height;


        // Compares the saved displayed width with the width the view now fits. 2160 against 1080
        // gives 2, so the view is zoomed to 2; a value under 1 keeps zoom 1.
        float centreScale = width / task.mainActivity.imageView.getImageWidth();

        if (centreScale > task.mainActivity.imageView.getMaxZoom()) {
            task.mainActivity.imageView.setMaxZoom(centreScale);
        }

        task.mainActivity.pinView.setPinFromDoc(task.document.pins);
        task.mainActivity.pinView.invalidate();

        // Without an image, the zoom, layout and scroll steps below are skipped, and pendingUri
        // stays set.
        if (task.document.image == null) return;


        task.mainActivity.pinView.invalidate();
        task.mainActivity.imageView.setZoom(centreScale > 1 ? centreScale : 1);
        float maxHeight = task.mainActivity.imageView.getImageHeight();
        float maxWidth = task.mainActivity.imageView.getImageWidth();
        task.mainActivity.pinView.getLayoutParams().height = (int) maxHeight;
        task.mainActivity.pinView.getLayoutParams().width = (int) maxWidth;
        task.mainActivity.pinView.requestLayout();
        task.mainActivity.pendingUri = null;
        if (centreScale > 1) {
            float viewX = Resources.getSystem().getDisplayMetrics().widthPixels / 2f;
            float viewY = Resources.getSystem().getDisplayMetrics().heightPixels / 2f;
            // Adds the saved offsets back to the screen centre. On a 1080-pixel-wide screen the
            // centre is 540; a saved xOffset of 960 gives 1500, which over a 2000-pixel image is
            // .75, the scroll fraction that saveDocument saw.
            viewX += (float) task.document.scalePoint.x;
            viewY += (float) task.document.scalePoint.y;
            // Takes off the half status bar height that saveDocument added to the y offset.
            viewY -= Utils.getStatusBarHeight(task.mainActivity.getWindow()) / 2;

            viewX /= maxWidth;
            viewY /= maxHeight;
            // An axis that the image doesn't overflow is centred at .5 instead of using the saved
            // fraction.
            task.mainActivity.scrollAnchor = new PointF(
                    maxWidth > task.mainActivity.imageView.getWidth() ? viewX : .5f,
                    maxHeight > task.mainActivity.imageView.getHeight() ? viewY : .5f);

        }
    }
}
