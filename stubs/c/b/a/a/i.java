package c.b.a.a;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener.
 */
public interface i {
    void onPurchasesUpdated(g billingResult, List<h> purchases);
}
