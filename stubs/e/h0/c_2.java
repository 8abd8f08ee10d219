package e.h0;

import java.io.Closeable;

/**
 * Stand-in for OkHttp's internal utilities, under their short name.
 */
public final class c_2 {
    /**
     * Closes quietly: a null is skipped and an IOException is dropped.
     */
    public static void f(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }
}
