package c.b.a.a;

/**
 * Stand-in for Play Billing's BillingClient type; d_2 is the client itself.
 */
public abstract class c_2 {
}
