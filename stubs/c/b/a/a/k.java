package c.b.a.a;

import java.util.List;

/**
 * Stand-in for Play Billing's SkuDetailsResponseListener.
 */
public interface k {
    void a(g billingResult, List<j> skuDetailsList);
}
