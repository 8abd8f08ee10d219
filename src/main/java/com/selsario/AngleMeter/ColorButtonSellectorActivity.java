/*
 * Builds a screen of seven option rows from the int array passed as "pinOptions". The user changes
 * each entry in place through a colour swatch, a seek bar or a switch, and Save hands the whole
 * array back as the result. onCreate must read the array and find the list before any Option is
 * made, because each Option adds its views to that list and its control reads its own entry.
 * Colour rows start the picker with their slot as request code, and onActivityResult writes the
 * picked colour back by that code. The four static flags lock slots 3 to 6, and applyPurchases
 * clears them for owned items and removes their lock views.
 */
package com.selsario.AngleMeter;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import b.b.k.h;

import app.camera.ActivityHolder;
import app.camera.AdDialog;
import app.camera.AdManager;
import app.camera.FullscreenListener;
import app.camera.PurchaseHandler;
import app.camera.Utils;
import c.b.a.a.c_2;
import c.b.a.a.d_2;
import c.b.a.a.g;

import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

/**
 * Options of an angle, in "pinOptions" as MainActivity.colorBtnPressed lays them out: line, arc
 * and text colours, thickness and point size steps, hollow points, five points, and the end point's
 * visibility. Save returns them. Thickness, size, point type and point count stay locked while
 * their flag is set, until an ad is watched or the item is owned.
 */
public class ColorButtonSellectorActivity extends h implements c.b.a.a.i {

    /**
     * True means locked: onCreate passes each flag as the locked argument of its row, and
     * updateState stores its locked argument here. Being static, the flags are shared by every
     * instance and last for the life of the process, so each new process starts with all four
     * locked.
     */
    public static boolean lineSizeEnabled = true;
    public static boolean pointSizeEnabled = true;
    public static boolean pointTypeEnabled = true;
    public static boolean pointCountEnabled = true;

    /** The store item of each locked slot, 3 to 6. */
    public static final List<String> ITEMS = Arrays.asList("com.example.anglemeter.line_thickness",
            "com.example.anglemeter.point_size", "com.example.anglemeter.point_type", "com.example.anglemeter.point_count");

    /**
     * Indexed by slot: 0 to 2 hold colours, 3 and 4 hold steps from 0 to 100, and 5 and 6 hold 0
     * or 1. The controls write straight into this array, so Save returns exactly what the rows
     * show. The array needs at least seven entries, or building the rows runs past its end.
     */
    public int[] pinOptions;
    /**
     * Each Option's constructor fills this at its slot, so the colour click handler,
     * onActivityResult and applyPurchases can find a row's title, control and lock by slot number.
     */
    public final Option[] options = new Option[7];
    public LinearLayout list;
    public c_2 billingClient;

    /**
     * One row: the title over its control, and over a locked control a lock view whose tag is
     * this option.
     */
    public class Option {
        public final String title;
        public final int slot;
        public final View control;
        public View lock;

