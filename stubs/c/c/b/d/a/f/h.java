package c.c.b.d.a.f;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Play Core's review service, on a phone with the Play Store: a, the connection to
 * the store, runs each request it is handed; b is the package asking, context the app asking.
 */
public class h {
    public final Service a = Runnable::run;
    public final String b;
    public final Context context;

    public h(Context context) {
        this.b = context.getPackageName();
        this.context = context;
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
