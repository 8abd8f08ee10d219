package c.c.b.b.a;

/**
 * Stand-in for Mobile Ads' FullScreenContentCallback: a() dismissed, b() failed to show, c()
 * shown.
 */
public abstract class l {
    public void a() {
    }

    public void b(a_2 error) {
    }

    public void c() {
    }
}
