package c.b.a.a;

/**
 * Stand-in for one product id of a details query.
 */
public class v {
    public final String a;

    public v(String sku) {
        this.a = sku;
    }
}
