/*
 * Checks expected value behaviour of a few classes through construction alone: equality, hash
 * codes, toString, null checks and, for d0, that its closing reaches the source passed in.
 */
package e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.libraries.AutoValue_LibraryVersion;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

/** The library pieces of the first commit behave as their code says. */
public class LibraryPiecesTest {
    /**
     * The two a_2 values differ only in their socket factory, the default SSL one or null.
     */
    private final a_2 https = new a_2((SSLSocketFactory) SSLSocketFactory.getDefault());
    private final a_2 plain = new a_2(null);
    /**
     * createUnresolved does no DNS lookup, so the test needs no network.
     */
    private final InetSocketAddress socket = InetSocketAddress.createUnresolved("example.org", 443);
    private final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy", 8080));

    @Test
    public void routeComparesItsThreePartsAndNeedsATunnelOnlyForHttpsThroughAnHttpProxy() {
        f0 route = new f0(https, httpProxy, socket);
        assertEquals(route, new f0(https, httpProxy, socket));
        assertEquals(route.hashCode(), new f0(https, httpProxy, socket).hashCode());
        // The test expects f0 values to be equal only when all three constructor arguments match;
        // changing the proxy or the a_2 breaks equality.
        assertNotEquals(route, new f0(https, Proxy.NO_PROXY, socket));
        assertNotEquals(route, new f0(plain, httpProxy, socket));
        assertEquals("Route{" + socket + "}", route.toString());

        // a() is expected true only in the case with the SSL factory and an HTTP proxy.
        assertTrue(route.a());
        assertFalse(new f0(plain, httpProxy, socket).a());
        assertFalse(new f0(https, Proxy.NO_PROXY, socket).a());

        assertThrows(NullPointerException.class, () -> new f0(null, httpProxy, socket));
        assertThrows(NullPointerException.class, () -> new f0(https, httpProxy, null));
    }

    @Test
    public void responseBodyGivesItsPartsAndClosesItsSource() {
        boolean[] closed = {false};
        // The lambda sets a flag, so the test can see that closing the body reached its source.
        f.g source = () -> closed[0] = true;
        t type = new t("application/json");
        d0 body = new d0(type, 42L, source);

        assertSame(type, body.r());
        assertEquals(42L, body.l());
        assertSame(source, body.D());
        body.close();
        assertTrue(closed[0]);
    }

    @Test
    public void libraryVersionIsAValue() {
        AutoValue_LibraryVersion version = new AutoValue_LibraryVersion("okhttp", "3.12");
        assertEquals(version, new AutoValue_LibraryVersion("okhttp", "3.12"));
        assertEquals(version.hashCode(), new AutoValue_LibraryVersion("okhttp", "3.12").hashCode());
        assertNotEquals(version, new AutoValue_LibraryVersion("okhttp", "4.0"));
        assertEquals("LibraryVersion{libraryName=okhttp, version=3.12}", version.toString());
        // Either null argument is expected to throw at construction.
        assertThrows(NullPointerException.class, () -> new AutoValue_LibraryVersion(null, "1"));
        assertThrows(NullPointerException.class, () -> new AutoValue_LibraryVersion("okhttp", null));
    }
}
