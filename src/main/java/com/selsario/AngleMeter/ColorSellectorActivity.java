/*
 * Hosts the colour picker screen: a Colorimeter samples a colour from a round spectrum, and a
 * ColorSelector refines it along a white-to-black strip. The result is kept in pinColor and shown
 * by colorView through setPinColor, and the save menu item returns it in a RESULT_OK intent.
 * Across recreation, onSaveInstanceState stores both indicator positions as fractions and
 * onRestoreInstanceState keeps them in savedPercents. syncIndicator applies them once both views
 * report being laid out. refresh picks the orientation from the system auto-rotate setting, and
 * the system bars are hidden on creation and again whenever the window regains focus.
 */
package com.selsario.AngleMeter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.TextView;

import b.b.k.h;

import app.camera.ColorTouchListener;
import app.camera.ContextHost;
import app.camera.LowProfileListener;
import app.camera.RotationObserver;
import app.camera.Utils;

public class ColorSellectorActivity extends h implements ContextHost {

    /**
     * Built on a main-looper handler; registered with this host in onCreate and unregistered in
     * onDestroy.
     */
    public RotationObserver orientationMonitor =
            new RotationObserver(new Handler(Looper.getMainLooper()));
    /**
     * Fractions [spectrum x, spectrum y, strip x] pending restore; null whenever nothing is
     * pending.
     */
    public float[] savedPercents = null;
    public ColorSelector colorSelector;
    public RectangleWithShadow colorView;
    /**
     * Value returned by the save item; setPinColor keeps it and colorView in step.
     */
    public int pinColor;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationMonitor.register(this);
        // Applies the auto-rotate setting once at start-up.
        refresh();


        s().k(ActionBar.DISPLAY_SHOW_CUSTOM);
        s().h(R.layout.abs_layout);
        TextView tv = findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        // When the intent exists but lacks menuName, getStringExtra returns null and the title is
        // set to that; the Color fallback covers only a null intent.
        tv.setText(intent != null ? intent.getStringExtra("menuName") : "Color");
        s().j(true);

        setContentView(R.layout.color_selector_activity);

        // These lookups rely on the setContentView call just above.
        final Colorimeter colorimeter = findViewById(R.id.colorimeter);
        colorimeter.setOnTouchListener(new ColorTouchListener(this));

        colorSelector= findViewById(R.id.colorSelector);
        colorSelector.setOnTouchListener(new ColorTouchListener(this));

        colorView = findViewById(R.id.colorView);
        // Starts at gray, the same starting colour used by the strip and the spectrum indicator.
        setPinColor(Color.GRAY);

// Hide status bar and navigation bar
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(
                    new LowProfileListener(this, decorView));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
// Hide status bar and navigation bar
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item returns pinColor and the title text, then finishes; any other item first
        // triggers onBackPressed and then falls through to the superclass result.
        int itemId = item.getItemId();
        if (itemId == R.id.save_menu) {
            TextView tv = findViewById(R.id.tvTitle);
            Intent intent = new Intent();
            intent.putExtra("pinColor", pinColor);
            intent.putExtra("menuName", tv.getText());
            setResult(RESULT_OK, intent);

            finish();

            return true;

        } else {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void syncIndicator() {
        // This is called from both views' onLayout, so whichever lays out second applies the saved
        // positions, once: later layout passes leave the user's new choice. Null means there is
        // nothing to restore.
        if ( savedPercents == null) { return; }

        Colorimeter colorimeter = findViewById(R.id.colorimeter);

        if ( colorSelector.laidOut && colorimeter.indicatorReady) {

            // Spectrum width scales both axes; onMeasure gives the spectrum equal width and height
            // when it sizes it. Adding the spectrum offsets converts back to Colorimeter
            // coordinates, which moveIndicator expects.
            float x = Utils.positionAt(colorimeter.spectrum.getWidth(), this.savedPercents[0]);
            float y = Utils.positionAt(colorimeter.spectrum.getWidth(), this.savedPercents[1]);

            colorimeter.moveIndicator(new PointF( x + colorimeter.spectrum.getX(),
                    y + colorimeter.spectrum.getY()));

            // The strip fraction is relative to the whole selector width, matching how
            // onSaveInstanceState stored it.
            float xpos = Utils.positionAt(colorSelector.getWidth(), this.savedPercents[2]);
            colorSelector.setXpos(xpos);

            // Order matters: moving the spectrum indicator first updates the Colorimeter's
            // pinColor, then the strip is rebuilt around it, and only then is the strip sampled
            // for the final colour.
            colorSelector.color = colorimeter.getPinColor();
            colorSelector.applyGradient();

            setPinColor(colorSelector.getColor());
            savedPercents = null;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void refresh() {
        // Auto-rotate on (setting 1) allows sensor rotation; off, or the setting missing and
        // defaulting to 0, locks portrait.
        int accelerometerRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (accelerometerRotation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

// Color palette menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the action bar menu, including the save item handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);

        return true;
    }
// Color palette menu

    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationMonitor.unregister(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            float[] ret = savedInstanceState.getFloatArray("percentIndicator");
            // Accepts only arrays with at least three entries, since syncIndicator reads indices 0
            // to 2.
            if ((ret != null) && (ret.length > 2)) {
                this.savedPercents = ret;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Colorimeter colorimeter = findViewById(R.id.colorimeter);
        // Indicator centre relative to the spectrum's top-left corner; x is turned into a fraction
        // of the spectrum width and y of its height.
        float x =  Utils.getCenterX(colorimeter.indicator) -  colorimeter.spectrum.getX();
        float y =  Utils.getCenterY(colorimeter.indicator) -  colorimeter.spectrum.getY();

        float xper = Utils.fractionAt(colorimeter.spectrum.getWidth(), x);
        float yper = Utils.fractionAt(colorimeter.spectrum.getHeight(), y);

        // getXpos is the indicator centre in selector coordinates, so it is scaled by the full
        // selector width.
        float xpos =  colorSelector.getXpos();
        float wper = Utils.fractionAt(colorSelector.getWidth(), xpos);
        float[] arr = new float[]{ xper, yper, wper};
        outState.putFloatArray("percentIndicator", arr);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-hides the bars each time the window regains focus, using the same API split as
        // onCreate.
        super.onWindowFocusChanged(hasFocus);
// Hide status bar and navigation bar
        int sdk = Build.VERSION.SDK_INT;

        if (hasFocus && sdk < Build.VERSION_CODES.R)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasFocus) {
            getWindow().setDecorFitsSystemWindows(false);

            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
// Hide status bar and navigation bar
    }

    /**
     * colorView must be assigned before the first call; onCreate does that just before calling
     * this.
     */
    public final void setPinColor (int newColor) {
        this.pinColor = newColor;
        this.colorView.setColor(newColor);
    }
}
