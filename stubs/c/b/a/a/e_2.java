package c.b.a.a;

/**
 * Stand-in for Play Billing's BillingClientStateListener: a() gets the connection result.
 */
public interface e_2 {
    void a(g billingResult);
}
