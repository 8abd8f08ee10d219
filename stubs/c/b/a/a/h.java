package c.b.a.a;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's Purchase: a is the purchase JSON, b the same parsed
 * (productId, purchaseState 1 = purchased, purchaseToken, acknowledged).
 */
public class h {
    public final String a;
    public final JSONObject b;

    public h(String json) throws JSONException {
        this.a = json;
        this.b = new JSONObject(json);
    }

    /**
     * Stand-in for Purchase.PurchasesResult: a is the list, null when the query failed.
     */
    public static class a_2 {
        public final g b;
        public final List<h> a;

        public a_2(g billingResult, List<h> purchases) {
            this.b = billingResult;
            this.a = purchases;
        }
    }
}
