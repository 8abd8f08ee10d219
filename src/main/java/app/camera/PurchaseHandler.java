/*
 * Handles a billing result of type g: on code 0 it asks the activity's billing client for its
 * "inapp" purchases, waiting up to five seconds, and passes the list to applyPurchases.
 */
package app.camera;

import android.text.TextUtils;

import c.b.a.a.d_2;
import c.b.a.a.e_2;
import c.b.a.a.g;
import c.b.a.a.h;
import c.b.a.a.m;
import c.b.a.a.t;
import c.c.b.b.e.e.a_2;

import com.selsario.AngleMeter.ColorButtonSellectorActivity;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PurchaseHandler implements e_2 {
    public final ColorButtonSellectorActivity activity;

    public PurchaseHandler(ColorButtonSellectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(g billingResult) {
        // Any code other than 0 leaves the purchases untouched.
        if (billingResult.a != 0) {
            return;
        }
        // Get the purchases made by the user for the given product type
        d_2 billingClient = ((d_2) activity.billingClient);
        List<h> purchases;
        h.a_2 result;
        // Each fallback result is built from a constant of t, with null as its second argument.
        if (!billingClient.a()) {
            result = new h.a_2(t.l, null);
        } else if (TextUtils.isEmpty("inapp")) {
            a_2.b("BillingClient", "Please provide a valid SKU type.");
            result = new h.a_2(t.f, null);
        } else {
            // The query is submitted with a 5000 ms limit, and get waits at most another 5000 ms.
            Future future = billingClient.e(new m(billingClient, "inapp"), 5000L, null);
            try {
                result = (h.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
            } catch (TimeoutException | CancellationException e) {
                result = new h.a_2(t.m, null);
            } catch (Exception e) {
                result = new h.a_2(t.j, null);
            }
        }
        // Every branch sets result, so applyPurchases is reached after any code-0 result.
        purchases = result.a;
        activity.applyPurchases(purchases);
    }
}
