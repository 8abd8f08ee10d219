package c.c.b.d.a.f;

import android.app.PendingIntent;
import android.content.Intent;

import c.c.b.d.a.h.n;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

/**
 * Stand-in for the review-info request sent to the store's service: the store answers with a
 * ReviewInfo whose intent opens its review screen.
 */
public class f_2 implements Runnable {
    public final h service;
    public final n source;

    public f_2(h service, n source, n sameSource) {
        this.service = service;
        this.source = source;
    }

    @Override
    public void run() {
        Intent reviewScreen = new Intent(service.context, PlayCoreDialogWrapperActivity.class);
        source.a.a(new a_2(PendingIntent.getActivity(service.context, 0, reviewScreen,
                PendingIntent.FLAG_IMMUTABLE)));
    }
}
