package com.google.android.play.core.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Core's review dialog host; a() readies it, which needs nothing here.
 */
public class PlayCoreDialogWrapperActivity extends Activity {
    public static void a(Context context) {
    }
}
