package c.c.b.d.a.f;

import c.c.b.d.a.h.n;

/**
 * Stand-in for the review-info request sent to the store's service; without a store it fails.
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
        source.a.b(new e_2());
    }
}
