package c.c.b.b.a.f0;

import android.app.Activity;
import android.content.Context;

import c.c.b.b.a.l;
import c.c.b.b.a.q;

/**
 * Stand-in for Mobile Ads' RewardedAd, an ad service: no ad is ever loaded unless a test's own
 * call to supply() hands one in. Showing an ad tells the callback it was shown, rewards the
 * listener and tells the callback it was dismissed.
 */
public class a_2 {
    private static a_2 supplied;
    public l callback;

    /** A test's own call: the next load gives this ad. */
    public static void supply(a_2 ad) {
        supplied = ad;
    }

    /** Loads a rewarded ad: the supplied one, once, else null. */
    public static a_2 load(Context context) {
        a_2 ad = supplied;
        supplied = null;
        return ad;
    }

    public void a(l callback) {
        this.callback = callback;
    }

    public void b(Activity activity, q listener) {
        if (callback != null) {
            callback.c();
        }
        listener.a();
        if (callback != null) {
            callback.a();
        }
    }
}
