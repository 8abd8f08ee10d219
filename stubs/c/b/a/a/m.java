package c.b.a.a;

import java.util.concurrent.Callable;

/**
 * Stand-in for the owned-items query task.
 */
public class m implements Callable<h.a_2> {
    public final d_2 client;
    public final String type;

    public m(d_2 client, String type) {
        this.client = client;
        this.type = type;
    }

    @Override
    public h.a_2 call() throws Exception {
        // Ignores type; Play Billing queries per type.
        return new h.a_2(t.k, client.ownedPurchases());
    }
}
