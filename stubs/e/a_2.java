package e;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for OkHttp's Address, under its short name: i is the TLS socket factory, set for
 * HTTPS addresses.
 */
public final class a_2 {
    public final SSLSocketFactory i;

    public a_2(SSLSocketFactory sslSocketFactory) {
        this.i = sslSocketFactory;
    }
}
