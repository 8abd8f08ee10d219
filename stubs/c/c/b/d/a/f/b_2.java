package c.c.b.d.a.f;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import c.c.b.d.a.h.n;

/**
 * Stand-in for the review flow's result receiver: any answer completes the flow's task.
 */
public class b_2 extends ResultReceiver {
    public final n source;

    public b_2(Handler handler, n source) {
        super(handler);
        this.source = source;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        source.a.a(null);
    }
}
