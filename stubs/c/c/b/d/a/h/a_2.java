package c.c.b.d.a.h;

/**
 * Stand-in for Play Core's OnCompleteListener.
 */
public interface a_2<T> {
    void a(r<T> task);
}
