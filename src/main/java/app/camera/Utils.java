package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.selsario.AngleMeter.PinView;
import com.selsario.AngleMeter.TouchImageView;

/**
 * The app's helpers: sizes, steps, colours, view centres and the bitmaps of points and saved
 * pictures.
 */
public final class Utils {

    /** Density-independent pixels to pixels by the system density. */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Density-independent pixels to pixels by the context's density. */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The position at a fraction of a size; fractionAt is its inverse. */
    public static float positionAt(float size, float fraction) {
        return size * fraction;
    }

    /** The fraction of a size that a position stands at; positionAt is its inverse. */
    public static float fractionAt(float size, float position) {
        return position / size;
    }

    /** A value between min and max as a step from 0 to 100; fromStep turns it back. */
    public static int toStep(float value, float min, float max) {
        return Math.round((value - min) * 100 / (max - min));
    }

    /** A step from 0 to 100 as the value between min and max; toStep is its inverse. */
    public static float fromStep(int step, float min, float max) {
        return min + step * (max - min) / 100;
    }

    public static int getColor(Resources resources, Resources.Theme theme, int id) {
        return resources.getColor(id, theme);
    }

    /** The Activity behind a context, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A bitmap of what the view draws; the caller recycles it. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The zoom limit of an image fitted into a view: the zoom that shows the image's own pixels,
     * at least 1. A view with no size gives infinity.
     */
    public static float maxZoom(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        return Math.max(Math.max((float) bitmapWidth / viewWidth, (float) bitmapHeight / viewHeight), 1f);
    }

    /** The largest power-of-two sample size that keeps the decoded image at least reqW x reqH. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(reqHeight, 1)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Whether the view shows a photo. */
    public static boolean hasPhoto(TouchImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    public static float getCenterX(View view) {
        return view.getX() + view.getWidth() / 2f;
    }

    public static float getCenterY(View view) {
        return view.getY() + view.getHeight() / 2f;
    }

    /** Moves the view so its centre is at x. */
    public static void setCenterX(float x, View view) {
        view.setX(x - view.getWidth() / 2f);
    }

    /** Moves the view so its centre is at y. */
    public static void setCenterY(float y, View view) {
        view.setY(y - view.getHeight() / 2f);
    }

    /** The status bar's height. */
    public static int getStatusBarHeight(Window window) {
        Resources resources = window.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** One angle point of the given size: a white disc, or a white ring, edged in black. */
    public static Bitmap pointBitmap(boolean filled, float size) {
        return point(filled, size, size);
    }

    /** The same point, drawn at the centre of a bitmap of the largest point size. */
    public static Bitmap centeredPointBitmap(boolean filled, float size) {
        return point(filled, size, PinDefaults.getMaxSize());
    }

    private static Bitmap point(boolean filled, float size, float side) {
        int pixels = Math.max(Math.round(side), 1);
        Bitmap bitmap = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float edge = Math.max(size / 10f, 1f);
        float radius = size / 2f - edge;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(edge * 2);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(pixels / 2f, pixels / 2f, radius, paint);
        paint.setStrokeWidth(edge);
        paint.setColor(Color.WHITE);
        if (filled) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        canvas.drawCircle(pixels / 2f, pixels / 2f, radius, paint);
        return bitmap;
    }

    /**
     * The shown photo, at its own resolution, with the angles drawn over it as they are seen;
     * without a photo, the angles on white at the overlay's size.
     */
    public static Bitmap photoWithAngles(TouchImageView imageView, PinView pinView) {
        Bitmap photo = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        float scale = photo == null ? 1f : (float) photo.getWidth() / pinView.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(Math.round(pinView.getWidth() * scale), 1),
                Math.max(Math.round(pinView.getHeight() * scale), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (photo != null) {
            canvas.drawBitmap(photo, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        canvas.scale(scale, scale);
        pinView.draw(canvas);
        return bitmap;
    }
}
