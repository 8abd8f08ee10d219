package c.b.a.a;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's BillingFlowParams, field for field as the caller fills them.
 */
public class f_2 {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<j> g;
    public boolean h;
}
