/*
 * Holds an a_2, a Proxy and an InetSocketAddress; equals and hashCode use all three, while
 * toString shows only the socket address.
 */
package e;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.annotation.Nullable;

public final class f0 {
    public final a_2 a;
    public final Proxy b;
    public final InetSocketAddress c_4;

    /**
     * address and socketAddress are required and throw NullPointerException when null.
     */
    public f0(a_2 address, Proxy proxy, InetSocketAddress socketAddress) {
        if (address == null) {
            throw new NullPointerException("address == null");
        } else if (socketAddress == null) {
            throw new NullPointerException("inetSocketAddress == null");
        } else {
            this.a = address;
            this.b = proxy;
            this.c_4 = socketAddress;
        }
    }

    public boolean a() {
        // True only when a.i is non-null and the proxy type is HTTP.
        return this.a.i != null && this.b.type() == Proxy.Type.HTTP;
    }

    public boolean equals(@Nullable Object obj) {
        if ((obj instanceof f0) && ((f0) obj).a.equals(this.a) && ((f0) obj).b.equals(this.b) && ((f0) obj).c_4.equals(this.c_4)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // 527 is 17 times 31; with part hashes 1, 2 and 3 this gives (528*31+2)*31+3 = 507473.
        return (((((this.a.hashCode() + 527) * 31) + this.b.hashCode()) * 31) + this.c_4.hashCode());
    }

    public String toString() {
        // Only c_4 and a closing brace are appended to the builder that j returns.
        StringBuilder builder = c.b.b.a.a_2.j("Route{");
        builder.append(this.c_4);
        builder.append("}");
        return builder.toString();
    }
}
