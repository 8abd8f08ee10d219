package c.b.a.a;

import android.os.Bundle;

/**
 * Stand-in for the buy-intent task with extra params: the store's answer for the item.
 */
public class f0 extends l {
    public f0(d_2 client, int billingType, j skuDetails, String skuType, f_2 params, Bundle extraParams) {
        super(client, skuDetails, skuType);
    }
}
