package c.c.b.d.a.f;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Play Core's review service, on a phone whose Play Store is missing: a, the
 * connection to the store, is null; b is the package asking.
 */
public class h {
    public final Service a = null;
    public final String b;

    public h(Context context) {
        this.b = context.getPackageName();
    }

    public interface Service {
        void a(Runnable request);
    }

    /** The service's log. */
    public static class c_4 {
        public static void b(int priority, String format, Object[] args) {
            Log.println(priority, "PlayCore", String.format(format, args));
        }
    }
}
