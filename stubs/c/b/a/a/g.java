package c.b.a.a;

/**
 * Stand-in for Play Billing's BillingResult: a is the response code.
 */
public class g {
    public int a;
}
