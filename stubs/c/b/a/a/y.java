package c.b.a.a;

/**
 * Stand-in for the details query's time-out: the listener hears SERVICE_TIMEOUT.
 */
public class y implements Runnable {
    public final k listener;

    public y(k listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(t.m, null);
    }
}
