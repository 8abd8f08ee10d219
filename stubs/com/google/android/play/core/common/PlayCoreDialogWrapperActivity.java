package com.google.android.play.core.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for the store's review screen, which Play Core's dialog host shows: it draws nothing,
 * tells its result_receiver that the review is done and finishes. a() readies it, which needs
 * nothing here.
 */
public class PlayCoreDialogWrapperActivity extends Activity {
    public static void a(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("result_receiver");
        receiver.send(0, null);
        finish();
    }
}
