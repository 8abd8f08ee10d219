/*
 * Abstract base whose close passes the result of D() to c_2.f, so closing depends on each
 * subclass's D().
 */
package e;

import java.io.Closeable;

import javax.annotation.Nullable;

import e.h0.c_2;

public abstract class e0 implements Closeable {

    @Nullable
    public abstract t r();

    public abstract long l();

    public abstract f.g D();

    @Override
    public void close() {
        c_2.f(D());
    }
}
