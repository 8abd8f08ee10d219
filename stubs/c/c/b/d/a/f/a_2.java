package c.c.b.d.a.f;

import android.app.PendingIntent;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Stand-in for Play Core's ReviewInfo: b is the review flow's intent.
 */
public class a_2 extends ReviewInfo {
    public final PendingIntent b;

    public a_2(PendingIntent intent) {
        this.b = intent;
    }
}
