/*
 * Concrete e0 that stores the three constructor values in final fields and returns them unchanged
 * from r, l and D, so every call gives the same objects.
 */
package e;

import javax.annotation.Nullable;

public class d0 extends e0 {
    public final t b;
    public final long c;
    public final f.g d;

    public d0(t mediaType, long byteCount, f.g bufferedSource) {
        this.b = mediaType;
        this.c = byteCount;
        this.d = bufferedSource;
    }

    @Override
    public f.g D() {
        return this.d;
    }

    @Override
    public long l() {
        return this.c;
    }

    @Override
    @Nullable
    public t r() {
        return this.b;
    }
}
