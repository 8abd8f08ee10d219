package c.b.a.a;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener; the answer needs no handling.
 */
public interface b_2 {
    default void a(g billingResult) {
    }
}
