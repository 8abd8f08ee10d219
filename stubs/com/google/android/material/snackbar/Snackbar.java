package com.google.android.material.snackbar;

import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for Material's Snackbar (an AAR, not on Maven Central): h() shows the text as a toast
 * over the given view's window.
 */
public class Snackbar {
    public final View view;
    public final CharSequence text;
    public final int duration;

    public Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public void h() {
        Toast.makeText(view.getContext(), text, duration == 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
