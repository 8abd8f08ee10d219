package c.b.a.a;

/**
 * Stand-in for the replacing buy-intent task: the store's answer for the item.
 */
public class g0 extends l {
    public g0(d_2 client, f_2 params, j skuDetails) {
        super(client, skuDetails, skuDetails.b());
    }
}
