package c.c.b.d.a.h;

import java.util.concurrent.Executor;

/**
 * Stand-in for a task's completion listener entry: the listener runs on its executor.
 */
public class g<T> {
    public final Executor executor;
    public final a_2<T> listener;

    public g(Executor executor, a_2<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void a(final r<T> task) {
        executor.execute(() -> listener.a(task));
    }
}
