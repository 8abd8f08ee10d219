package c.c.b.d.a.f;

/**
 * Stand-in for Play Core's review exception: the Play Store is missing.
 */
public class e_2 extends Exception {
    public e_2() {
        super("Play Store app is either not installed or not the official version");
    }
}
