package com.selsario.AngleMeter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.camera.Utils;

/**
 * An ImageView whose photo is fitted to the view at zoom 1, zooms with two fingers between 1 and
 * the zoom limit and pans with one finger within its edges. After each pan or pinch of the user's
 * it tells its listener. Without a photo the view itself stands for the image.
 */
public class TouchImageView extends b.b.p.n {

    public interface TouchImageViewListener {
        void updatePinLayout();
    }

    public float currentZoom = 1f;
    public ScaleType currentScaleType = ScaleType.FIT_CENTER;
    public float maxZoom = 3f;
    /** Where the image's top-left lies in the view. */
    public float originX, originY;
    public TouchImageViewListener listener;
    public ScaleGestureDetector scaleDetector;
    public PointF lastTouch = new PointF();
    public final Matrix imageMatrix = new Matrix();

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(currentZoom * detector.getScaleFactor(), maxZoom));
                // The point of the image under the fingers stays under them.
                float fractionX = (detector.getFocusX() - originX) / getImageWidth();
                float fractionY = (detector.getFocusY() - originY) / getImageHeight();
                currentZoom = zoom;
                place(detector.getFocusX() - fractionX * getImageWidth(), detector.getFocusY() - fractionY * getImageHeight());
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(TouchImageViewListener listener) {
        this.listener = listener;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void resetZoom() {
        zoomTo(1f, .5f, .5f, currentScaleType);
    }

    public void setZoom(float zoom) {
        PointF scroll = getScrollPosition();
        zoomTo(zoom, scroll.x, scroll.y, currentScaleType);
    }

    /**
     * Zooms to the given zoom, kept between 1 and the limit, with the point at the given fractions
     * of the image at the view's centre as far as the edges allow.
     */
    public void zoomTo(float zoom, float focusX, float focusY, ScaleType scaleType) {
        currentScaleType = scaleType;
        currentZoom = Math.max(1f, Math.min(zoom, maxZoom));
        place(getWidth() / 2f - focusX * getImageWidth(), getHeight() / 2f - focusY * getImageHeight());
    }

    /** The point of the image at the view's centre, as fractions of the image. */
    public PointF getScrollPosition() {
        if (getImageWidth() <= 0 || getImageHeight() <= 0) {
            return new PointF(.5f, .5f);
        }
        return new PointF((getWidth() / 2f - originX) / getImageWidth(), (getHeight() / 2f - originY) / getImageHeight());
    }

    public PointF getImageOrigin() {
        return new PointF(originX, originY);
    }

    public float getImageWidth() {
        return fitScale() * intrinsicWidth() * currentZoom;
    }

    public float getImageHeight() {
        return fitScale() * intrinsicHeight() * currentZoom;
    }

    private float intrinsicWidth() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
    }

    private float intrinsicHeight() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
    }

    /** The scale that fits the image into the view at zoom 1. */
    private float fitScale() {
        if (intrinsicWidth() <= 0 || intrinsicHeight() <= 0) {
            return 1f;
        }
        return Math.min(getWidth() / intrinsicWidth(), getHeight() / intrinsicHeight());
    }

    /** Puts the image's top-left at x, y: centred on an axis it fits, else kept within its edges. */
    private void place(float x, float y) {
        originX = getImageWidth() <= getWidth() ? (getWidth() - getImageWidth()) / 2f : Math.max(getWidth() - getImageWidth(), Math.min(x, 0f));
        originY = getImageHeight() <= getHeight() ? (getHeight() - getImageHeight()) / 2f : Math.max(getHeight() - getImageHeight(), Math.min(y, 0f));
        float scale = fitScale() * currentZoom;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(originX, originY);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may set a drawable before this class's fields exist.
        if (imageMatrix != null) {
            place(originX, originY);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        zoomTo(currentZoom, .5f, .5f, currentScaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Utils.hasPhoto(this)) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from the finger that stays.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(kept), event.getY(kept));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    place(originX + event.getX() - lastTouch.x, originY + event.getY() - lastTouch.y);
                }
                lastTouch.set(event.getX(), event.getY());
                break;
        }
        if (listener != null) {
            listener.updatePinLayout();
        }
        return true;
    }
}
