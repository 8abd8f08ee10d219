package c.c.b.d.a.f;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's ReviewManager: a is its service, b the handler review results come to.
 */
public class c_2 {
    public final h a;
    public final Handler b = new Handler(Looper.getMainLooper());

    public c_2(h service) {
        this.a = service;
    }
}