        /**
         * Adds two views to list, the title and then a frame, so rows appear in the order the
         * constructors run. The Option registers itself in options before any view exists. A
         * second Option with the same slot would replace the first in the array while both rows
         * stayed on screen.
         */
        public Option(int slot, int titleId, View control, boolean locked) {
            this.slot = slot;
            this.title = getString(titleId);
            this.control = control;
            options[slot] = this;

            TextView label = new TextView(ColorButtonSellectorActivity.this);
            label.setText(title);
            label.setTextSize(16);
            label.setPadding(0, (int) Utils.dpToPx(12, ColorButtonSellectorActivity.this), 0, 0);
            list.addView(label);

            // The frame stacks its children in the order they are added, so the lock view, added
            // last and filling the frame, lies over the 48 dp control and takes its taps.
            FrameLayout frame = new FrameLayout(ColorButtonSellectorActivity.this);
            frame.addView(control, ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.dpToPx(48, ColorButtonSellectorActivity.this));
            if (locked) {
                TextView lockView = new TextView(ColorButtonSellectorActivity.this);
                lockView.setText(R.string.locked);
                lockView.setGravity(Gravity.CENTER);
                lockView.setTextColor(Color.BLACK);
                lockView.setBackgroundColor(0xDDBDBDBD);
                // The tag lets whatever receives the lock view, here the AdDialog, reach back to
                // this Option.
                lockView.setTag(this);
                lockView.setOnClickListener(v -> new AdDialog(ColorButtonSellectorActivity.this, v).show());
                frame.addView(lockView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lock = lockView;
            }
            // Disabling matters as well as the overlay: a locked control ignores input even if its
            // lock view is removed without a call to updateState.
            control.setEnabled(!locked);
            list.addView(frame);
        }

        /** Sets the slot's lock flag; an unlocked control can be used. */
        public void updateState(boolean locked, boolean bought) {
            // Only slots 3 to 6 have a flag; for slots 0 to 2 the switch does nothing and only the
            // control's enabled state changes. The lock view stays in place here; applyPurchases
            // removes it separately.
            switch (slot) {
                case 3: lineSizeEnabled = locked; break;
                case 4: pointSizeEnabled = locked; break;
                case 5: pointTypeEnabled = locked; break;
                case 6: pointCountEnabled = locked; break;
            }
            control.setEnabled(!locked);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        s().k(ActionBar.DISPLAY_SHOW_CUSTOM);
        s().h(R.layout.abs_layout);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.options);
        s().j(true);

        // The content view and the lookup of list must come before the Options, which add their
        // rows to list. pinOptions must be read before them too, since each control takes its
        // start value from it.
        setContentView(R.layout.options_activity);
        list = findViewById(R.id.options);
        pinOptions = getIntent().getIntArrayExtra("pinOptions");

        // These slot numbers fix the meaning of each pinOptions entry. For slots 3 to 6 they also
        // match the item at ITEMS index slot minus 3.
        new Option(0, R.string.line_color, colorControl(0), false);
        new Option(1, R.string.arc_color, colorControl(1), false);
        new Option(2, R.string.text_color, colorControl(2), false);
        new Option(3, R.string.line_thickness, stepControl(3), lineSizeEnabled);
        new Option(4, R.string.point_size, stepControl(4), pointSizeEnabled);
        new Option(5, R.string.point_type, switchControl(5), pointTypeEnabled);
        new Option(6, R.string.point_count, switchControl(6), pointCountEnabled);

        d_2 client = new d_2(this, this);
        billingClient = client;
        client.f(new PurchaseHandler(this));

        // Below API level R, full screen uses the older system UI flags, with a listener given the
        // decor view. From R on, the insets controller hides both bars and lets a swipe show them
        // for a while. getInsetsController can return null, and then the bars are left as they
        // are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            decorView.setOnSystemUiVisibilityChangeListener(new FullscreenListener(this, decorView));
        } else {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    /** The colour of the slot; a tap opens the colour picker under the option's title. */
    public final View colorControl(final int slot) {
        RectangleWithShadow colorView = new RectangleWithShadow(this, null);
        colorView.setColor(pinOptions[slot]);
        colorView.setOnClickListener(v -> {
            Intent intent = new Intent(this, ColorSellectorActivity.class);
            intent.putExtra("menuName", options[slot].title);
            // The request code equals the slot, which is how onActivityResult knows which of the
            // three colours came back.
            startActivityForResult(intent, slot);
        });
        return colorView;
    }

    /** A step from 0 to 100 of the slot's value (Utils.toStep). */
    public final View stepControl(final int slot) {
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        // setProgress runs before the listener is attached, so loading the start value writes
        // nothing back. SeekBar clamps the shown value to 0..100, but an out-of-range stored value
        // stays in pinOptions until the bar is moved.
        seekBar.setProgress(pinOptions[slot]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so every change is stored, including changes the user did
                // not make.
                pinOptions[slot] = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return seekBar;
    }

    /** On stands for 1: hollow points in slot 5, five points in slot 6. */
    public final View switchControl(final int slot) {
        Switch toggle = new Switch(this);
        // Any stored value other than 1 shows as off; toggling then writes only 0 or 1.
        toggle.setChecked(pinOptions[slot] == 1);
        toggle.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> pinOptions[slot] = checked ? 1 : 0);
        return toggle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 0 to 2, the colour slots, are handled. A cancelled pick or a missing
        // intent leaves the colour as it was, and a missing "pinColor" extra falls back to the
        // current value.
        if (resultCode == RESULT_OK && data != null && requestCode >= 0 && requestCode <= 2) {
            pinOptions[requestCode] = data.getIntExtra("pinColor", pinOptions[requestCode]);
            ((RectangleWithShadow) options[requestCode].control).setColor(pinOptions[requestCode]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save returns the whole array under the same key it came in with.
        if (item.getItemId() == R.id.save_menu) {
            setResult(RESULT_OK, new Intent().putExtra("pinOptions", pinOptions));
            finish();
            return true;
        }
        // Any other item goes back through onBackPressed without setting a result, so edits made
        // here are not handed back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /** Unlocks the option of each owned item and acknowledges a purchase not yet acknowledged. */
    public void applyPurchases(List<c.b.a.a.h> purchases) {
        if (purchases == null) {
            return;
        }
        for (c.b.a.a.h purchase : purchases) {
            // indexOf gives -1 for an unknown or missing product id, so slot becomes 2 and the
            // check below skips it. ITEMS index 0 maps to slot 3, the line thickness row. Entries
            // whose purchaseState is not 1 are skipped too.
            int slot = ITEMS.indexOf(purchase.b.optString("productId")) + 3;
            if (slot < 3 || purchase.b.optInt("purchaseState") != 1) {
                continue;
            }
            Option option = options[slot];
            // The lock view is detached only if it exists and is still attached, so a second entry
            // for the same item passes this step without error.
            if (option.lock != null && option.lock.getParent() != null) {
                ((ViewGroup) option.lock.getParent()).removeView(option.lock);
            }
            // This clears the static flag as well, so the row also opens unlocked in later
            // instances.
            option.updateState(false, true);
            // optBoolean gives false when the field is missing, so such a purchase also has its
            // token passed on.
            if (!purchase.b.optBoolean("acknowledged")) {
                ((d_2) billingClient).c(purchase.b.optString("purchaseToken"), new ActivityHolder(this));
            }
        }
    }

    @Override
    public void onPurchasesUpdated(g billingResult, List<c.b.a.a.h> purchases) {
        // Purchases are applied only when the result's field a is 0; any other result is ignored.
        if (billingResult.a == 0) {
            applyPurchases(purchases);
        }
    }

    public Snackbar createSnackbar(View view, int duration, String text) {
        return new Snackbar(view, text, duration);
    }

    /** Asks the ad service for a rewarded ad and keeps what it gives. */
    public void loadRewardedAd() {
        AdManager.getInstance().setRewardedAd(c.c.b.b.a.f0.a_2.load(this));
    }
}
