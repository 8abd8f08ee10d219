package c.c.b.d.a.h;

/**
 * Stand-in for Play Core's task completion source: a is its task.
 */
public class n<T> {
    public final r<T> a = new r<>();
}
