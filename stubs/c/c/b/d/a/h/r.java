package c.c.b.d.a.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's Task: a(result) or b(exception) completes it; b holds its listeners,
 * and c() hands a completed task to each of them once.
 */
public class r<T> {
    public final Listeners b = new Listeners();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized void a(T result) {
        this.result = result;
        complete = true;
        c();
    }

    public synchronized void b(Exception exception) {
        this.exception = exception;
        complete = true;
        c();
    }

    public synchronized void c() {
        if (complete) {
            for (g<T> listener : b.list) {
                listener.a(this);
            }
            b.list.clear();
        }
    }

    public synchronized T d() {
        return result;
    }

    public synchronized boolean e() {
        return complete && exception == null;
    }

    public class Listeners {
        final List<g<T>> list = new ArrayList<>();

        public void a(g<T> listener) {
            synchronized (r.this) {
                list.add(listener);
            }
        }
    }
}
