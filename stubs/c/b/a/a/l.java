package c.b.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Stand-in for the buy-intent task: the store's answer for the item.
 */
public class l implements Callable<Bundle> {
    public final d_2 client;
    public final j skuDetails;

    public l(d_2 client, j skuDetails, String skuType) {
        this.client = client;
        this.skuDetails = skuDetails;
    }

    @Override
    public Bundle call() {
        return client.buyIntent(skuDetails.a());
    }
}
